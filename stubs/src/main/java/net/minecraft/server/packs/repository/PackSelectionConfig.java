// Stand-in for Minecraft's pack placement in the selected packs.
package net.minecraft.server.packs.repository;

public record PackSelectionConfig(boolean required, Pack.Position defaultPosition, boolean fixedPosition) {
}
