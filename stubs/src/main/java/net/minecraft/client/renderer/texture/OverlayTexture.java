// Stand-in for Minecraft's entity overlay texture (the hurt and white-flash tints).
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

public class OverlayTexture {
    /** The packed overlay coordinates of no tint. */
    public static final int NO_OVERLAY = 10 << 16;

    private final GpuTextureView textureView = new GpuTextureView(new GpuTexture("Entity Overlay"));

    public GpuTextureView getTextureView() {
        return textureView;
    }
}
