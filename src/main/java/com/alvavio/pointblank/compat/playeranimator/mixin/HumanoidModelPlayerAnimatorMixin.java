/*
 * Gives every HumanoidModel a slot holding a Player Animator processor, implementing
 * IMutableModel's setter and adding a getter. The slot starts at AnimationApplier.EMPTY, so the
 * getter returns null only if null was explicitly set.
 */
package com.alvavio.pointblank.compat.playeranimator.mixin;

import dev.kosmx.playerAnim.core.impl.AnimationProcessor;
import dev.kosmx.playerAnim.impl.IMutableModel;
import dev.kosmx.playerAnim.impl.animation.AnimationApplier;

import net.minecraft.client.model.HumanoidModel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(HumanoidModel.class)
public abstract class HumanoidModelPlayerAnimatorMixin implements IMutableModel {

	@Unique
	private AnimationProcessor pointblank$playerAnimatorAnimation = AnimationApplier.EMPTY;

	@Override
	public void playerAnimator$setAnimation(AnimationProcessor animationApplier) {
		this.pointblank$playerAnimatorAnimation = animationApplier;
	}

	public AnimationProcessor playerAnimator$getAnimation() {
		return this.pointblank$playerAnimatorAnimation;
	}
}
