// Stand-in for GeckoLib 5's baked animation of one bone: its keyframes per transform and axis, each in time order.
package software.bernie.geckolib.cache.animation;

import software.bernie.geckolib.animation.state.AnimationPoint;

public record BoneAnimation(String boneName, Keyframe[][][] keyframes) {
    public Keyframe[] keyframes(AnimationPoint.Transform transform, AnimationPoint.Axis axis) {
        return keyframes[transform.ordinal()][axis.ordinal()];
    }
}
