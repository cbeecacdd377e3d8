// Stand-in for NeoForge's tooltip events (game bus).
package net.neoforged.neoforge.client.event;

import com.mojang.datafixers.util.Either;


import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipPositioner;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class RenderTooltipEvent extends Event {
    private final ItemStack itemStack;

    protected RenderTooltipEvent(ItemStack itemStack) {
        this.itemStack = itemStack;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }

    /**
     * Position and font are fixed here, while NeoForge's Pre also has setters that let listeners
     * move the tooltip or change its font.
     */
    public static class Pre extends RenderTooltipEvent implements ICancellableEvent {
        private final GuiGraphics graphics;
        private final List<ClientTooltipComponent> components;
        private final int x;
        private final int y;
        private final Font font;
        private final ClientTooltipPositioner positioner;

        public Pre(ItemStack itemStack, GuiGraphics graphics, int x, int y, Font font,
                List<ClientTooltipComponent> components, ClientTooltipPositioner positioner) {
            super(itemStack);
            this.graphics = graphics;
            this.components = components;
            this.x = x;
            this.y = y;
            this.font = font;
            this.positioner = positioner;
        }

        public GuiGraphics getGraphics() {
            return graphics;
        }

        public List<ClientTooltipComponent> getComponents() {
            return components;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public Font getFont() {
            return font;
        }

        public ClientTooltipPositioner getTooltipPositioner() {
            return positioner;
        }
    }

    /**
     * This stub carries only the stack and element list, without the maximum width that NeoForge
     * lets listeners read and set.
     */
    public static class GatherComponents extends RenderTooltipEvent {
        private final List<Either<FormattedText, TooltipComponent>> tooltipElements;

        public GatherComponents(ItemStack itemStack, List<Either<FormattedText, TooltipComponent>> tooltipElements) {
            super(itemStack);
            this.tooltipElements = tooltipElements;
        }

        public List<Either<FormattedText, TooltipComponent>> getTooltipElements() {
            return tooltipElements;
        }
    }
}
