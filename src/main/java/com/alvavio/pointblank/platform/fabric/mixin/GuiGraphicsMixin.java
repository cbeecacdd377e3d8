package com.alvavio.pointblank.platform.fabric.mixin;

import com.alvavio.pointblank.platform.fabric.GuiGraphicsExt;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Satisfies GuiGraphicsExt on GuiGraphics; calls through this interface draw nothing.
 */
@Mixin(GuiGraphics.class)
public abstract class GuiGraphicsMixin implements GuiGraphicsExt {
	// Intentionally a no-op
	@Override
	public void renderTooltip(Font font, List<Component> components, Optional<TooltipComponent> tooltipComponent, ItemStack itemstack, int xOffset, int yOffset) {
	}
}
