package com.alvavio.pointblank.client;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Told by a gun's client state when the gun enters a state the listener animates.
 */
public interface GunStateListener {
    /**
     * Queues a restart of the listener's animation, to be applied when it next plays.
     */
    void scheduleReset(LivingEntity player, GunClientState state, ItemStack itemStack);
}
