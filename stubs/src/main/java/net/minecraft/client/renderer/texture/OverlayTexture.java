// Stand-in for Minecraft's entity overlay texture (the hurt and white-flash tints).
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

public class OverlayTexture {
    private final GpuTextureView textureView = new GpuTextureView(new GpuTexture("Entity Overlay"));

    public GpuTextureView getTextureView() {
        return textureView;
    }
}
