// Stand-in for Minecraft's game renderer: draws nothing here; its camera, overlay texture and first-person item renderer.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.texture.OverlayTexture;

public class GameRenderer {
    private boolean renderBlockOutline = true;
    private final Camera mainCamera = new Camera();
    private final OverlayTexture overlayTexture = new OverlayTexture();
    public ItemInHandRenderer itemInHandRenderer;

    public OverlayTexture overlayTexture() {
        return overlayTexture;
    }
}
