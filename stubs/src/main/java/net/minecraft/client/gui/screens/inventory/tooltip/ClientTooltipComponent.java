// Stand-in for Minecraft's client tooltip component.
package net.minecraft.client.gui.screens.inventory.tooltip;

public interface ClientTooltipComponent {
}
