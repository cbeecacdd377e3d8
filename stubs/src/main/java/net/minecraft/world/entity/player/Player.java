// Stand-in for Minecraft's player.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.Avatar;
import net.minecraft.world.level.Level;


public class Player extends Avatar {
    public Player(Level level) {
        super(level);
    }

    public boolean isLocalPlayer() {
        return false;
    }
}
