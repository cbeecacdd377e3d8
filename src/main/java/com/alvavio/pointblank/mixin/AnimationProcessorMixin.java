/*
 * Patches GeckoLib's per-bone keyframe sampling through three head injections. Both
 * findAnimationPointValue injectors first pin left and right arm bones to fixed values while a
 * dual-wield suppression query is positive on an additive controller. After that, one of them
 * returns the current keyframe's end value outside transitions when the next keyframe has no
 * length. The other, enabled by a legacy query, eases from the previous animation's sampled value
 * to the new animation's sampled value during a transition. The setSnapshotRotation injector adds
 * first-person additive arm rotations onto the rotation the snapshot already holds, and the
 * controller's query values and render perspective decide which path runs.
 */
package com.alvavio.pointblank.mixin;

import com.alvavio.pointblank.client.controller.BlendingAnimationController;

import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import software.bernie.geckolib.animation.AnimationProcessor;
import software.bernie.geckolib.animation.object.EasingType;
import software.bernie.geckolib.animation.state.AnimationPoint;
import software.bernie.geckolib.animation.state.BoneSnapshot;
import software.bernie.geckolib.animation.state.ControllerState;
import software.bernie.geckolib.animation.state.EasingState;
import software.bernie.geckolib.cache.animation.Keyframe;
import software.bernie.geckolib.constant.DataTickets;

@Mixin(value = AnimationProcessor.class, remap = false)
public class AnimationProcessorMixin {
    /**
     * Outside a transition, when the current keyframe is followed by one of zero or negative
     * length, this returns the current keyframe's end value evaluated against the controller
     * state, so no interpolation runs across an empty span; every other case falls through to
     * GeckoLib.
     */
    @Inject(method = "findAnimationPointValue", at = @At("HEAD"), cancellable = true)
    private static void pointblank$fixSingleKeyframeNaN(
        BoneSnapshot boneSnapshot,
        ControllerState controllerState,
        AnimationPoint animation,
        @Nullable AnimationPoint prevAnimation,
        int boneIndex,
        AnimationPoint.Transform transform,
        AnimationPoint.Axis axis,
        @Nullable EasingType easingOverride,
        CallbackInfoReturnable<Float> cir
    ) {
        // Suppression takes priority over the zero-length handling and applies during transitions
        // as well.
        if (shouldSuppressDualWieldWalkingArmTransforms(controllerState, boneSnapshot)) {
            cir.setReturnValue(getSuppressedArmTransformValue(controllerState, boneSnapshot, transform, axis));
            return;
        }

        // A transition time of zero or more marks an active transition; those samples are left to
        // GeckoLib or to the carry-over injector below.
        if (controllerState.transitionTime() >= 0) {
            return;
        }

        Keyframe fromKeyframe = animation.getCurrentKeyframe(boneIndex, transform, axis);
        Keyframe toKeyframe;
        if (fromKeyframe != null && (toKeyframe = animation.getNextKeyframe(boneIndex, transform, axis)) != null) {
            // Example: if the next keyframe has length 0 (an instant snap), the current keyframe's
            // end value is returned as it is.
            if (toKeyframe.length() <= 0d) {
                cir.setReturnValue((float)fromKeyframe.endValue().get(controllerState));
            }
            return;
        }
    }

