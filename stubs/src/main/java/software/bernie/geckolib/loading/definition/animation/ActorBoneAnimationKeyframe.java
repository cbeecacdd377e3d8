// Stand-in for GeckoLib 5's keyframe of a bone as an animation file defines it: its length, three axis values and easing name.
package software.bernie.geckolib.loading.definition.animation;

import java.util.List;

import software.bernie.geckolib.animation.object.EasingType;
import software.bernie.geckolib.cache.animation.Keyframe;
import software.bernie.geckolib.loading.math.MathValue;

public record ActorBoneAnimationKeyframe(double length, MathValue x, MathValue y, MathValue z, String easing) {
    /** The keyframe baked for its three axes, each going from the value of the keyframe before it. */
    public Keyframe[] bakeTriplet(MathValue[] previousValues) {
        EasingType easingType = EasingType.fromString(easing);
        MathValue[] values = {x, y, z};
        Keyframe[] keyframes = new Keyframe[3];
        for (int i = 0; i < 3; i++) {
            keyframes[i] = new Keyframe(length, previousValues[i], values[i], easingType, List.of());
        }
        return keyframes;
    }
}
