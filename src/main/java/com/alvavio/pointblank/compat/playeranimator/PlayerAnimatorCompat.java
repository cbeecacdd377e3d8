package com.alvavio.pointblank.compat.playeranimator;

import dev.kosmx.playerAnim.api.layered.ModifierLayer;

/**
 * Client setup's way to the package-private {@link PlayerAnimatorBridge}. Call it only when Player
 * Animator is loaded: loading this class loads Player Animator's classes.
 */
public final class PlayerAnimatorCompat {
    /**
     * Holds only static members, so it is never instantiated.
     */
    private PlayerAnimatorCompat() {
    }

    /**
     * Gives each player a layer of the mod's own, {@code pointblank:animation}.
     */
    public static void registerAnimationLayer() {
        // The factory builds a fresh, empty ModifierLayer for each player, so no layer is shared
        // between players.
        PlayerAnimatorBridge.registerFactory(PlayerAnimatorBridge.createLocation("pointblank", "animation"), 1000,
                player -> new ModifierLayer<>());
    }
}