    /**
     * While the legacy target-sampling query is positive and a transition is active, this replaces
     * GeckoLib's transition blend. The target is the new animation sampled by itself, and the
     * start is the previous animation sampled by itself, or a fallback. The two are eased by the
     * elapsed fraction of the transition.
     */
    @Inject(method = "findAnimationPointValue", at = @At("HEAD"), cancellable = true)
    private static void pointblank$sampleCarryoverTransitionTarget(
        BoneSnapshot boneSnapshot,
        ControllerState controllerState,
        AnimationPoint animation,
        @Nullable AnimationPoint prevAnimation,
        int boneIndex,
        AnimationPoint.Transform transform,
        AnimationPoint.Axis axis,
        @Nullable EasingType easingOverride,
        CallbackInfoReturnable<Float> cir
    ) {
        // Repeated here so suppression holds whichever of the two head injectors runs first,
        // because setting a return value ends the method.
        if (shouldSuppressDualWieldWalkingArmTransforms(controllerState, boneSnapshot)) {
            cir.setReturnValue(getSuppressedArmTransformValue(controllerState, boneSnapshot, transform, axis));
            return;
        }

        if (controllerState.queryValues().getDouble(BlendingAnimationController.getLegacyTransitionTargetSamplingQuery()) <= 0d
            || controllerState.transitionTime() < 0d) {
            return;
        }

        // First-person additive arms start from an identity pose, and they also end at one when
        // there is no target keyframe.
        boolean useNeutralArmFallback = shouldUseNeutralFirstPersonArmFallback(controllerState, boneSnapshot);
        Keyframe toKeyframe = animation.getNextKeyframe(boneIndex, transform, axis);
        // With no upcoming keyframe on this channel, the neutral value or the transform default is
        // returned and no blend is done.
        if (toKeyframe == null) {
            cir.setReturnValue(useNeutralArmFallback
                ? getNeutralFirstPersonArmTransitionValue(transform)
                : transform.defaultValue);
            return;
        }

        // Copy of the state that keeps the animation point, additive flag, easing override, render
        // state and query values but passes null, -1 and 0 for the other slots, so the nested call
        // samples the new animation without this call's blending inputs.
        ControllerState sampledTargetState = new ControllerState(
            controllerState.animationPoint(),
            null,
            -1d,
            0,
            controllerState.additive(),
            controllerState.easingOverride(),
            controllerState.renderState(),
            controllerState.queryValues()
        );
        // This recursive call re-enters the injectors of this class; with prevAnimation null, only
        // the new animation contributes.
        double to = AnimationProcessor.findAnimationPointValue(boneSnapshot, sampledTargetState, animation, null, boneIndex, transform, axis, easingOverride);
        // Default start: the neutral arm pose, or the transform default for non-additive
        // controllers, or the bone's current snapshot value for additive ones.
        double from = useNeutralArmFallback
            ? getNeutralFirstPersonArmTransitionValue(transform)
            : getTransitionFallbackStartValue(boneSnapshot, transform, axis, controllerState.additive());
        // When the previous animation also animates this bone, its own sampled value replaces the
        // fallback start, using that animation's easing override.
        if (prevAnimation != null) {
            int prevBoneIndex = prevAnimation.findBoneIndex(boneSnapshot.getBone());
            if (prevBoneIndex >= 0) {
                ControllerState sampledPreviousState = new ControllerState(
                    controllerState.animationPoint(),
                    null,
                    -1d,
                    0,
                    controllerState.additive(),
                    controllerState.easingOverride(),
                    controllerState.renderState(),
                    controllerState.queryValues()
                );
                // Rotation is wrapped into a single turn, so an accumulated start angle such as
                // 370° eases from 10° and not through an extra full turn.
                from = wrapRotation(AnimationProcessor.findAnimationPointValue(boneSnapshot, sampledPreviousState, prevAnimation, null, prevBoneIndex, transform, axis, prevAnimation.easingOverride()), transform);
            }
        }
        // Fraction of the transition that has elapsed, capped at 1: 3 of 6 ticks gives 0.5, and 9
        // of 6 gives 1, so the blend holds at the target.
        double delta = Math.min(1d, controllerState.transitionTime() / (float) controllerState.transitionTicks());
        // An explicit easing override takes precedence over the target keyframe's easing type; the
        // easing arguments always come from the target keyframe.
        EasingState easingState = new EasingState(
            easingOverride != null ? easingOverride : toKeyframe.easingType(),
            toKeyframe.easingArgs(),
            delta,
            from,
            to
        );
        cir.setReturnValue((float) EasingType.lerpWithOverride(easingState, controllerState));
    }

    /**
     * For first-person additive arm bones, this adds the sampled X, Y and Z rotations onto the
     * rotation the snapshot already holds and cancels the rest of GeckoLib's method; other bones
     * are left to GeckoLib.
     */
    @Inject(method = "setSnapshotRotation", at = @At("HEAD"), cancellable = true)
    private static void pointblank$composeFirstPersonAdditiveArmRotation(
        BoneSnapshot snapshot,
        int boneIndex,
        ControllerState controllerState,
        boolean additive,
        AnimationPoint animation,
        @Nullable AnimationPoint prevAnimation,
        @Nullable EasingType easingOverride,
        CallbackInfo ci
    ) {
        if (!isFirstPersonAdditiveArm(controllerState, snapshot, additive)) {
            return;
        }

        // Each axis is sampled through findAnimationPointValue, so the suppression and transition
        // injectors above also shape these values.
        float xRot = AnimationProcessor.findAnimationPointValue(snapshot, controllerState, animation, prevAnimation, boneIndex, AnimationPoint.Transform.ROTATION, AnimationPoint.Axis.X, easingOverride);
        float yRot = AnimationProcessor.findAnimationPointValue(snapshot, controllerState, animation, prevAnimation, boneIndex, AnimationPoint.Transform.ROTATION, AnimationPoint.Axis.Y, easingOverride);
        float zRot = AnimationProcessor.findAnimationPointValue(snapshot, controllerState, animation, prevAnimation, boneIndex, AnimationPoint.Transform.ROTATION, AnimationPoint.Axis.Z, easingOverride);

        // Additive composition: a snapshot X of 0.2 plus a sampled 0.1 gives 0.3.
        snapshot.setRotation(xRot + snapshot.getRotX(), yRot + snapshot.getRotY(), zRot + snapshot.getRotZ());
        ci.cancel();
    }

