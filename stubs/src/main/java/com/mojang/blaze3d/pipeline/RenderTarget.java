// Stand-in for Blaze3D's render target (with NeoForge's stencil flag): a colour and an optional depth texture of a size.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

public abstract class RenderTarget {
    public int width;
    public int height;
    public final boolean useDepth;
    public final boolean useStencil;
    protected final String label;
    protected GpuTexture colorTexture;
    protected GpuTextureView colorTextureView;
    protected GpuTexture depthTexture;

    public RenderTarget(String label, boolean useDepth) {
        this.label = label;
        this.useDepth = useDepth;
        this.useStencil = false;
    }

    /**
     * Unlike Blaze3D, which destroys the old textures first, resize here only makes new ones.
     */
    public void resize(int width, int height) {
        createBuffers(width, height);
    }

    public void createBuffers(int width, int height) {
        this.width = width;
        this.height = height;
        colorTexture = new GpuTexture(label + " / Color");
        colorTextureView = new GpuTextureView(colorTexture);
        depthTexture = useDepth ? new GpuTexture(label + " / Depth") : null;
    }

    public GpuTexture getColorTexture() {
        return colorTexture;
    }

    public GpuTextureView getColorTextureView() {
        return colorTextureView;
    }
}
