// Stand-in for Minecraft's per display context item transforms.
package net.minecraft.client.renderer.block.model;

public record ItemTransforms() {
    public static final ItemTransforms NO_TRANSFORMS = new ItemTransforms();
}
