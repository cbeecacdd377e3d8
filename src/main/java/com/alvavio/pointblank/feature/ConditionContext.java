package com.alvavio.pointblank.feature;

import com.alvavio.pointblank.client.GunClientState;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * What a condition on a gun is tested against. The display context is null where no render pass
 * asks.
 */
public record ConditionContext(Player player, ItemStack itemStack, GunClientState gunClientState,
        ItemDisplayContext itemDisplayContext) {
}
