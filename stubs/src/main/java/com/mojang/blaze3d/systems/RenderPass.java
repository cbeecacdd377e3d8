// Stand-in for Blaze3D's render pass: the draw calls of one pass over a target.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;

public interface RenderPass {
    void bindTexture(String name, GpuTextureView view, GpuSampler sampler);

    void drawIndexed(int indexOffset, int vertexOffset, int indexCount, int instanceCount);
}
