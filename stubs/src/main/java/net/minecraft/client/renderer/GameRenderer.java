// Stand-in for Minecraft's game renderer: its overlay texture.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.texture.OverlayTexture;

public class GameRenderer {
    private final OverlayTexture overlayTexture = new OverlayTexture();

    public OverlayTexture overlayTexture() {
        return overlayTexture;
    }
}
