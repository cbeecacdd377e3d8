/*
 * Reads the GuiRenderState held in the guiRenderState field of GuiGraphics through a Mixin
 * accessor, for code that casts a GuiGraphics to this interface.
 */
package com.alvavio.pointblank.mixin;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.render.state.GuiRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(GuiGraphics.class)
public interface GuiGraphicsExtractorAccessor {
    @Accessor("guiRenderState")
    GuiRenderState pointblank$getGuiRenderState();
}
