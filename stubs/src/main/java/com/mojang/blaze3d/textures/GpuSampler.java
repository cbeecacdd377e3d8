// Stand-in for Blaze3D's GPU sampler: no GPU here, only the object shaders are bound with.
package com.mojang.blaze3d.textures;

public class GpuSampler {
}
