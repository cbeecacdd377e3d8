/*
 * Patches GeckoLib's per-bone animation sampling for additive arm bones and for transitions
 * between animations. Both head injectors on findAnimationPointValue first check the dual-wield
 * arm suppression query; when it applies, they return fixed neutral or base-pose values for the
 * leftarm and rightarm bones. The first injector handles non-transition frames whose next keyframe
 * has no length. The second injector, enabled by a query value, builds its own eased blend from
 * the previous animation's sampled value to the target animation's sampled value. The rotation
 * injector adds sampled arm rotations onto the snapshot's existing rotation instead of letting the
 * original method set them.
 */
package com.alvavio.pointblank.mixin;

import com.alvavio.pointblank.client.controller.BlendingAnimationController;

import net.minecraft.class_3532;
import net.minecraft.class_811;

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
    @Inject(method = "findAnimationPointValue", at = @At("HEAD"), cancellable = true)
    private static void pointblank$fixSingleKeyframeNaN(BoneSnapshot boneSnapshot, ControllerState controllerState,
            AnimationPoint animation, @Nullable AnimationPoint prevAnimation, int boneIndex,
            AnimationPoint.Transform transform, AnimationPoint.Axis axis,
            @Nullable EasingType easingOverride, CallbackInfoReturnable<Float> cir) {
        if (shouldSuppressDualWieldWalkingArmTransforms(controllerState, boneSnapshot)) {
            cir.setReturnValue(getSuppressedArmTransformValue(controllerState, boneSnapshot, transform, axis));
            return;
        }

        // A non-negative transitionTime means a transition is running, and that case is left to
        // the other injector or the original code.
        if (controllerState.transitionTime() >= 0.0D) {
            return;
        }

        Keyframe fromKeyframe = animation.getCurrentKeyframe(boneIndex, transform, axis);
        if (fromKeyframe == null) {
            return;
        }

        Keyframe toKeyframe = animation.getNextKeyframe(boneIndex, transform, axis);
        if (toKeyframe == null) {
            return;
        }

        // When the next keyframe has zero or negative length, this returns the current keyframe's
        // end value rather than letting the original method interpolate across that span.
        if (toKeyframe.length() <= 0.0D) {
            cir.setReturnValue((float) fromKeyframe.endValue().get(controllerState));
        }
    }

    @Inject(method = "findAnimationPointValue", at = @At("HEAD"), cancellable = true)
    private static void pointblank$sampleCarryoverTransitionTarget(BoneSnapshot boneSnapshot,
            ControllerState controllerState, AnimationPoint animation, @Nullable AnimationPoint prevAnimation,
            int boneIndex, AnimationPoint.Transform transform, AnimationPoint.Axis axis,
            @Nullable EasingType easingOverride, CallbackInfoReturnable<Float> cir) {
        if (shouldSuppressDualWieldWalkingArmTransforms(controllerState, boneSnapshot)) {
            cir.setReturnValue(getSuppressedArmTransformValue(controllerState, boneSnapshot, transform, axis));
            return;
        }

        // This path is off unless the controller's query values set the legacy transition-target
        // sampling flag to a positive number.
        if (controllerState.queryValues().getDouble(BlendingAnimationController.getLegacyTransitionTargetSamplingQuery()) <= 0.0D) {
            return;
        }

        if (controllerState.transitionTime() < 0.0D) {
            return;
        }

        // Computed before any sampling because it picks the start value both when there is no next
        // keyframe and when there is no previous animation.
        boolean useNeutralArmFallback = shouldUseNeutralFirstPersonArmFallback(controllerState, boneSnapshot);

        Keyframe toKeyframe = animation.getNextKeyframe(boneIndex, transform, axis);
        if (toKeyframe == null) {
            // With nothing to transition toward, the bone resolves straight to its neutral or
            // default value and the transition is skipped.
            cir.setReturnValue(useNeutralArmFallback ? getNeutralFirstPersonArmTransitionValue(transform) : transform.defaultValue);
            return;
        }

        // The copy has transitionTime -1 and no previous point. The recursive call below therefore
        // sees a non-transition state and returns early from this injector, which stops the
        // recursion and samples the target animation as if already playing.
        ControllerState sampledTargetState = new ControllerState(
                controllerState.animationPoint(),
                null,
                -1.0D,
                0,
                controllerState.additive(),
                controllerState.easingOverride(),
                controllerState.renderState(),
                controllerState.queryValues());

        double to = AnimationProcessor.findAnimationPointValue(
                boneSnapshot,
                sampledTargetState,
                animation,
                null,
                boneIndex,
                transform,
                axis,
                easingOverride);

        // For additive bones that are not first-person arms, the start value is the snapshot's
        // current component. Otherwise it is the neutral arm value or the transform default, and
        // it is replaced below when the previous animation animates this bone.
        double from = useNeutralArmFallback
                ? getNeutralFirstPersonArmTransitionValue(transform)
                : getTransitionFallbackStartValue(boneSnapshot, transform, axis, controllerState.additive());
        if (prevAnimation != null) {
            // A negative index means the previous animation has no track for this bone, so the
            // fallback start value is kept.
            int prevBoneIndex = prevAnimation.findBoneIndex(boneSnapshot.getBone());
            if (prevBoneIndex >= 0) {
                ControllerState sampledPreviousState = new ControllerState(
                        controllerState.animationPoint(),
                        null,
                        -1.0D,
                        0,
                        controllerState.additive(),
                        controllerState.easingOverride(),
                        controllerState.renderState(),
                        controllerState.queryValues());

                // Rotations are wrapped so the blend starts from an equivalent angle within one
                // turn rather than from an accumulated multi-turn value.
                from = wrapRotation(
                        AnimationProcessor.findAnimationPointValue(
                                boneSnapshot,
                                sampledPreviousState,
                                prevAnimation,
                                null,
                                prevBoneIndex,
                                transform,
                                axis,
                                prevAnimation.easingOverride()),
                        transform);
            }
        }

        // The transition progress is capped at 1. For example, transitionTime 5 over 10 ticks
        // gives 0.5, and 15 over 10 ticks gives 1.0, which holds the target value.
        double delta = Math.min(1.0, controllerState.transitionTime() / (float) controllerState.transitionTicks());
        // An explicit easing override takes precedence over the target keyframe's easing type, but
        // the easing arguments always come from the target keyframe.
        EasingState easingState = new EasingState(
                easingOverride != null ? easingOverride : toKeyframe.easingType(),
                toKeyframe.easingArgs(),
                delta,
                from,
                to);

        cir.setReturnValue((float) EasingType.lerpWithOverride(easingState, controllerState));
    }

    @Inject(method = "setSnapshotRotation", at = @At("HEAD"), cancellable = true)
    private static void pointblank$composeFirstPersonAdditiveArmRotation(BoneSnapshot snapshot, int boneIndex,
            ControllerState controllerState, boolean additive, AnimationPoint animation,
            @Nullable AnimationPoint prevAnimation, @Nullable EasingType easingOverride, CallbackInfo ci) {
        // Only additive leftarm and rightarm bones in the two perspectives accepted by
        // isFirstPersonAdditiveArm are handled here; every other bone falls through to the
        // original method.
        if (!isFirstPersonAdditiveArm(controllerState, snapshot, additive)) {
            return;
        }

        // These calls re-enter the findAnimationPointValue injectors, so suppression and
        // transition sampling also apply to the composed rotation.
        float xRot = AnimationProcessor.findAnimationPointValue(snapshot, controllerState, animation, prevAnimation, boneIndex, AnimationPoint.Transform.ROTATION, AnimationPoint.Axis.X, easingOverride);
        float yRot = AnimationProcessor.findAnimationPointValue(snapshot, controllerState, animation, prevAnimation, boneIndex, AnimationPoint.Transform.ROTATION, AnimationPoint.Axis.Y, easingOverride);
        float zRot = AnimationProcessor.findAnimationPointValue(snapshot, controllerState, animation, prevAnimation, boneIndex, AnimationPoint.Transform.ROTATION, AnimationPoint.Axis.Z, easingOverride);

        // The sampled rotation is added to the rotation already on the snapshot, and cancelling
        // prevents the original method from overwriting the sum.
        snapshot.setRotation(
            xRot + snapshot.getRotX(),
            yRot + snapshot.getRotY(),
            zRot + snapshot.getRotZ());
        ci.cancel();
    }

    private static double wrapRotation(double value, AnimationPoint.Transform transform) {
        if (transform != AnimationPoint.Transform.ROTATION) {
            return value;
        }

        // radians -> wrapped degrees -> radians
        return class_3532.method_15338(value * 57.2957763671875) * 0.01745329238474369;
    }

    private static double getTransitionFallbackStartValue(BoneSnapshot boneSnapshot, AnimationPoint.Transform transform, AnimationPoint.Axis axis, boolean additive) {
        // Non-additive bones start a transition from the transform's default value. Additive bones
        // start from whatever the snapshot currently holds on the requested axis.
        if (!additive) {
            return transform.defaultValue;
        }

        return switch (transform) {
            case TRANSLATION -> switch (axis) {
                case X -> boneSnapshot.getTranslateX();
                case Y -> boneSnapshot.getTranslateY();
                case Z -> boneSnapshot.getTranslateZ();
            };
            case ROTATION -> switch (axis) {
                case X -> boneSnapshot.getRotX();
                case Y -> boneSnapshot.getRotY();
                case Z -> boneSnapshot.getRotZ();
            };
            case SCALE -> switch (axis) {
                case X -> boneSnapshot.getScaleX();
                case Y -> boneSnapshot.getScaleY();
                case Z -> boneSnapshot.getScaleZ();
            };
        };
    }

    /**
     * Suppression requires all three conditions: a positive dual-wield arm suppression query, an
     * additive controller, and a bone named exactly leftarm or rightarm.
     */
    private static boolean shouldSuppressDualWieldWalkingArmTransforms(ControllerState controllerState,
            BoneSnapshot boneSnapshot) {
        if (controllerState.queryValues()
                .getDouble(BlendingAnimationController.getDualWieldArmSuppressionQuery()) <= 0.0D) {
            return false;
        }

        if (!controllerState.additive()) {
            return false;
        }

        String boneName = boneSnapshot.getBone().name();
        return "leftarm".equals(boneName) || "rightarm".equals(boneName);
    }

    private static float getSuppressedArmTransformValue(ControllerState controllerState,
            BoneSnapshot boneSnapshot,
            AnimationPoint.Transform transform,
            AnimationPoint.Axis axis) {
        // In the qualifying perspectives, suppressed arms contribute an identity offset: zero
        // translation and rotation, and unit scale.
        if (isFirstPersonAdditiveArm(controllerState, boneSnapshot, controllerState.additive())) {
            return switch (transform) {
                case TRANSLATION, ROTATION -> 0.0F;
                case SCALE -> 1.0F;
            };
        }

        // In any other perspective, rotation falls back to the bone's base rotation on the
        // requested axis, while translation is zero and scale is one.
        return switch (transform) {
            case TRANSLATION -> 0.0F;
            case ROTATION -> switch (axis) {
                case X -> boneSnapshot.getBone().baseRotX();
                case Y -> boneSnapshot.getBone().baseRotY();
                case Z -> boneSnapshot.getBone().baseRotZ();
            };
            case SCALE -> 1.0F;
        };
    }

    private static float getNeutralFirstPersonArmTransitionValue(AnimationPoint.Transform transform) {
        return switch (transform) {
            case TRANSLATION, ROTATION -> 0.0F;
            case SCALE -> 1.0F;
        };
    }

    private static boolean shouldUseNeutralFirstPersonArmFallback(ControllerState controllerState, BoneSnapshot boneSnapshot) {
        return isFirstPersonAdditiveArm(controllerState, boneSnapshot, controllerState.additive());
    }

    private static boolean isFirstPersonAdditiveArm(ControllerState controllerState, BoneSnapshot boneSnapshot, boolean additive) {
        if (!additive) {
            return false;
        }

        class_811 perspective = controllerState.renderState().getGeckolibData(DataTickets.ITEM_RENDER_PERSPECTIVE);
        // A null perspective matches neither constant, so it is treated as not qualifying.
        if (perspective != class_811.field_4322 && perspective != class_811.field_4321) {
            return false;
        }

        String boneName = boneSnapshot.getBone().name();
        return "leftarm".equals(boneName) || "rightarm".equals(boneName);
    }
}
