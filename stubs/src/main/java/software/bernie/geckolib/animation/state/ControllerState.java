// Stand-in for GeckoLib 5's state of one controller in a render pass: the point it is at, the transition it runs and the Molang query values.
package software.bernie.geckolib.animation.state;

import it.unimi.dsi.fastutil.objects.Reference2DoubleMap;

import org.jspecify.annotations.Nullable;

import software.bernie.geckolib.animation.object.EasingType;
import software.bernie.geckolib.loading.math.value.Variable;
import software.bernie.geckolib.renderer.base.GeoRenderState;

/** A transition time of -1 with a null from-point means no transition runs. */
public record ControllerState(AnimationPoint animationPoint, @Nullable AnimationPoint transitionFromPoint,
        double transitionTime, int transitionTicks, boolean additive, @Nullable EasingType easingOverride,
        GeoRenderState renderState, Reference2DoubleMap<Variable> queryValues) {
    public double getQueryValue(Variable variable) {
        return queryValues.getDouble(variable);
    }
}
