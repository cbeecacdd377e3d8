// Stand-in for GeckoLib 5's resources: the baked models and the helper that keys resources.
package software.bernie.geckolib.cache;

import net.minecraft.resources.Identifier;

public final class GeckoLibResources {
    private static final BakedModelCache BAKED_MODELS = new BakedModelCache();

    private GeckoLibResources() {
    }

    public static BakedModelCache getBakedModels() {
        return BAKED_MODELS;
    }

    /**
     * The key GeckoLib caches a resource under: its path without the folder it lies in and without
     * its file suffix, e.g. "animations/rifle.animation.json" becomes "rifle".
     */
    public static Identifier stripPrefixAndSuffix(Identifier location) {
        String path = location.getPath();
        path = path.substring(path.indexOf('/') + 1);
        int suffix = path.indexOf('.');
        return Identifier.fromNamespaceAndPath(location.getNamespace(), suffix < 0 ? path : path.substring(0, suffix));
    }
}
