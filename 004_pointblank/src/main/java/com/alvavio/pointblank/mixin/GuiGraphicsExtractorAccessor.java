package com.alvavio.pointblank.mixin;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.state.gui.GuiRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(GuiGraphicsExtractor.class)
public interface GuiGraphicsExtractorAccessor {
    /**
     * The pointblank$ prefix keeps this accessor's name from clashing with methods on the target
     * class.
     */
    @Accessor("guiRenderState")
    GuiRenderState pointblank$getGuiRenderState();
}
