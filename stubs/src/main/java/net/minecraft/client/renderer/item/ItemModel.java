// Stand-in for Minecraft's item model.
package net.minecraft.client.renderer.item;

public interface ItemModel {
}
