// Stand-in for Iris's render targets: the colour targets a pack uses, the depth texture and its copies.
package net.irisshaders.iris.targets;

import com.mojang.blaze3d.textures.GpuTexture;

import net.irisshaders.iris.gl.texture.DepthBufferFormat;
import net.irisshaders.iris.shaderpack.properties.PackDirectives;

public class RenderTargets {
    private final RenderTarget[] targets = new RenderTarget[16];
    private boolean fullClearRequired;
    private GpuTexture currentDepthTexture;
    private GpuTexture noTranslucents;
    private GpuTexture noHand;
    private boolean translucentDepthDirty;
    private boolean handDepthDirty;
    private int cachedWidth;
    private int cachedHeight;

    public RenderTarget getOrCreate(int index) {
        if (targets[index] == null) {
            targets[index] = new RenderTarget();
        }
        return targets[index];
    }

    public GpuTexture getDepthTexture() {
        return currentDepthTexture;
    }

    /** Takes the new depth texture and size; true when the size changed. */
    public boolean resizeIfNeeded(int newDepthBufferVersion, GpuTexture newDepthTexture, int newWidth, int newHeight,
            DepthBufferFormat newDepthFormat, PackDirectives packDirectives) {
        // Only the texture and size are kept here; Iris also resizes its colour targets and depth
        // copies in this call.
        currentDepthTexture = newDepthTexture;
        boolean sizeChanged = newWidth != cachedWidth || newHeight != cachedHeight;
        cachedWidth = newWidth;
        cachedHeight = newHeight;
        return sizeChanged;
    }
}
