package com.alvavio.pointblank.event;

import net.minecraft.client.player.LocalPlayer;

/**
 * Posted before the local player attacks; cancelling it stops the attack.
 */
public class PreAttackEvent extends CustomEvent {
    private final LocalPlayer player;
    /**
     * Stored as passed, with no range check here.
     */
    private final int clickCount;

    public PreAttackEvent(LocalPlayer player, int clickCount) {
        this.player = player;
        this.clickCount = clickCount;
    }

    public LocalPlayer getPlayer() {
        return player;
    }

    public int getClickCount() {
        return clickCount;
    }
}
