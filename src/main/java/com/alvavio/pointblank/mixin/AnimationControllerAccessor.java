/*
 * Mixin accessor that reads two AnimationController fields: the optional easing override, which
 * may be null, and the transition length in ticks.
 */
package com.alvavio.pointblank.mixin;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.object.EasingType;

@Mixin(AnimationController.class)
public interface AnimationControllerAccessor {

    @Accessor(value = "easingOverride")
    @Nullable
    EasingType getEasingOverride();

    @Accessor(value = "transitionTicks")
    int getTransitionTicks();
}
