// Stand-in for GeckoLib 5's easing of one value between two keyframe values.
package software.bernie.geckolib.animation.state;

import java.util.List;

import software.bernie.geckolib.animation.object.EasingType;
import software.bernie.geckolib.loading.math.MathValue;

public record EasingState(EasingType easingType, List<MathValue> easingArgs, double lerpValue, double startValue, double endValue) {
}
