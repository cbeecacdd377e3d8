/*
 * Gives each class_572 instance an AnimationProcessor slot through IMutableModel, written by
 * playerAnimator$setAnimation and read by playerAnimator$getAnimation.
 */
package com.alvavio.pointblank.compat.playeranimator.mixin;

import dev.kosmx.playerAnim.core.impl.AnimationProcessor;
import dev.kosmx.playerAnim.impl.IMutableModel;
import dev.kosmx.playerAnim.impl.animation.AnimationApplier;

import net.minecraft.class_572;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(class_572.class)
public abstract class HumanoidModelPlayerAnimatorMixin implements IMutableModel {

    /**
     * Starts as AnimationApplier.EMPTY, so a read before any set yields the empty processor rather
     * than null.
     */
    @Unique
    private AnimationProcessor pointblank$playerAnimatorAnimation = AnimationApplier.EMPTY;

    @Override
    public void playerAnimator$setAnimation(AnimationProcessor animationProcessor) {
        this.pointblank$playerAnimatorAnimation = animationProcessor;
    }

    public AnimationProcessor playerAnimator$getAnimation() {
        return pointblank$playerAnimatorAnimation;
    }
}
