// Stand-in for GeckoLib 5's baked animation: its length in seconds, loop type and bone animations.
package software.bernie.geckolib.cache.animation;

import software.bernie.geckolib.animation.object.LoopType;

public record Animation(String name, double length, LoopType loopType, BoneAnimation[] boneAnimations) {
}
