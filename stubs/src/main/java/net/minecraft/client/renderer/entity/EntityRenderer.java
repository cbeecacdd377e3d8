// Stand-in for Minecraft's entity renderer: draws nothing here.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity, S> {
}
