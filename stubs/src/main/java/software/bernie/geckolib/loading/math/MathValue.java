// Stand-in for GeckoLib 5's Molang value, computed against a controller's state.
package software.bernie.geckolib.loading.math;

import software.bernie.geckolib.animation.state.ControllerState;

@FunctionalInterface
public interface MathValue {
    double get(ControllerState state);
}
