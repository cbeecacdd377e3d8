/*
 * After GlTextureView builds a framebuffer around a depth texture, checks the texture's internal
 * format. When the format is a packed depth-stencil one, the same texture is also attached as that
 * framebuffer's stencil attachment.
 */
package com.alvavio.pointblank.platform.fabric.mixin;

import com.mojang.blaze3d.opengl.DirectStateAccess;
import com.mojang.blaze3d.opengl.GlTextureView;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(GlTextureView.class)
public class GlTextureViewMixin {

    // For combined depth/stencil textures the stencil portion is also attached
    // to the returned FBO so that stencil tests work.
    @Inject(method = "createFbo", at = @At("RETURN"))
    private void pointblank$attachStencilToFbo(DirectStateAccess directStateAccess, int depthTextureId, CallbackInfoReturnable<Integer> cir) {
        // Id 0 is GL's reserved no-texture name, so there is no texture format to query.
        if (depthTextureId == 0) return;

        // Check if this is a combined depth/stencil texture
        int prevTex = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        // The previous 2D texture binding is saved first and restored right after the query, so GL
        // code that runs later does not find depthTextureId bound.
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, depthTextureId);
        int internalFormat = GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_INTERNAL_FORMAT);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, prevTex);
        // Only these two packed formats carry stencil bits. A plain depth format such as
        // GL_DEPTH_COMPONENT24 skips the attachment.
        boolean isCombinedDepthStencil = internalFormat == GL30.GL_DEPTH24_STENCIL8 || internalFormat == GL30.GL_DEPTH32F_STENCIL8;

        if (isCombinedDepthStencil) {
            int fboId = cir.getReturnValue();
            // The current framebuffer binding is saved and rebound afterwards, so attaching the
            // stencil does not change which framebuffer later draws go to.
            int prevFbo = GL11.glGetInteger(GL30.GL_FRAMEBUFFER_BINDING);
            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, fboId);
            GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_STENCIL_ATTACHMENT, GL11.GL_TEXTURE_2D, depthTextureId, 0);
            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, prevFbo);
        }
    }
}
