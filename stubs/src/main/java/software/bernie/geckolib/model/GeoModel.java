// Stand-in for GeckoLib 5's model of an animatable: where its controllers find their animations.
package software.bernie.geckolib.model;

import org.jspecify.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.animation.Animation;

public abstract class GeoModel<T extends GeoAnimatable> {
    /** The animatable's animation of that name, or null. */
    public abstract @Nullable Animation getAnimation(T animatable, String name);
}
