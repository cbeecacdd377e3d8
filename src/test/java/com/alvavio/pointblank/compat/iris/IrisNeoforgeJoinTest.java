package com.alvavio.pointblank.compat.iris;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.neoforged.fml.NeoforgeHost;
import net.neoforged.fml.loading.LoadingModList;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IrisNeoforgeJoinTest {
    @TempDir
    Path gameDir;

    @Test
    void onNeoforgeTheMetadataNamesTheIrisMixinsAndEachFrameReachesTheIrisHook() throws Exception {
        LoadingModList.get().setModLoaded("iris", "1.9.0");
        NeoforgeHost.Started started = NeoforgeHost.start(gameDir);
        assertTrue(started.mixinConfigs().contains("pointblank.iris.mixins.json"), started.mixinConfigs().toString());

        // Client setup put the frame hook on the bus; with no Iris pipeline built it reaches no GL.
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Pre(null));
        assertEquals(15, IrisAuxIndexHolder.value.get());
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Post(null));
    }
}
