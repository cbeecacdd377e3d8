// Stand-in for Minecraft's entity.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;


public class Entity {
    private static int nextId;

    private final int id = ++nextId;
    private Level level;
    public int tickCount;

    public Entity(Level level) {
        this.level = level;
    }

    public int getId() {
        return id;
    }

    public Level level() {
        return level;
    }
}
