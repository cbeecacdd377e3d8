/*
 * Finishes the player model pose with Player Animator data after the vanilla setupAnim has run.
 * When the render state carries an active animation applier, the model is told which applier is
 * current. Each body part is then pushed through the applier's updatePart, and the hat copies the
 * head. In every other case the model's animation is reset to the empty applier. The updatePart
 * method is found by reflection on first use and cached in one static field shared by every model
 * instance.
 */
package com.alvavio.pointblank.compat.playeranimator.mixin;

import dev.kosmx.playerAnim.api.PartKey;
import dev.kosmx.playerAnim.impl.IMutableModel;
import dev.kosmx.playerAnim.impl.IPlayerAnimationState;
import dev.kosmx.playerAnim.impl.animation.AnimationApplier;

import java.lang.reflect.Method;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PlayerModel.class)
public abstract class PlayerModelPlayerAnimatorMixin extends HumanoidModel<AvatarRenderState> {

    @Unique
    private static volatile Method pointblank$updatePartMethod;

    protected PlayerModelPlayerAnimatorMixin(ModelPart root) {
        super(root);
    }

    /**
     * Runs at RETURN so the animation overrides the rotations set by the vanilla pose code instead
     * of being overwritten by them.
     */
    @Inject(method = "setupAnim(Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;)V", at = @At("RETURN"))
    private void pointblank$setupPlayerAnimation(AvatarRenderState renderState, CallbackInfo ci) {
        if (!(this instanceof IMutableModel mutableModel)) {
            return;
        }

        // Resetting to EMPTY here and in the inactive case below keeps the model from holding an
        // applier left over from an earlier frame.
        if (!(renderState instanceof IPlayerAnimationState animationState)) {
            mutableModel.playerAnimator$setAnimation(AnimationApplier.EMPTY);
            return;
        }

        AnimationApplier animation = animationState.playerAnimator$getAnimationApplier();
        if (!animation.isActive()) {
            mutableModel.playerAnimator$setAnimation(AnimationApplier.EMPTY);
            return;
        }

        mutableModel.playerAnimator$setAnimation(animation);
        pointblank$updatePart(animation, PartKey.HEAD, this.head);
        // Must follow the head update: the hat loads a snapshot of the head's current pose, so
        // copying earlier would leave it at the unanimated head pose.
        this.hat.loadPose(this.head.storePose());
        pointblank$updatePart(animation, PartKey.RIGHT_ARM, this.rightArm);
        pointblank$updatePart(animation, PartKey.LEFT_ARM, this.leftArm);
        pointblank$updatePart(animation, PartKey.RIGHT_LEG, this.rightLeg);
        pointblank$updatePart(animation, PartKey.LEFT_LEG, this.leftLeg);
        pointblank$updatePart(animation, PartKey.TORSO, this.body);
    }

    @Unique
    private static void pointblank$updatePart(AnimationApplier animation, PartKey partKey, ModelPart modelPart) {
        try {
            Method method = pointblank$updatePartMethod;
            if (method == null) {
                // The lookup uses the runtime classes of the first applier and model part seen,
                // and the result is reused for every later part and model.
                method = pointblank$findUpdatePartMethod(animation.getClass(), modelPart.getClass());
                pointblank$updatePartMethod = method;
            }
            method.invoke(animation, partKey, modelPart);
        } catch (ReflectiveOperationException e) {
            // Lookup failures and invocation failures both surface as an unchecked exception
            // thrown out of setupAnim.
            throw new RuntimeException("Failed to apply Player Animator model part update", e);
        }
    }

    @Unique
    private static Method pointblank$findUpdatePartMethod(Class<?> animationClass, Class<?> modelPartClass) {
        // Picks the first public method named updatePart whose first parameter accepts a PartKey
        // and whose second parameter type is related to the model part class in either direction.
        // setAccessible(true) lifts Java access checks for the later invoke.
        for (Method candidate : animationClass.getMethods()) {
            if (!"updatePart".equals(candidate.getName()) || candidate.getParameterCount() != 2) {
                continue;
            }

            if (!PartKey.class.isAssignableFrom(candidate.getParameterTypes()[0])) {
                continue;
            }

            Class<?> partType = candidate.getParameterTypes()[1];
            if (partType.isAssignableFrom(modelPartClass) || modelPartClass.isAssignableFrom(partType)) {
                candidate.setAccessible(true);
                return candidate;
            }
        }

        throw new IllegalStateException("Unable to find Player Animator AnimationApplier#updatePart method");
    }
}
