// Stand-in for Blaze3D's OpenGL texture view, which creates the framebuffers drawn into it.
package com.mojang.blaze3d.opengl;

import com.mojang.blaze3d.textures.GpuTextureView;

public class GlTextureView extends GpuTextureView {
    protected GlTextureView(GlTexture texture) {
        super(texture);
    }
}
