// Stand-in for GeckoLib 5's animation manager of one animatable instance.
package software.bernie.geckolib.animatable.manager;

import java.util.List;


import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationController;

public class AnimatableManager<T extends GeoAnimatable> {
    /** The controllers an animatable registers. */
    public record ControllerRegistrar(List<AnimationController<? extends GeoAnimatable>> controllers) {
    }
}
