/*
 * Changes how GeckoLib's AnimationProcessor samples bone values, using head injections into
 * findAnimationPointValue and setSnapshotRotation. Both findAnimationPointValue hooks first check
 * whether dual-wield arm suppression applies, and if it does they return a neutral or base value
 * for the arm bone. Outside a transition, the first hook returns a keyframe's end value directly
 * when the following keyframe has no length. The second hook works only during a transition and
 * only when a query value enables it: it eases from the previous animation's value, or a fallback,
 * to the target animation's sampled value. The rotation hook adds sampled rotation onto the
 * snapshot for first-person additive arms and skips the original.
 */
package com.alvavio.pointblank.mixin;

import com.geckolib.animation.AnimationProcessor;
import com.geckolib.animation.object.EasingType;
import com.geckolib.animation.state.AnimationPoint;
import com.geckolib.animation.state.BoneSnapshot;
import com.geckolib.animation.state.ControllerState;
import com.geckolib.animation.state.EasingState;
import com.geckolib.cache.animation.Keyframe;
import com.geckolib.constant.DataTickets;
import com.alvavio.pointblank.client.controller.BlendingAnimationController;

import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = AnimationProcessor.class, remap = false)
public class AnimationProcessorMixin {

    @Inject(method = "findAnimationPointValue", at = @At("HEAD"), cancellable = true)
    private static void pointblank$fixSingleKeyframeNaN(BoneSnapshot boneSnapshot, ControllerState controllerState, AnimationPoint animation, @Nullable AnimationPoint prevAnimation, int boneIndex, AnimationPoint.Transform transform, AnimationPoint.Axis axis, @Nullable EasingType easingOverride, CallbackInfoReturnable<Float> cir) {
        // Suppression comes before everything below, so a suppressed arm bone never reaches
        // keyframe sampling in this hook.
        if (shouldSuppressDualWieldWalkingArmTransforms(controllerState, boneSnapshot)) {
            cir.setReturnValue(getSuppressedArmTransformValue(controllerState, boneSnapshot, transform, axis));
            return;
        }

        // A non-negative transitionTime means a transition is running, and that case is left to
        // the sampling hook or the original method.
        if (controllerState.transitionTime() >= 0) {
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

        // A next keyframe with length 0 or less leaves no span to interpolate over, so the current
        // keyframe's end value is used as it is; with a positive length the original interpolation
        // runs.
        if (toKeyframe.length() <= 0) {
            cir.setReturnValue((float) fromKeyframe.endValue().get(controllerState));
        }
    }

    @Inject(method = "findAnimationPointValue", at = @At("HEAD"), cancellable = true)
    private static void pointblank$sampleCarryoverTransitionTarget(BoneSnapshot boneSnapshot, ControllerState controllerState, AnimationPoint animation, @Nullable AnimationPoint prevAnimation, int boneIndex, AnimationPoint.Transform transform, AnimationPoint.Axis axis, @Nullable EasingType easingOverride, CallbackInfoReturnable<Float> cir) {
        if (shouldSuppressDualWieldWalkingArmTransforms(controllerState, boneSnapshot)) {
            cir.setReturnValue(getSuppressedArmTransformValue(controllerState, boneSnapshot, transform, axis));
            return;
        }

        // Active only while the legacy target-sampling query is above zero and transitionTime is
        // not negative; otherwise the other hook or the original method decides the value.
        if (controllerState.queryValues().getDouble(BlendingAnimationController.getLegacyTransitionTargetSamplingQuery()) <= 0
            || controllerState.transitionTime() < 0) {
            return;
        }

        // First-person additive arms start the blend from identity (rotation and translation 0,
        // scale 1) rather than from the snapshot.
        boolean useNeutralArmFallback = shouldUseNeutralFirstPersonArmFallback(controllerState, boneSnapshot);

        Keyframe toKeyframe = animation.getNextKeyframe(boneIndex, transform, axis);
        // With no next keyframe there is nothing to ease toward, so the neutral or default value
        // is returned at once.
        if (toKeyframe == null) {
            cir.setReturnValue(useNeutralArmFallback
                ? getNeutralFirstPersonArmTransitionValue(transform)
                : transform.defaultValue);
            return;
        }

        // Copies the controller state, putting null, -1 and 0 in its second to fourth components
        // and keeping the rest; the recursive call below re-enters these hooks, and this hook only
        // steps aside there when the copy's transitionTime is negative.
        ControllerState sampledTargetState = new ControllerState(
            controllerState.animationPoint(),
            null,
            -1,
            0,
            controllerState.additive(),
            controllerState.easingOverride(),
            controllerState.renderState(),
            controllerState.queryValues()
        );

        // The previous animation is passed as null, so the result is the target animation's own
        // value at the current point.
        double to = AnimationProcessor.findAnimationPointValue(boneSnapshot, sampledTargetState, animation, null, boneIndex, transform, axis, easingOverride);
        double from = useNeutralArmFallback
            ? getNeutralFirstPersonArmTransitionValue(transform)
            : getTransitionFallbackStartValue(boneSnapshot, transform, axis, controllerState.additive());

        // A previous animation that animates this bone replaces the fallback start value; a bone
        // index below 0 means it has no such bone, and the fallback stays.
        if (prevAnimation != null) {
            int prevBoneIndex = prevAnimation.findBoneIndex(boneSnapshot.getBone());
            if (prevBoneIndex >= 0) {
                ControllerState sampledPreviousState = new ControllerState(
                    controllerState.animationPoint(),
                    null,
                    -1,
                    0,
                    controllerState.additive(),
                    controllerState.easingOverride(),
                    controllerState.renderState(),
                    controllerState.queryValues()
                );

                // The previous value is sampled with the previous animation's own easing override
                // and wrapped if it is a rotation.
                from = wrapRotation(
                    AnimationProcessor.findAnimationPointValue(boneSnapshot, sampledPreviousState, prevAnimation, null, prevBoneIndex, transform, axis, prevAnimation.easingOverride()),
                    transform
                );
            }
        }

        // Progress through the transition, capped at 1. For example, transitionTime 3 over 6
        // transitionTicks gives 0.5, and 9 over 6 gives 1, so the target value holds once the
        // transition has run its length.
        double delta = Math.min(1, controllerState.transitionTime() / (float) controllerState.transitionTicks());
        // The controller's easing override wins over the target keyframe's easing type, and the
        // keyframe's easing arguments are used in both cases.
        EasingState easingState = new EasingState(
            easingOverride != null ? easingOverride : toKeyframe.easingType(),
            toKeyframe.easingArgs(),
            delta,
            from,
            to
        );

        cir.setReturnValue((float) easingState.interpolate(controllerState));
    }

    /**
     * For first-person additive arm bones only, this samples all three rotation axes, adds them to
     * the rotation already on the snapshot, and then cancels so the original does not set the
     * rotation again.
     */
    @Inject(method = "setSnapshotRotation", at = @At("HEAD"), cancellable = true)
    private static void pointblank$composeFirstPersonAdditiveArmRotation(BoneSnapshot snapshot, int boneIndex, ControllerState controllerState, boolean additive, AnimationPoint animation, @Nullable AnimationPoint prevAnimation, @Nullable EasingType easingOverride, CallbackInfo ci) {
        if (!isFirstPersonAdditiveArm(controllerState, snapshot, additive)) {
            return;
        }

        // Each axis goes through findAnimationPointValue, so the hooks above still apply;
        // suppression, for instance, returns 0 here and leaves the snapshot's rotation unchanged.
        float xRot = AnimationProcessor.findAnimationPointValue(snapshot, controllerState, animation, prevAnimation, boneIndex, AnimationPoint.Transform.ROTATION, AnimationPoint.Axis.X, easingOverride);
        float yRot = AnimationProcessor.findAnimationPointValue(snapshot, controllerState, animation, prevAnimation, boneIndex, AnimationPoint.Transform.ROTATION, AnimationPoint.Axis.Y, easingOverride);
        float zRot = AnimationProcessor.findAnimationPointValue(snapshot, controllerState, animation, prevAnimation, boneIndex, AnimationPoint.Transform.ROTATION, AnimationPoint.Axis.Z, easingOverride);

        snapshot.setRotation(xRot + snapshot.getRotX(), yRot + snapshot.getRotY(), zRot + snapshot.getRotZ());
        ci.cancel();
    }

    /**
     * Non-rotation values pass through as they are. A rotation is scaled into degrees for
     * Mth.wrapDegrees and back: 7.0 becomes about 401 degrees, wraps to about 41, and returns as
     * about 0.717.
     */
    private static double wrapRotation(double value, AnimationPoint.Transform transform) {
        if (transform != AnimationPoint.Transform.ROTATION) {
            return value;
        }

        return net.minecraft.util.Mth.wrapDegrees(value * 57.2957763671875F) * 0.01745329238474369F;
    }

    /**
     * Start value when no previous animation can be sampled: the transform's default if not
     * additive, otherwise the snapshot's current value for that transform and axis.
     */
    private static double getTransitionFallbackStartValue(BoneSnapshot boneSnapshot, AnimationPoint.Transform transform, AnimationPoint.Axis axis, boolean additive) {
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
     * True only when the dual-wield suppression query is above zero, the state is additive and the
     * bone is named leftarm or rightarm.
     */
    private static boolean shouldSuppressDualWieldWalkingArmTransforms(ControllerState controllerState, BoneSnapshot boneSnapshot) {
        if (controllerState.queryValues().getDouble(BlendingAnimationController.getDualWieldArmSuppressionQuery()) <= 0) {
            return false;
        }

        if (!controllerState.additive()) {
            return false;
        }

        String boneName = boneSnapshot.getBone().name();
        return "leftarm".equals(boneName) || "rightarm".equals(boneName);
    }

    /**
     * First-person additive arms get identity values; other suppressed arms get scale 1,
     * translation 0 and the bone's base rotation on the requested axis.
     */
    private static float getSuppressedArmTransformValue(ControllerState controllerState, BoneSnapshot boneSnapshot, AnimationPoint.Transform transform, AnimationPoint.Axis axis) {
        if (isFirstPersonAdditiveArm(controllerState, boneSnapshot, controllerState.additive())) {
            return switch (transform) {
                case SCALE -> 1.0F;
                case ROTATION, TRANSLATION -> 0.0F;
            };
        }

        return switch (transform) {
            case SCALE -> 1.0F;
            case ROTATION -> switch (axis) {
                case X -> boneSnapshot.getBone().baseRotX();
                case Y -> boneSnapshot.getBone().baseRotY();
                case Z -> boneSnapshot.getBone().baseRotZ();
            };
            case TRANSLATION -> 0.0F;
        };
    }

    private static float getNeutralFirstPersonArmTransitionValue(AnimationPoint.Transform transform) {
        return switch (transform) {
            case SCALE -> 1.0F;
            case ROTATION, TRANSLATION -> 0.0F;
        };
    }

    private static boolean shouldUseNeutralFirstPersonArmFallback(ControllerState controllerState, BoneSnapshot boneSnapshot) {
        return isFirstPersonAdditiveArm(controllerState, boneSnapshot, controllerState.additive());
    }

    /**
     * The perspective comes from the render state's item render perspective data; any value other
     * than the two first-person hands, including null, gives false.
     */
    private static boolean isFirstPersonAdditiveArm(ControllerState controllerState, BoneSnapshot boneSnapshot, boolean additive) {
        if (!additive) {
            return false;
        }

        ItemDisplayContext perspective = controllerState.renderState().getGeckolibData(DataTickets.ITEM_RENDER_PERSPECTIVE);
        if (perspective != ItemDisplayContext.FIRST_PERSON_RIGHT_HAND && perspective != ItemDisplayContext.FIRST_PERSON_LEFT_HAND) {
            return false;
        }

        String boneName = boneSnapshot.getBone().name();
        return "leftarm".equals(boneName) || "rightarm".equals(boneName);
    }
}
