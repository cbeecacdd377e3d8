/*
 * Starts the mod once through the NeoForge test host for the whole class and keeps the returned
 * record, which exposes the mod container, the mixin config names and the registered key mappings.
 * One test checks the start and a client tick. The others cover config storage and reload, which
 * events come from NeoForge's bus and which stay in process, and how data generation reaches
 * common listeners. Because gameDir and started are static and set in @BeforeAll, all tests share
 * the one started mod, its listeners and the static Config fields, and none of them is reset
 * between tests.
 */
package com.alvavio.pointblank;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alvavio.pointblank.event.CustomEvent;
import com.alvavio.pointblank.event.GatherDataEvent;
import com.alvavio.pointblank.event.LevelEvent;
import com.alvavio.pointblank.event.ServerStartedEvent;
import com.alvavio.pointblank.event.TickEvent;
import com.alvavio.pointblank.platform.neoforge.NeoforgePlatform;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.data.DataGenerator;
import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.NeoforgeHost;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.loading.LoadingModList;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NeoforgeStartTest {
    @TempDir
    static Path gameDir;

    static NeoforgeHost.Started started;

    @BeforeAll
    static void start() throws Exception {
        started = NeoforgeHost.start(gameDir);
    }

    @Test
    void neoforgeHostStartsTheModAndTicksReachCommonListeners() {
        assertInstanceOf(NeoforgePlatform.class, Platform.getInstance());
        // containsAll only requires these two names, so other mixin configs may also be listed.
        assertTrue(started.mixinConfigs().containsAll(List.of("pointblank.mixins.json", "pointblank.neoforge.mixins.json")));
        // The container's first config is the common one; the config test below takes its spec
        // from the same index.
        assertEquals(ModConfig.Type.COMMON, started.container().getConfigs().get(0).getType());
        assertEquals(List.of(ClientBootstrapEventHandler.settingsKey), started.keyMappings().getKeyMappings());

        List<TickEvent.Phase> phases = new ArrayList<>();
        Platform.getInstance().getEventBus().addListener(TickEvent.ClientTickEvent.class,
                event -> phases.add(((TickEvent) event).getPhase()));
        NeoforgeHost.tick(1);
        assertEquals(List.of(TickEvent.Phase.START, TickEvent.Phase.END), phases);
        assertTrue(Platform.getInstance().isClientThread());
    }

    @Test
    void configIsLoadedAndValuesAreStoredInTheSpecAndReloadedFromIt() {
        assertEquals(Config.CrosshairType.DEFAULT, Config.crosshairType);
        assertTrue(Config.goreEnabled);
        assertFalse(Config.pipFallbackModDetected);

        ModConfigSpec spec = started.container().getConfigs().get(0).getSpec();
        // The setter writes through to the spec, whose value under the key "crosshair" then holds
        // the new type.
        Config.setCrosshairType(Config.CrosshairType.VANILLA);
        assertEquals(Config.CrosshairType.VANILLA, spec.getValues().get("crosshair").get());

        // An unknown option name is reported with false rather than being added to the spec.
        assertFalse(Platform.getInstance().setCommonConfigValue("noSuchOption", true));

        // A reload reads the spec again and looks for the fallback mods among the loaded ones.
        assertTrue(Platform.getInstance().setCommonConfigValue("goreEnabled", false));
        // The mod must be marked loaded before the Loading event is posted, because the fallback
        // detection runs during that reload; posted earlier, the reload would find no fallback
        // mod.
        LoadingModList.get().setModLoaded("distanthorizons", "2.0");
        started.container().getEventBus().post(new ModConfigEvent.Loading());
        // Both values now come from the reload: gore is read back from the spec as false, and
        // distanthorizons being loaded sets the fallback flag.
        assertFalse(Config.goreEnabled);
        assertTrue(Config.pipFallbackModDetected);
    }

    @Test
    void mappedEventsComeFromNeoforgeAndOthersStayInProcess() {
        List<CustomEvent> received = new ArrayList<>();
        Platform.getInstance().getEventBus().addListener(ServerStartedEvent.class, received::add);
        Platform.getInstance().getEventBus().addListener(LevelEvent.class, received::add);

        // ServerStartedEvent is a mapped event: posting it straight onto the common bus reaches no
        // listener, so the list stays empty.
        Platform.getInstance().getEventBus().postEvent(new ServerStartedEvent(null));
        assertEquals(List.of(), received);

        MinecraftServer server = new MinecraftServer();
        // Posting NeoForge's own event is what delivers it, translated into the common event that
        // carries the same server instance.
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.server.ServerStartedEvent(server));
        assertSame(server, assertInstanceOf(ServerStartedEvent.class, received.get(0)).getServer());

        // LevelEvent is not mapped, so a direct post reaches its listener in process and is
        // appended after the server event.
        LevelEvent levelEvent = new LevelEvent(null);
        Platform.getInstance().getEventBus().postEvent(levelEvent);
        assertEquals(List.of(received.get(0), levelEvent), received);
    }

    @Test
    void dataGenerationReachesCommonListeners() {
        List<GatherDataEvent> received = new ArrayList<>();
        // Data generation goes through the bootstrap bus, which is separate from the bus used
        // above.
        Platform.getInstance().getBootstrapEventBus().addListener(GatherDataEvent.class,
                event -> received.add((GatherDataEvent) event));
        DataGenerator generator = new DataGenerator(gameDir.resolve("generated"));
        // The event is posted on the mod container's bus, and the common event wraps the same
        // generator and reports server data as included.
        started.container().getEventBus().post(new net.neoforged.neoforge.data.event.GatherDataEvent(
                generator, CompletableFuture.completedFuture(null)));
        assertSame(generator, received.get(0).getGenerator());
        assertTrue(received.get(0).includeServer());
    }
}
