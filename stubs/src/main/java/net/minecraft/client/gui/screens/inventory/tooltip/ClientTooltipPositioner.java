// Stand-in for Minecraft's tooltip positioner.
package net.minecraft.client.gui.screens.inventory.tooltip;

public interface ClientTooltipPositioner {
}
