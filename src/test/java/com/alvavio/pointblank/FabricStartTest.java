/*
 * Starts the mod through the Fabric test host in a temporary game directory and checks in one pass
 * what the start leaves behind. It covers the platform implementation, the common config file
 * written to disk and the values read into Config, the settings key bound to O, and the creative
 * ammo item registered under the pointblank namespace. It also checks that one host tick reaches a
 * common listener as client tick events.
 */
package com.alvavio.pointblank;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alvavio.pointblank.event.TickEvent;
import com.alvavio.pointblank.platform.fabric.FabricPlatform;
import com.alvavio.pointblank.registry.AmmoRegistry;
import com.mojang.blaze3d.platform.InputConstants;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.loader.FabricHost;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FabricStartTest {
    @TempDir
    Path gameDir;

    @Test
    void fabricHostStartsTheModAndTicksReachCommonListeners() throws Exception {
        FabricHost.start(gameDir);

        assertInstanceOf(FabricPlatform.class, Platform.getInstance());
        Path configFile = gameDir.resolve("config/pointblank-common.toml");
        // The common config is written to disk during start, so the file already holds the PiP
        // scope option turned off.
        assertTrue(Files.readString(configFile).contains("pipScopesEnabled = false"));
        assertEquals(Config.CrosshairType.DEFAULT, Config.crosshairType);
        assertTrue(Config.goreEnabled);
        assertFalse(Config.pipFallbackModDetected);
        // The list equals exactly one mapping, so the settings key is the only key the mod
        // registers through the helper.
        assertEquals(List.of(ClientBootstrapEventHandler.settingsKey), KeyMappingHelper.getKeyMappings());
        assertTrue(ClientBootstrapEventHandler.settingsKey.matches(new KeyEvent(InputConstants.KEY_O, 0, 0)));
        // Looking the id up in the game's item registry returns the same item the mod's registry
        // holds.
        assertEquals(AmmoRegistry.AMMOCREATIVE.get(),
                BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("pointblank", "ammocreative")));

        List<TickEvent.Phase> phases = new ArrayList<>();
        // The listener records only the phase of each client tick event it receives, in arrival
        // order.
        Platform.getInstance().getEventBus().addListener(TickEvent.ClientTickEvent.class,
                event -> phases.add(((TickEvent) event).getPhase()));
        FabricHost.tick(1);
        // One host tick posts two events, START before END, so listeners that depend on the phase
        // see both halves of the tick.
        assertEquals(List.of(TickEvent.Phase.START, TickEvent.Phase.END), phases);
        assertTrue(Platform.getInstance().isClientThread());
    }
}
