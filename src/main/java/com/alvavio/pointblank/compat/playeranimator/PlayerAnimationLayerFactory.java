/*
 * Builds a player's animation when the bridge's factory proxy receives an invoke call.
 */
package com.alvavio.pointblank.compat.playeranimator;

import dev.kosmx.playerAnim.api.layered.IAnimation;

import net.minecraft.world.entity.player.Player;

@FunctionalInterface
interface PlayerAnimationLayerFactory {
    IAnimation create(Player player);
}
