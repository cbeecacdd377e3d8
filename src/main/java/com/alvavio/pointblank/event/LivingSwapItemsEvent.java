package com.alvavio.pointblank.event;

import net.minecraft.world.entity.LivingEntity;

/**
 * The bus matches by instance, so a listener for this type also receives Hands events.
 */
public class LivingSwapItemsEvent extends LivingEvent {
    public LivingSwapItemsEvent(LivingEntity entity) {
        super(entity);
    }

    /**
     * The main and off hand items are about to swap; cancelling it keeps them in place.
     */
    public static class Hands extends LivingSwapItemsEvent {
        public Hands(LivingEntity entity) {
            super(entity);
        }
    }
}
