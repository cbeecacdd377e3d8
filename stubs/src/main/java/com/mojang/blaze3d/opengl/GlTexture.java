// Stand-in for Blaze3D's OpenGL texture: a GPU texture with its GL name.
package com.mojang.blaze3d.opengl;

import com.mojang.blaze3d.textures.GpuTexture;

public class GlTexture extends GpuTexture {
    private final int id;

    protected GlTexture(String label, int id) {
        super(label);
        this.id = id;
    }

    public int glId() {
        return id;
    }
}
