/*
 * Hands listeners one first-person hand, the stack it holds, the pose stack and the partial tick,
 * all fixed at construction.
 */
package com.alvavio.pointblank.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

/**
 * Posted while one first-person hand is drawn, with that hand's pose pushed.
 */
public class RenderHandEvent extends CustomEvent {
    private final InteractionHand hand;
    private final ItemStack itemStack;
    private final PoseStack poseStack;
    private final float partialTick;

    public RenderHandEvent(InteractionHand hand, ItemStack itemStack, PoseStack poseStack, float partialTick) {
        this.hand = hand;
        this.itemStack = itemStack;
        this.poseStack = poseStack;
        this.partialTick = partialTick;
    }

    public InteractionHand getHand() {
        return hand;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }

    /**
     * The stack already carries this hand's pose. A listener that pushes onto it must pop again,
     * or the transform carries into whatever is drawn next with the same stack.
     */
    public PoseStack getPoseStack() {
        return poseStack;
    }

    /**
     * Fraction of the way into the current tick, used to smooth motion between ticks.
     */
    public float getPartialTick() {
        return partialTick;
    }
}
