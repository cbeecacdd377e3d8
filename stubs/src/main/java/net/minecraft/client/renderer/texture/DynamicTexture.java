// Stand-in for Minecraft's texture made from an image in memory; keeps the image's pixels.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.util.function.Supplier;

public class DynamicTexture extends AbstractTexture {
    private final NativeImage pixels;

    public DynamicTexture(Supplier<String> label, NativeImage image) {
        // Unlike Minecraft's, this constructor uploads nothing to a GPU.
        this.pixels = image;
        this.texture = new GpuTexture(label.get());
        this.textureView = new GpuTextureView(texture);
        this.sampler = new GpuSampler();
    }

    /** Stand-in only: the image the texture was made from. */
    public NativeImage getPixels() {
        return pixels;
    }
}
