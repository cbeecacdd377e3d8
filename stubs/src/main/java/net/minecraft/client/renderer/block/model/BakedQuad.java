// Stand-in for Minecraft's baked model quad.
package net.minecraft.client.renderer.block.model;

public class BakedQuad {
}
