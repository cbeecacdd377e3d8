package com.alvavio.pointblank.util;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

public final class ClientUtil {
    private ClientUtil() {
    }

    /**
     * The local player, or null outside a world.
     */
    public static Player getClientPlayer() {
        // This is read fresh on every call, because it changes as worlds are joined and left.
        return Minecraft.getInstance().player;
    }
}
