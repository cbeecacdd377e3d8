// Stand-in for GeckoLib 5's item model with its resources at the item's default paths: model item/<path>, texture textures/item/<path>.png.
package software.bernie.geckolib.model;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.animation.Animation;
import software.bernie.geckolib.renderer.base.GeoRenderState;

public class DefaultedItemGeoModel<T extends GeoAnimatable> extends GeoModel<T> {
    private final Identifier modelResource;
    private final Identifier textureResource;

    public DefaultedItemGeoModel(Identifier assetSubpath) {
        this.modelResource = assetSubpath.withPrefix("item/");
        this.textureResource = assetSubpath.withPath("textures/item/" + assetSubpath.getPath() + ".png");
    }

    @Override
    public Identifier getModelResource(GeoRenderState renderState) {
        return modelResource;
    }

    @Override
    public Identifier getTextureResource(GeoRenderState renderState) {
        return textureResource;
    }

    /** No animation files are read here. */
    @Override
    public @Nullable Animation getAnimation(T animatable, String name) {
        return null;
    }
}
