/*
 * Wraps each indexed draw that a render type issues, so that per-render-type GL state is set just
 * before the draw and undone right after it. Auxiliary buffer switching, a registered stencil
 * state and a clockwise front face are each applied only when their hook or registry reports them
 * for this render type. A finally block undoes them in the reverse order whether the draw succeeds
 * or throws. If the draw fails because the shader's Sampler1 has nothing bound, a fallback texture
 * is bound and the draw is retried once.
 */
package com.alvavio.pointblank.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.MeshData;
import com.alvavio.pointblank.client.render.AuxBufferSwitchHook;
import com.alvavio.pointblank.client.render.MirroredFrontFaceRegistry;
import com.alvavio.pointblank.client.render.StencilState;
import com.alvavio.pointblank.client.render.StencilStateRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;

import org.lwjgl.opengl.GL11;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(RenderType.class)
public class RenderTypeMixin {

    @WrapOperation(
            method = "draw",
            at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/systems/RenderPass;drawIndexed(IIII)V")
    )
    private void pointblank$wrapDrawIndexed(
            RenderPass renderPass,
            int indexOffset,
            int vertexOffset,
            int indexCount,
            int instanceCount,
            Operation<Void> original,
            MeshData meshData
    ) {
        // The mixin instance is the render type itself, and it serves as the key for each registry
        // lookup.
        RenderType self = (RenderType)(Object)this;
        // The result records whether a matching restore is owed after the draw.
        boolean auxActive = AuxBufferSwitchHook.tryApply(self);
        StencilState stencil = StencilStateRegistry.get(self);
        if (stencil != null) {
            stencil.apply();
        }
        boolean mirroredFrontFace = MirroredFrontFaceRegistry.isMirrored(self);
        if (mirroredFrontFace) {
            // With a clockwise front face, triangles wound the opposite way to normal count as
            // front-facing, so mirrored geometry survives back-face culling.
            GL11.glFrontFace(GL11.GL_CW);
        }
        try {
            original.call(renderPass, indexOffset, vertexOffset, indexCount, instanceCount);
        } catch (IllegalStateException ex) {
            // Only the missing-Sampler1 failure is retried, and only once; if the retry throws,
            // that exception propagates and the finally block still restores state.
            if (pointblank$isMissingSampler1(ex) && pointblank$bindFallbackSampler1(renderPass)) {
                original.call(renderPass, indexOffset, vertexOffset, indexCount, instanceCount);
                return;
            }
            // Any other failure, or a Sampler1 failure with no fallback available, is rethrown
            // unchanged.
            throw ex;
        } finally {
            // Undone in the reverse order of setup; counter-clockwise is the OpenGL default front
            // face.
            if (mirroredFrontFace) {
                GL11.glFrontFace(GL11.GL_CCW);
            }
            if (stencil != null) {
                stencil.restore();
            }
            if (auxActive) {
                AuxBufferSwitchHook.restore();
            }
        }
    }

    /**
     * Picks a view and sampler for Sampler1: first the game renderer's overlay texture with a
     * linear clamp-to-edge sampler, then the block atlas with its own sampler. Returns false when
     * neither source yields both, which makes the caller rethrow.
     */
    private static boolean pointblank$bindFallbackSampler1(RenderPass renderPass) {
        Minecraft minecraft = Minecraft.getInstance();
        GpuTextureView sampler1View;
        GpuSampler sampler1;
        try {
            sampler1View = minecraft.gameRenderer.overlayTexture().getTextureView();
            sampler1 = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR);
        } catch (Exception ignored) {
            // Fall back to the block atlas when the overlay texture is not available.
            sampler1View = null;
            // Both are cleared together so a half-found pair is never bound.
            sampler1 = null;
        }
        if (sampler1View == null || sampler1 == null) {
            AbstractTexture fallbackTexture = minecraft.getTextureManager().getTexture(TextureAtlas.LOCATION_BLOCKS);
            if (fallbackTexture != null) {
                sampler1View = fallbackTexture.getTextureView();
                sampler1 = fallbackTexture.getSampler();
            }
        }

        if (sampler1View == null || sampler1 == null) {
            return false;
        }

        // Binding by uniform name fills the slot the failed draw reported as missing.
        renderPass.bindTexture("Sampler1", sampler1View, sampler1);
        return true;
    }

    /**
     * Recognized only by message text, so a null message or different wording means the draw is
     * not retried.
     */
    private static boolean pointblank$isMissingSampler1(IllegalStateException ex) {
        String message = ex.getMessage();
        return message != null && message.contains("Missing sampler Sampler1");
    }
}
