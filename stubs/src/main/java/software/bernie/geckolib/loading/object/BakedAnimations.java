// Stand-in for GeckoLib 5's animations baked from one animation file, by name.
package software.bernie.geckolib.loading.object;

import java.util.Map;

import software.bernie.geckolib.cache.animation.Animation;

public record BakedAnimations(Map<String, Animation> animations) {
    /** Null when the file has no animation of that name. */
    public Animation getAnimation(String name) {
        return animations.get(name);
    }
}
