// Stand-in for Minecraft's particle sprite set.
package net.minecraft.client.particle;

public interface SpriteSet {
}
