// Stand-in for Minecraft's local player.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;


public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(ClientLevel level) {
        super(level);
    }

    @Override
    public boolean isLocalPlayer() {
        return true;
    }
}
