// Stand-in for Minecraft's living entity.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;


public class LivingEntity extends Entity {
    public LivingEntity(Level level) {
        super(level);
    }
}
