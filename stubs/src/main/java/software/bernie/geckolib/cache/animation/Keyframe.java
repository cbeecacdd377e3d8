// Stand-in for GeckoLib 5's baked keyframe: over its length a value goes from its start to its end value.
package software.bernie.geckolib.cache.animation;

import java.util.List;

import software.bernie.geckolib.animation.object.EasingType;
import software.bernie.geckolib.loading.math.MathValue;

public record Keyframe(double length, MathValue startValue, MathValue endValue, EasingType easingType, List<MathValue> easingArgs) {
}
