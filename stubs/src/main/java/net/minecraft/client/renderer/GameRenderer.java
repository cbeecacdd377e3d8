// Stand-in for Minecraft's game renderer: draws nothing here; its camera, projection, overlay texture and first-person item renderer.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.OverlayTexture;

import org.joml.Matrix4f;

public class GameRenderer {
    private boolean renderBlockOutline = true;
    private final Camera mainCamera = new Camera();
    private final OverlayTexture overlayTexture = new OverlayTexture();
    public ItemInHandRenderer itemInHandRenderer;

    public Camera getMainCamera() {
        return mainCamera;
    }

    /** The perspective projection for a field of view in degrees, at the window's aspect ratio. */
    public Matrix4f getProjectionMatrix(float fov) {
        Window window = Minecraft.getInstance().getWindow();
        // The far plane is fixed at 256; the game's follows the render distance.
        return new Matrix4f().perspective((float) Math.toRadians(fov), (float) window.getWidth() / window.getHeight(), 0.05f, 256.0f);
    }

    public OverlayTexture overlayTexture() {
        return overlayTexture;
    }
}
