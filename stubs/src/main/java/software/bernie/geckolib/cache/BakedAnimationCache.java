// Stand-in for GeckoLib 5's cache of baked animation files, keyed as GeckoLibResources strips them.
package software.bernie.geckolib.cache;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

import software.bernie.geckolib.cache.animation.Animation;
import software.bernie.geckolib.loading.object.BakedAnimations;

public class BakedAnimationCache {
    private final Map<Identifier, BakedAnimations> cache = new HashMap<>();

    /** Filled when resources load. */
    public Map<Identifier, BakedAnimations> cache() {
        return cache;
    }

    /** The animation of that name in the file, else in the first fallback file that has it; null when none has. */
    public Animation getAnimation(Identifier animationFile, Identifier[] fallbackFiles, String animationName) {
        for (int i = -1; i < fallbackFiles.length; i++) {
            BakedAnimations animations = cache.get(i < 0 ? animationFile : fallbackFiles[i]);
            Animation animation = animations != null ? animations.getAnimation(animationName) : null;
            if (animation != null) {
                return animation;
            }
        }
        return null;
    }
}
