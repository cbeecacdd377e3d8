// Stand-in for GeckoLib 5's point in one animation: the animation and the time into it, in seconds.
package software.bernie.geckolib.animation.state;

import org.jspecify.annotations.Nullable;

import software.bernie.geckolib.animation.object.EasingType;
import software.bernie.geckolib.cache.animation.Animation;
import software.bernie.geckolib.cache.animation.Keyframe;
import software.bernie.geckolib.cache.model.GeoBone;

public record AnimationPoint(Animation animation, double animTime, @Nullable EasingType easingOverride) {
    public enum Transform {
        SCALE(1),
        ROTATION(0),
        TRANSLATION(0);

        public final float defaultValue;

        Transform(float defaultValue) {
            this.defaultValue = defaultValue;
        }
    }

    public enum Axis {
        X,
        Y,
        Z
    }

    /** The index of the animation's bone animation for that bone, or -1. */
    public int findBoneIndex(GeoBone bone) {
        for (int i = 0; i < animation.boneAnimations().length; i++) {
            if (animation.boneAnimations()[i].boneName().equals(bone.name())) {
                return i;
            }
        }
        return -1;
    }

    /** The last keyframe the point has reached on that axis, or null before the first. */
    public @Nullable Keyframe getCurrentKeyframe(int boneIndex, Transform transform, Axis axis) {
        Keyframe[] keyframes = animation.boneAnimations()[boneIndex].keyframes(transform, axis);
        int index = reachedIndex(keyframes);
        return index >= 0 ? keyframes[index] : null;
    }

    /** The keyframe the point moves toward on that axis, or null past the last. */
    public @Nullable Keyframe getNextKeyframe(int boneIndex, Transform transform, Axis axis) {
        Keyframe[] keyframes = animation.boneAnimations()[boneIndex].keyframes(transform, axis);
        int index = reachedIndex(keyframes) + 1;
        return index < keyframes.length ? keyframes[index] : null;
    }

    private int reachedIndex(Keyframe[] keyframes) {
        int reached = -1;
        double time = 0;
        for (int i = 0; i < keyframes.length; i++) {
            time += keyframes[i].length();
            if (time > animTime) {
                break;
            }
            reached = i;
        }
        return reached;
    }
}
