/*
 * Base for events about a single living entity, which is fixed at construction. LivingJumpEvent
 * adds nothing beyond that entity.
 */
package com.alvavio.pointblank.event;

import net.minecraft.world.entity.LivingEntity;

public class LivingEvent extends CustomEvent {
    private final LivingEntity entity;

    public LivingEvent(LivingEntity entity) {
        this.entity = entity;
    }

    public LivingEntity getEntity() {
        return entity;
    }

    public static class LivingJumpEvent extends LivingEvent {
        public LivingJumpEvent(LivingEntity entity) {
            super(entity);
        }
    }
}
