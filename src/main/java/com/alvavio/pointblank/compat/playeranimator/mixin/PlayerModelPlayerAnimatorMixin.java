/*
 * After PlayerModel.setupAnim finishes vanilla posing, stores the render state's Player Animator
 * applier on the model and lets it overwrite the poses of the head, arms, legs and torso. When the
 * state has no applier or the applier is inactive, EMPTY is stored instead, so the model does not
 * keep a previous avatar's animation. Extending HumanoidModel gives access to its part fields, and
 * the constructor exists only to satisfy Java's superclass rule.
 */
package com.alvavio.pointblank.compat.playeranimator.mixin;

import dev.kosmx.playerAnim.api.PartKey;
import dev.kosmx.playerAnim.impl.IMutableModel;
import dev.kosmx.playerAnim.impl.IPlayerAnimationState;
import dev.kosmx.playerAnim.impl.animation.AnimationApplier;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PlayerModel.class)
public abstract class PlayerModelPlayerAnimatorMixin extends HumanoidModel<AvatarRenderState> {

    protected PlayerModelPlayerAnimatorMixin(ModelPart root) {
        super(root);
    }

    @Inject(
        method = "setupAnim(Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;)V",
        at = @At("RETURN")
    )
    private void pointblank$setupPlayerAnimation(AvatarRenderState reusedState, CallbackInfo ci) {
        // The check passes once the HumanoidModel mixin, which implements IMutableModel, has been
        // applied. Otherwise nothing happens.
        if (!(this instanceof IMutableModel mutableModel)) {
            return;
        }

        if (!(reusedState instanceof IPlayerAnimationState playerAnimationState)) {
            mutableModel.playerAnimator$setAnimation(AnimationApplier.EMPTY);
            return;
        }

        AnimationApplier animationApplier = playerAnimationState.playerAnimator$getAnimationApplier();
        if (!animationApplier.isActive()) {
            mutableModel.playerAnimator$setAnimation(AnimationApplier.EMPTY);
            return;
        }

        mutableModel.playerAnimator$setAnimation(animationApplier);

        animationApplier.updatePart(PartKey.HEAD, this.head);
        // The hat copies the head's pose only after the head has been updated, so the overlay
        // follows the animated head rather than the vanilla pose.
        this.hat.loadPose(this.head.storePose());
        animationApplier.updatePart(PartKey.RIGHT_ARM, this.rightArm);
        animationApplier.updatePart(PartKey.LEFT_ARM, this.leftArm);
        animationApplier.updatePart(PartKey.RIGHT_LEG, this.rightLeg);
        animationApplier.updatePart(PartKey.LEFT_LEG, this.leftLeg);
        animationApplier.updatePart(PartKey.TORSO, this.body);
    }
}
