package com.alvavio.pointblank.platform.fabric;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

/**
 * Added to {@link GuiGraphics} on Fabric: the tooltip call with an item stack and offsets that
 * NeoForge's GuiGraphics has.
 */
public interface GuiGraphicsExt {
    /**
     * Takes the same arguments as NeoForge's call, so callers can pass the item stack and x and y
     * offsets unchanged on Fabric.
     */
    void renderTooltip(Font font, List<Component> components, Optional<TooltipComponent> tooltipComponent,
            ItemStack itemstack, int xOffset, int yOffset);
}
