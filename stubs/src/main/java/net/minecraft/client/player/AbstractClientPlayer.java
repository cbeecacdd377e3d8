// Stand-in for Minecraft's client player base.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;


public class AbstractClientPlayer extends net.minecraft.world.entity.player.Player {
    public AbstractClientPlayer(ClientLevel level) {
        super(level);
    }
}
