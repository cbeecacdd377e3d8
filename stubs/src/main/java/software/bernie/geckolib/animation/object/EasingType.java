// Stand-in for GeckoLib 5's keyframe easing, looked up by name.
package software.bernie.geckolib.animation.object;

import java.util.Locale;

import software.bernie.geckolib.animation.state.ControllerState;
import software.bernie.geckolib.animation.state.EasingState;

public enum EasingType {
    /**
     * Only LINEAR here; GeckoLib defines many more easings.
     */
    LINEAR;

    /** The easing of that exact name; LINEAR for an unknown one. */
    public static EasingType fromString(String name) {
        for (EasingType type : values()) {
            if (type.name().toLowerCase(Locale.ROOT).equals(name)) {
                return type;
            }
        }
        return LINEAR;
    }

    /** The value between the state's start and end values at its lerp value, eased by its type. */
    public static double lerpWithOverride(EasingState state, ControllerState controllerState) {
        return state.startValue() + (state.endValue() - state.startValue()) * state.lerpValue();
    }
}
