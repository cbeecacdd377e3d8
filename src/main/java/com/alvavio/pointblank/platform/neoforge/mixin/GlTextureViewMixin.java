/*
 * After the game builds a framebuffer for a texture view, also attaches the depth texture as the
 * stencil attachment when that texture's storage has a combined depth-stencil format. This lets
 * depth textures reallocated with stencil bits, such as those from RenderTargetMixin, serve
 * stencil tests on these framebuffers. The texture and framebuffer bindings are saved before each
 * query and rebound afterwards.
 */
package com.alvavio.pointblank.platform.neoforge.mixin;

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

    @Inject(method = "createFbo(Lcom/mojang/blaze3d/opengl/DirectStateAccess;IZ)I",
            at = @At("RETURN"))
    private void pointblank$attachStencilToFbo(DirectStateAccess directStateAccess, int depthTextureId,
                                               boolean useStencil, CallbackInfoReturnable<Integer> cir) {
        // Zero means the framebuffer has no depth texture.
        if (depthTextureId == 0) {
            return;
        }

        int prevTex = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, depthTextureId);
        // The format of mip level 0 tells whether the storage carries stencil bits.
        int internalFormat = GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_INTERNAL_FORMAT);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, prevTex);

        // Only the two combined depth-stencil formats can back a stencil attachment.
        if (internalFormat != GL30.GL_DEPTH24_STENCIL8 && internalFormat != GL30.GL_DEPTH32F_STENCIL8) {
            return;
        }

        // The id of the framebuffer the original method just created.
        int fboId = cir.getReturnValue();
        int prevFbo = GL11.glGetInteger(GL30.GL_FRAMEBUFFER_BINDING);
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, fboId);
        int stencilAttachmentType = GL30.glGetFramebufferAttachmentParameteri(
                GL30.GL_FRAMEBUFFER, GL30.GL_STENCIL_ATTACHMENT, GL30.GL_FRAMEBUFFER_ATTACHMENT_OBJECT_TYPE);
        // Attaches only when the stencil point does not already hold a texture, such as when the
        // game attached one itself.
        if (stencilAttachmentType != GL11.GL_TEXTURE) {
            GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_STENCIL_ATTACHMENT,
                    GL11.GL_TEXTURE_2D, depthTextureId, 0);
        }
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, prevFbo);
    }
}