    /**
     * Scale and translation pass through unchanged. A rotation in radians is converted to degrees,
     * wrapped into [-180, 180) and converted back; for example, 4.0 rad (about 229.2°) becomes
     * about -130.8°, which is -2.283 rad.
     */
    private static double wrapRotation(double value, AnimationPoint.Transform transform) {
        if (transform != AnimationPoint.Transform.ROTATION) {
            return value;
        }

        // Radian/degree factors at float precision
        return Mth.wrapDegrees(value * 57.2957763671875) * 0.01745329238474369;
    }

    /**
     * Start value when no previous animation covers the bone: a non-additive layer starts from the
     * transform default, and an additive one starts from the snapshot's current value on that
     * axis, so its blend begins at the bone's present pose.
     */
    private static double getTransitionFallbackStartValue(BoneSnapshot boneSnapshot, AnimationPoint.Transform transform, AnimationPoint.Axis axis, boolean additive) {
        if (!additive) {
            return transform.defaultValue;
        }

        return switch (transform) {
            case SCALE -> switch (axis) {
                case X -> boneSnapshot.getScaleX();
                case Y -> boneSnapshot.getScaleY();
                case Z -> boneSnapshot.getScaleZ();
            };
            case ROTATION -> switch (axis) {
                case X -> boneSnapshot.getRotX();
                case Y -> boneSnapshot.getRotY();
                case Z -> boneSnapshot.getRotZ();
            };
            case TRANSLATION -> switch (axis) {
                case X -> boneSnapshot.getTranslateX();
                case Y -> boneSnapshot.getTranslateY();
                case Z -> boneSnapshot.getTranslateZ();
            };
        };
    }

    /**
     * True only on an additive controller whose dual-wield suppression query is positive, and only
     * for bones named exactly leftarm or rightarm; other bones and non-additive controllers are
     * never suppressed.
     */
    private static boolean shouldSuppressDualWieldWalkingArmTransforms(ControllerState controllerState, BoneSnapshot boneSnapshot) {
        if (controllerState.queryValues().getDouble(BlendingAnimationController.getDualWieldArmSuppressionQuery()) <= 0d
            || !controllerState.additive()) {
            return false;
        }

        String boneName = boneSnapshot.getBone().name();
        return "leftarm".equals(boneName) || "rightarm".equals(boneName);
    }

    /**
     * Callers have already required an additive controller, so the branch depends on the
     * perspective only. In first person the arm gets identity values (scale 1, rotation and
     * translation 0); otherwise it gets scale 1, translation 0 and the bone's base rotation on
     * that axis.
     */
    private static float getSuppressedArmTransformValue(ControllerState controllerState, BoneSnapshot boneSnapshot, AnimationPoint.Transform transform, AnimationPoint.Axis axis) {
        if (isFirstPersonAdditiveArm(controllerState, boneSnapshot, controllerState.additive())) {
            return switch (transform) {
                case SCALE -> 1f;
                case ROTATION, TRANSLATION -> 0f;
            };
        }

        return switch (transform) {
            case SCALE -> 1f;
            case ROTATION -> switch (axis) {
                case X -> boneSnapshot.getBone().baseRotX();
                case Y -> boneSnapshot.getBone().baseRotY();
                case Z -> boneSnapshot.getBone().baseRotZ();
            };
            case TRANSLATION -> 0f;
        };
    }

    /**
     * Identity pose for one channel: scale 1, and rotation and translation 0, the same on every
     * axis.
     */
    private static float getNeutralFirstPersonArmTransitionValue(AnimationPoint.Transform transform) {
        return switch (transform) {
            case SCALE -> 1f;
            case ROTATION, TRANSLATION -> 0f;
        };
    }

    private static boolean shouldUseNeutralFirstPersonArmFallback(ControllerState controllerState, BoneSnapshot boneSnapshot) {
        return isFirstPersonAdditiveArm(controllerState, boneSnapshot, controllerState.additive());
    }

    /**
     * Requires the additive flag, a first-person right-hand or left-hand item perspective in the
     * render state, and a bone named exactly leftarm or rightarm, compared case-sensitively.
     */
    private static boolean isFirstPersonAdditiveArm(ControllerState controllerState, BoneSnapshot boneSnapshot, boolean additive) {
        if (!additive) {
            return false;
        }

        // Any other perspective, or none stored in the render data, fails the check below.
        ItemDisplayContext perspective = controllerState.renderState().getGeckolibData(DataTickets.ITEM_RENDER_PERSPECTIVE);
        if (perspective != ItemDisplayContext.FIRST_PERSON_RIGHT_HAND && perspective != ItemDisplayContext.FIRST_PERSON_LEFT_HAND) {
            return false;
        }

        String boneName = boneSnapshot.getBone().name();
        return "leftarm".equals(boneName) || "rightarm".equals(boneName);
    }
}
