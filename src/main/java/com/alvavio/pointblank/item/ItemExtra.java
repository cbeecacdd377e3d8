package com.alvavio.pointblank.item;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * An item of the mod that also ticks in the client's inventory, where the game ticks no items.
 */
public interface ItemExtra {
    /**
     * Called once per client tick for each stack of this item in the local player's inventory.
     * The offhand stack comes with slot 40.
     */
    void clientInventoryTick(ItemStack itemStack, Level level, Player player, int slot, boolean isOffhand, boolean isSelected);
}
