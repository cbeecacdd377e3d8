// Stand-in for Minecraft's level.
package net.minecraft.world.level;

/**
 * Concrete here, while Minecraft's Level is abstract.
 */
public class Level {
    private final boolean isClientSide;

    public Level(boolean isClientSide) {
        this.isClientSide = isClientSide;
    }

    public boolean isClientSide() {
        return isClientSide;
    }
}
