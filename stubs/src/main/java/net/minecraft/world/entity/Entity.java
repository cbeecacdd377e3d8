// Stand-in for Minecraft's entity.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;


public class Entity {
    private static int nextId;

    private final int id = ++nextId;
    private Level level;
    private CompoundTag persistentData;
    public int tickCount;
    /** Where the entity stands; nothing moves entities here. */
    private double x;
    private double y;
    private double z;

    public Entity(Level level) {
        this.level = level;
    }

    public int getId() {
        return id;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Level level() {
        return level;
    }

    /** NeoForge's: data kept with the entity, made on first use. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }
}
