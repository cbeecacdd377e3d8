// Stand-in for GeckoLib 5's model of an animatable: its model and texture resources, its baked model and where its controllers find their animations.
package software.bernie.geckolib.model;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.GeckoLibResources;
import software.bernie.geckolib.cache.animation.Animation;
import software.bernie.geckolib.cache.model.BakedGeoModel;
import software.bernie.geckolib.renderer.base.GeoRenderState;

public abstract class GeoModel<T extends GeoAnimatable> {
    /** The model's id, as the baked models are keyed. */
    public abstract Identifier getModelResource(GeoRenderState renderState);

    public abstract Identifier getTextureResource(GeoRenderState renderState);

    /** The animatable's animation of that name, or null. */
    public abstract @Nullable Animation getAnimation(T animatable, String name);

    /** Fails when no such model exists. */
    public BakedGeoModel getBakedModel(Identifier location) {
        BakedGeoModel model = GeckoLibResources.getBakedModels().getModel(location);
        if (model == null) {
            throw new IllegalArgumentException("Unable to find model " + location);
        }
        return model;
    }
}
