/*
 * Starts the Fabric host with Iris marked as loaded and watches the provider accessor as the
 * current shader pack changes. With no pack it gives the default provider. With a pack whose file
 * name holds the configured fragment it gives the Iris providers, which route first-person
 * reticles and muzzle flashes to compat pipelines that the aux buffer switch hook accepts. With a
 * pack matching no fragment, first-person flashes stay on the plain pipeline, and clearing the
 * pack brings the default provider back.
 */
package com.alvavio.pointblank.compat.iris;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alvavio.pointblank.client.render.AuxBufferSwitchHook;
import com.alvavio.pointblank.client.render.BufferSourceProvider;
import com.alvavio.pointblank.client.render.DefaultRenderTypeProvider;
import com.alvavio.pointblank.client.render.PointBlankRenderPipelines;
import com.alvavio.pointblank.client.render.RenderTypeProvider;

import java.nio.file.Path;

import net.fabricmc.loader.FabricHost;
import net.fabricmc.loader.api.FabricLoader;
import net.irisshaders.iris.Iris;
import net.irisshaders.iris.shaderpack.ShaderPack;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IrisJoinTest {
    private static final Identifier FLASH = Identifier.fromNamespaceAndPath("pointblank", "textures/effect/flash.png");

    @TempDir
    Path gameDir;

    @Test
    void withAPackOnTheIrisProviderRoutesReticlesAndTheFallbackPacksFlashesToTheAuxBuffer() throws Exception {
        FabricLoader.getInstance().setModLoaded("iris", "1.9.0");
        // The Fabric metadata names the Iris mixin config.
        assertTrue(FabricHost.start(gameDir).getAsJsonArray("mixins").toString().contains("\"pointblank.iris.mixins.json\""));
        // No pack is set yet, so the accessor still gives the default provider even though Iris is
        // loaded.
        assertSame(DefaultRenderTypeProvider.getInstance(), RenderTypeProvider.getInstance());

        // The configured fragment "bliss" matches this pack's file name.
        Iris.setCurrentPack("Bliss_v2.1.zip", new ShaderPack("Profile: MEDIUM"));
        // The accessor is asked again after the pack change because the provider it gives depends
        // on the current pack.
        RenderTypeProvider provider = RenderTypeProvider.getInstance();
        assertInstanceOf(IrisRenderTypeProvider.class, provider);
        assertInstanceOf(IrisBufferSourceProvider.class, BufferSourceProvider.getInstance());
        // Two no-op actions let tryApply run without any real buffer to switch.
        AuxBufferSwitchHook.install(() -> { }, () -> { });
        RenderType reticle = provider.getReticleRenderType(FLASH, true);
        assertSame(PointBlankRenderPipelines.FIRST_PERSON_RETICLE_COMPAT, reticle.pipeline());
        assertTrue(AuxBufferSwitchHook.tryApply(reticle));
        RenderType firstPersonFlash = provider.getMuzzleFlashRenderType(FLASH, true);
        assertSame(PointBlankRenderPipelines.FIRST_PERSON_MUZZLE_FLASH_COMPAT, firstPersonFlash.pipeline());
        assertTrue(AuxBufferSwitchHook.tryApply(firstPersonFlash));
        // The one-argument flash method keeps the plain pipeline even under the matching pack, so
        // only first-person flashes are rerouted.
        assertSame(PointBlankRenderPipelines.MUZZLE_FLASH, provider.getMuzzleFlashRenderType(FLASH).pipeline());

        // Another pack: its name, file name and profile hold no configured fragment.
        Iris.setCurrentPack("ComplementaryReimagined.zip", new ShaderPack("Profile: HIGH"));
        // Asked on the provider fetched under the earlier pack, so the routing depends on the
        // current pack, not on which provider instance is asked.
        RenderType otherPackFlash = provider.getMuzzleFlashRenderType(FLASH, true);
        assertSame(PointBlankRenderPipelines.MUZZLE_FLASH, otherPackFlash.pipeline());
        assertFalse(AuxBufferSwitchHook.tryApply(otherPackFlash));
        // The reticle asked for under the other pack with false is the very instance made earlier,
        // so neither the pack nor the flag changes it.
        assertSame(reticle, provider.getReticleRenderType(FLASH, false));

        Iris.setCurrentPack(null, null);
        assertSame(DefaultRenderTypeProvider.getInstance(), RenderTypeProvider.getInstance());
    }
}
