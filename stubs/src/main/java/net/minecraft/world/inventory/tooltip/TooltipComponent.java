// Stand-in for Minecraft's tooltip component.
package net.minecraft.world.inventory.tooltip;

public interface TooltipComponent {
}
