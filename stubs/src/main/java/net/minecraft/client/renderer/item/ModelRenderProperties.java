// Stand-in for Minecraft's item model render properties.
package net.minecraft.client.renderer.item;

import net.minecraft.client.renderer.block.model.ItemTransforms;


public record ModelRenderProperties(boolean usesBlockLight, ItemTransforms transforms) {
}
