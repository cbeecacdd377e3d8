/*
 * Mixin into Iris RenderTargets that exposes a setter for its full-clear flag. After every
 * resizeIfNeeded, it gives the two depth-copy textures the same depth-stencil internal format as
 * the main depth texture. Formats are read with raw GL calls on each texture's GL id bound to
 * GL_TEXTURE_2D. The binding that was active before is restored on every path past the null check.
 */
package com.alvavio.pointblank.compat.iris.mixin;

import com.mojang.blaze3d.opengl.GlTexture;
import com.mojang.blaze3d.textures.GpuTexture;
import com.alvavio.pointblank.compat.iris.RenderTargetsExt;

import java.nio.ByteBuffer;

import net.irisshaders.iris.gl.texture.DepthBufferFormat;
import net.irisshaders.iris.shaderpack.properties.PackDirectives;
import net.irisshaders.iris.targets.RenderTargets;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(RenderTargets.class)
public class RenderTargetsMixin implements RenderTargetsExt {

    @Shadow private boolean fullClearRequired;
    @Shadow private GpuTexture currentDepthTexture;
    @Shadow private GpuTexture noTranslucents;
    @Shadow private GpuTexture noHand;
    @Shadow private boolean translucentDepthDirty;
    @Shadow private boolean handDepthDirty;
    @Shadow private int cachedWidth;
    @Shadow private int cachedHeight;

    /**
     * Writing the shadowed field assigns RenderTargets' own private flag, reached through the
     * RenderTargetsExt interface.
     */
    @Override
    public void setPointblankRenderFullClearRequired(boolean fullClearRequired) {
        this.fullClearRequired = fullClearRequired;
    }

    /**
     * After resizeIfNeeded, if the main depth texture uses a depth-stencil
     * internal format, reallocates the depth copies (noTranslucents/noHand)
     * whose internal format differs so that they match the main depth texture.
     */
    @Inject(method = "resizeIfNeeded", at = @At("TAIL"), remap = false)
    private void pointblank$fixDepthCopyFormatMismatch(int newDepthBufferVersion, GpuTexture newDepthTexture,
            int newWidth, int newHeight, DepthBufferFormat newDepthFormat,
            PackDirectives packDirectives, CallbackInfoReturnable<Boolean> cir) {
        // Returns before any GL binding is changed, so nothing needs restoring.
        if (currentDepthTexture == null) {
            return;
        }

        // The cast goes through Object because the mixin's declared types differ; the texture must
        // be a GlTexture at run time.
        int mainGlId = ((GlTexture) (Object) currentDepthTexture).glId();
        // Saved because the checks below rebind GL_TEXTURE_2D.
        int prevTex = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);

        GL11.glBindTexture(GL11.GL_TEXTURE_2D, mainGlId);
        int mainFormat = GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_INTERNAL_FORMAT);
        // Only these two depth-stencil formats trigger reallocation; plain depth formats leave the
        // copies untouched.
        boolean mainHasStencil = mainFormat == GL30.GL_DEPTH32F_STENCIL8 || mainFormat == GL30.GL_DEPTH24_STENCIL8;

        if (!mainHasStencil) {
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, prevTex);
            return;
        }

        // The pixel type must suit the format: DEPTH32F_STENCIL8 pairs with
        // FLOAT_32_UNSIGNED_INT_24_8_REV, and DEPTH24_STENCIL8 pairs with UNSIGNED_INT_24_8.
        int glType = (mainFormat == GL30.GL_DEPTH32F_STENCIL8) ? GL30.GL_FLOAT_32_UNSIGNED_INT_24_8_REV : GL30.GL_UNSIGNED_INT_24_8;

        if (noTranslucents != null) {
            int copyGlId = ((GlTexture) (Object) noTranslucents).glId();
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, copyGlId);
            int copyFormat = GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_INTERNAL_FORMAT);
            if (copyFormat != mainFormat) {
                // Reallocates level 0 at cachedWidth by cachedHeight with null data, so the copy's
                // contents are undefined afterwards. The dirty flag is then cleared.
                GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, mainFormat,
                        cachedWidth, cachedHeight, 0, GL30.GL_DEPTH_STENCIL, glType, (ByteBuffer) null);
                translucentDepthDirty = false;
            }
        }

        // Same check and reallocation for the hand depth copy, clearing handDepthDirty.
        if (noHand != null) {
            int copyGlId = ((GlTexture) (Object) noHand).glId();
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, copyGlId);
            int copyFormat = GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_INTERNAL_FORMAT);
            if (copyFormat != mainFormat) {
                GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, mainFormat,
                        cachedWidth, cachedHeight, 0, GL30.GL_DEPTH_STENCIL, glType, (ByteBuffer) null);
                handDepthDirty = false;
            }
        }

        GL11.glBindTexture(GL11.GL_TEXTURE_2D, prevTex);
    }
}
