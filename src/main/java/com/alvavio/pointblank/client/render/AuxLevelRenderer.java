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

    /**
     * The target the scope view is drawn into and the PIP render types sample. Created at the
     * window's size on first use.
     */
    public RenderTarget getRenderTarget() {
        if (renderTarget == null) {
            Window window = Minecraft.getInstance().getWindow();
            renderTarget = new TextureTarget("PointBlank PIP", window.getWidth(), window.getHeight(), true);
        }
        return renderTarget;
    }
}
