// Stand-in for Minecraft's entity hit result.
package net.minecraft.world.phys;

public class EntityHitResult {
}
