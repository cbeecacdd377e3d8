package com.alvavio.pointblank.client.render;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Minecraft;

/**
 * Renders the level a second time for the picture-in-picture scope view, into its own target.
 */
public class AuxLevelRenderer {
    private RenderTarget renderTarget;
    private boolean renderingPip;
    private double fov;
    private double cullFrustrumFov;

    /**
     * The target the scope view is drawn into and the PIP render types sample. Created at the
     * window's size on first use.
     */
    public RenderTarget getRenderTarget() {
        // Created on the first call rather than in the constructor, so the window must already
        // exist and its size is read at that moment.
        if (renderTarget == null) {
            Window window = Minecraft.getInstance().getWindow();
            // true gives the target a depth buffer, which rendering the level into it needs.
            renderTarget = new TextureTarget("PointBlank PIP", window.getWidth(), window.getHeight(), true);
        }
        return renderTarget;
    }

    /**
     * Brings the render target to the window's size. Called once a frame before the level
     * renders, so the target the PIP render types sample stays the same during that render.
     */
    public void fitRenderTargetToWindow() {
        Window window = Minecraft.getInstance().getWindow();
        RenderTarget target = getRenderTarget();
        // Resizing only when the size differs avoids reallocating the target's buffers on every
        // frame.
        if (target.width != window.getWidth() || target.height != window.getHeight()) {
            target.resize(window.getWidth(), window.getHeight());
        }
    }

    /**
     * True while the scope view is being rendered; the game renderer then projects with getFov
     * and culls with getCullFrustrumFov. No pass renders the scope view yet, so it stays false.
     */
    public boolean isRenderingPip() {
        return renderingPip;
    }

    public double getFov() {
        return fov;
    }

    /**
     * The field of view the scope view is culled with, which may differ from the one it is
     * projected with.
     */
    public double getCullFrustrumFov() {
        return cullFrustrumFov;
    }
}
