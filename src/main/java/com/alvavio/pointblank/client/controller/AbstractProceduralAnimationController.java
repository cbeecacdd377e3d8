package com.alvavio.pointblank.client.controller;

import com.alvavio.pointblank.client.GunClientState;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * An animation computed in code rather than played from a file. It runs for its duration from its
 * last reset; before the first reset it counts as done.
 */
public abstract class AbstractProceduralAnimationController {
    private final long durationNanos;
    /**
     * System.nanoTime() of the last reset.
     */
    protected long startTime;
    protected boolean isDone = true;

    /**
     * The duration is in milliseconds.
     */
    protected AbstractProceduralAnimationController(long duration) {
        // Milliseconds to nanoseconds: 150 gives 150,000,000.
        this.durationNanos = duration * 1_000_000L;
    }

    public boolean isDone() {
        return isDone;
    }

    /**
     * Called each frame while the animation may run; marks it done once its duration has passed.
     */
    public void onRenderTick(LivingEntity livingEntity, GunClientState state, ItemStack itemStack,
            ItemDisplayContext itemDisplayContext, float partialTicks) {
        // The flag only turns true here, so an animation that gets no render ticks stays not done.
        // The nanoTime difference also holds across counter wraparound.
        if (!isDone && System.nanoTime() - startTime >= durationNanos) {
            isDone = true;
        }
    }

    /**
     * Starts the animation over from now.
     */
    public void reset() {
        startTime = System.nanoTime();
        isDone = false;
    }
}
