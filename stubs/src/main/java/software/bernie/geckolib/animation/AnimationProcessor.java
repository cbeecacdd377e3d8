// Stand-in for GeckoLib 5's sampling of controller states into bone snapshots.
package software.bernie.geckolib.animation;

import org.jspecify.annotations.Nullable;

import software.bernie.geckolib.animation.object.EasingType;
import software.bernie.geckolib.animation.state.AnimationPoint;
import software.bernie.geckolib.animation.state.BoneSnapshot;
import software.bernie.geckolib.animation.state.ControllerState;
import software.bernie.geckolib.animation.state.EasingState;
import software.bernie.geckolib.cache.animation.Keyframe;

public final class AnimationProcessor {
    private AnimationProcessor() {
    }

    /**
     * The value of one transform axis of a bone at the point: eased from the end value of the last
     * keyframe reached toward the next one over that keyframe's length; the transform's default
     * before the first keyframe.
     */
    public static float findAnimationPointValue(BoneSnapshot boneSnapshot, ControllerState controllerState,
            AnimationPoint animation, @Nullable AnimationPoint prevAnimation, int boneIndex,
            AnimationPoint.Transform transform, AnimationPoint.Axis axis, @Nullable EasingType easingOverride) {
        Keyframe from = animation.getCurrentKeyframe(boneIndex, transform, axis);
        if (from == null) {
            return transform.defaultValue;
        }
        Keyframe to = animation.getNextKeyframe(boneIndex, transform, axis);
        if (to == null) {
            return (float) from.endValue().get(controllerState);
        }
        double reachedAt = 0;
        for (Keyframe keyframe : animation.animation().boneAnimations()[boneIndex].keyframes(transform, axis)) {
            reachedAt += keyframe.length();
            if (keyframe == from) {
                break;
            }
        }
        EasingState easing = new EasingState(easingOverride != null ? easingOverride : to.easingType(), to.easingArgs(),
                (animation.animTime() - reachedAt) / to.length(), from.endValue().get(controllerState), to.endValue().get(controllerState));
        return (float) EasingType.lerpWithOverride(easing, controllerState);
    }

    /** Sets the snapshot's rotation to the bone's sampled rotation. */
    public static void setSnapshotRotation(BoneSnapshot snapshot, int boneIndex, ControllerState controllerState,
            boolean additive, AnimationPoint animation, @Nullable AnimationPoint prevAnimation, @Nullable EasingType easingOverride) {
        snapshot.setRotation(
                findAnimationPointValue(snapshot, controllerState, animation, prevAnimation, boneIndex, AnimationPoint.Transform.ROTATION, AnimationPoint.Axis.X, easingOverride),
                findAnimationPointValue(snapshot, controllerState, animation, prevAnimation, boneIndex, AnimationPoint.Transform.ROTATION, AnimationPoint.Axis.Y, easingOverride),
                findAnimationPointValue(snapshot, controllerState, animation, prevAnimation, boneIndex, AnimationPoint.Transform.ROTATION, AnimationPoint.Axis.Z, easingOverride));
    }
}
