package com.alvavio.pointblank.compat.iris.mixin;

import com.mojang.blaze3d.opengl.GlTexture;
import com.mojang.blaze3d.textures.GpuTexture;

import net.irisshaders.iris.gl.IrisRenderSystem;
import net.irisshaders.iris.gl.framebuffer.GlFramebuffer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Makes Iris's GlFramebuffer accept depth-stencil textures (DEPTH24_STENCIL8 /
 * DEPTH32F_STENCIL8) by attaching them to GL_DEPTH_STENCIL_ATTACHMENT.
 *
 * This mixin intercepts addDepthAttachment() at its head; for depth-stencil
 * textures it calls glFramebufferTexture2D(GL_DEPTH_STENCIL_ATTACHMENT) instead,
 * sets hasDepthAttachment = true and skips the original method.
 */
@Mixin(GlFramebuffer.class)
public abstract class GlFramebufferMixin {

	@Shadow private boolean hasDepthAttachment;

	@Inject(method = "addDepthAttachment", at = @At("HEAD"), cancellable = true, remap = false)
	private void pointblank$useDepthStencilAttachment(GpuTexture texture, CallbackInfo ci) {
		// The cast requires the texture to be a GlTexture. Any other GpuTexture throws
		// ClassCastException here.
		int texId = ((GlTexture) (Object) texture).glId();
		// The current 2D binding is saved and restored, so querying the format leaves the caller's
		// GL binding unchanged.
		int prevTex = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, texId);
		int internalFormat = GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_INTERNAL_FORMAT);
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, prevTex);

		if (internalFormat == GL30.GL_DEPTH32F_STENCIL8 || internalFormat == GL30.GL_DEPTH24_STENCIL8) {
			int fb = ((GlFramebuffer) (Object) this).getId();
			// The combined attachment point binds both depth and stencil planes of the texture.
			IrisRenderSystem.framebufferTexture2D(fb, GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_STENCIL_ATTACHMENT, GL11.GL_TEXTURE_2D, texId, 0);
			// Set here because the cancelled original method would otherwise have recorded it.
			hasDepthAttachment = true;
			ci.cancel();
		}
		// Other formats fall through to the original method
	}
}
