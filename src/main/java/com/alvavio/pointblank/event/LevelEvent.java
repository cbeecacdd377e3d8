package com.alvavio.pointblank.event;

import net.minecraft.world.level.Level;

/**
 * Posted when a client level has been created.
 */
public class LevelEvent extends CustomEvent {
    /**
     * Fixed at construction; getLevel always returns this same reference.
     */
    private final Level level;

    public LevelEvent(Level level) {
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }
}
