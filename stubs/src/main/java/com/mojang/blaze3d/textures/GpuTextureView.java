// Stand-in for Blaze3D's view of a GPU texture, which shaders sample.
package com.mojang.blaze3d.textures;

public class GpuTextureView {
    private final GpuTexture texture;

    public GpuTextureView(GpuTexture texture) {
        this.texture = texture;
    }

    @Override
    public String toString() {
        return "view of " + texture;
    }
}
