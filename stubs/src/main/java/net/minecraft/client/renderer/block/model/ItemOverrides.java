// Stand-in for Minecraft's item model overrides.
package net.minecraft.client.renderer.block.model;

public class ItemOverrides {
}
