/*
 * Starts the mod through the Fabric host in a temporary game directory, then checks that client
 * setup added the mod's pipelines to the static pipeline list and that the provider accessor gives
 * the default provider. A key for the player hands texture with the stencil flag on must map to
 * the MAIN_ITEM stencil state. Wrapping the buffer source must give back the game's own buffer
 * source.
 */
package com.alvavio.pointblank.client.render;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.FabricHost;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RenderTypeStartTest {
    @TempDir
    Path gameDir;

    @Test
    void clientSetupRegistersThePipelinesAndLayersGetTheDefaultProvidersTypes() throws Exception {
        FabricHost.start(gameDir);

        // Pipelines are compared by their location strings, so a failure can print the whole
        // registered list.
        List<String> registered = RenderPipelines.getStaticPipelines().stream()
                .map(RenderPipeline::getLocation).map(Identifier::toString).toList();
        assertTrue(registered.containsAll(List.of("pointblank:pipeline/see_through_mask",
                "pointblank:pipeline/pip_aux", "pointblank:pipeline/glow_emissive",
                "pointblank:pipeline/effect_additive_no_depth")), registered.toString());

        RenderTypeProvider provider = RenderTypeProvider.getInstance();
        assertSame(DefaultRenderTypeProvider.getInstance(), provider);
        // Only the stencil flag is set; function, operation and reference stay zero.
        RenderType hands = provider.getDefaultItemRenderType(new RenderTypeKey(
                Identifier.withDefaultNamespace("textures/entity/player/wide/steve.png"), true, 0, 0, 0));
        assertSame(StencilState.MAIN_ITEM, StencilStateRegistry.get(hands));
        assertSame(Minecraft.getInstance().renderBuffers().bufferSource(),
                provider.wrapBufferSource(BufferSourceProvider.getInstance().getBufferSource()));
    }
}
