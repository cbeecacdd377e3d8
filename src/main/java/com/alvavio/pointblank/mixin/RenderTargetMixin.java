/*
 * Gives a render target an opt-in stencil buffer when it was built without one. Calling
 * enablePointblankStencil sets a flag and then resizes the target to its current size, relying on
 * the resize to rebuild the buffers. The hook at the end of createBuffers sees the flag and
 * reallocates the depth texture's storage in a combined 24-bit depth and 8-bit stencil format. The
 * flag is never cleared, so every later rebuild, such as a window resize, repeats the
 * reallocation.
 */
package com.alvavio.pointblank.mixin;

import com.mojang.blaze3d.opengl.GlTexture;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.textures.GpuTexture;
import com.alvavio.pointblank.client.render.RenderTargetExt;

import java.nio.ByteBuffer;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(RenderTarget.class)
public class RenderTargetMixin implements RenderTargetExt {
    @Shadow
    public int width;
    @Shadow
    public int height;
    @Shadow
    @Final
    public boolean useStencil;
    @Shadow
    @Final
    public boolean useDepth;

    @Shadow
    @Nullable
    protected GpuTexture depthTexture;

    @Unique
    private boolean pointblank$stencilEnabled;

    @Override
    public boolean isPointblankStencilEnabled() {
        // True whether the stencil comes from the target's own construction flag or from this
        // opt-in.
        return this.pointblank$stencilEnabled || this.useStencil;
    }

    @Override
    public void enablePointblankStencil() {
        // A stencil already exists, so the resize and the rebuild it triggers are skipped.
        if (this.pointblank$stencilEnabled || this.useStencil) {
            return;
        }

        // The flag must be set before the resize, because the createBuffers hook checks it during
        // the rebuild.
        this.pointblank$stencilEnabled = true;
        ((RenderTarget)(Object)this).resize(this.width, this.height);
    }

    @Inject(method = "createBuffers", at = @At("TAIL"))
    private void pointblank$reuploadDepthWithStencil(int width, int height, CallbackInfo ci) {
        // Acts only on opted-in targets that have a depth texture and no native stencil.
        if (!this.pointblank$stencilEnabled || this.useStencil || !this.useDepth || this.depthTexture == null) {
            return;
        }

        int texId = ((GlTexture) (Object) this.depthTexture).glId();
        // The current 2D binding is saved and rebound afterwards so later rendering sees unchanged
        // GL state.
        int prevTex = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texId);
        // Null data allocates uninitialized storage, using the width and height passed to
        // createBuffers rather than the fields.
        GL11.glTexImage2D(
                GL11.GL_TEXTURE_2D, 0, GL30.GL_DEPTH24_STENCIL8,
                width, height, 0,
                GL30.GL_DEPTH_STENCIL, GL30.GL_UNSIGNED_INT_24_8,
                (ByteBuffer)null
        );
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, prevTex);
    }
}
