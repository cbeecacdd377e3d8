// Stand-in for Blaze3D's off-screen render target, made at a size.
package com.mojang.blaze3d.pipeline;

public class TextureTarget extends RenderTarget {
    public TextureTarget(String label, int width, int height, boolean useDepth) {
        super(label, useDepth);
        createBuffers(width, height);
    }
}
