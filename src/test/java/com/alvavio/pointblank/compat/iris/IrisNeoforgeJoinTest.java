package com.alvavio.pointblank.compat.iris;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alvavio.pointblank.Platform;
import com.alvavio.pointblank.event.EventBus;
import com.alvavio.pointblank.event.RenderGuiEventPost;
import com.alvavio.pointblank.event.RenderLevelEvent;
import com.alvavio.pointblank.event.TickEvent;
import com.alvavio.pointblank.mixin.GameRendererMixin;

import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.neoforged.fml.NeoforgeHost;
import net.neoforged.fml.loading.LoadingModList;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

class IrisNeoforgeJoinTest {
    @TempDir
    Path gameDir;

    /**
     * A frame as the game runs it: the frame and GUI events come from NeoForge, the end of the
     * level render reaches the mod through GameRendererMixin (called here as the applied mixin
     * calls it once renderLevel returns). The Iris fallback composite is asked for on the
     * RenderLevelEvent.Post that the mixin posts.
     */
    @Test
    void onNeoforgeTheIrisMixinsAreNamedAndEachFrameAsksForTheCompositeAfterTheLevelAndBeforeTheGui() throws Exception {
        // Iris is marked in the loading mod list before start so that the Iris config is among the
        // started mixin configs.
        LoadingModList.get().setModLoaded("iris", "1.9.0");
        NeoforgeHost.Started started = NeoforgeHost.start(gameDir);
        assertTrue(started.mixinConfigs().contains("pointblank.iris.mixins.json"), started.mixinConfigs().toString());
        List<String> frame = new ArrayList<>();
        EventBus bus = Platform.getInstance().getEventBus();
        // Each listener appends a label, so the list records the order of the four events.
        bus.addListener(TickEvent.RenderTickEvent.class, event -> frame.add("frame " + ((TickEvent) event).getPhase()));
        bus.addListener(RenderLevelEvent.Post.class, event -> frame.add("composite"));
        bus.addListener(RenderGuiEventPost.class, event -> frame.add("gui"));
        // Every call sees the same partial tick, 0.5.
        DeltaTracker deltaTracker = runsNormally -> 0.5F;
        // The callback is named "render" and is not cancellable.
        CallbackInfo callback = new CallbackInfo("render", false);
        Method afterRenderLevel = GameRendererMixin.class.getDeclaredMethod("afterRenderLevel",
                DeltaTracker.class, boolean.class, CallbackInfo.class);
        // The handler is not public, so it is reached by reflection.
        afterRenderLevel.setAccessible(true);

        // Client setup put the frame hook on the bus; with no Iris pipeline built it reaches no GL.
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Pre(deltaTracker));
        // The frame hook sets the aux target index to 15 even though no Iris pipeline exists.
        assertEquals(15, IrisAuxIndexHolder.value.get());
        afterRenderLevel.invoke(new GameRendererMixin(), deltaTracker, true, callback);
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(null, deltaTracker));
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Post(deltaTracker));
        // START comes from the frame Pre event, composite from the end of the level, then the GUI,
        // then END from the frame Post event.
        assertEquals(List.of("frame START", "composite", "gui", "frame END"), frame);
    }
}
