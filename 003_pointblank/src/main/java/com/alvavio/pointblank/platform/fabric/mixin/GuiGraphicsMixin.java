package com.alvavio.pointblank.platform.fabric.mixin;

import com.alvavio.pointblank.platform.fabric.GuiGraphicsExt;

import java.util.List;
import java.util.Optional;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5632;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Satisfies GuiGraphicsExt on class_332; calls through this interface draw nothing.
 */
@Mixin(class_332.class)
public abstract class GuiGraphicsMixin implements GuiGraphicsExt {
	// Intentionally a no-op
	@Override
	public void renderTooltip(class_327 font, List<class_2561> components, Optional<class_5632> tooltipComponent, class_1799 itemstack, int xOffset, int yOffset) {
	}
}
