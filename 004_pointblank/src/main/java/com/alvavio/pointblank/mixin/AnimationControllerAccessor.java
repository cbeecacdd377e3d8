/*
 * Reads two fields of GeckoLib's AnimationController through Mixin accessors: the easing override,
 * which may be null, and the transition length in ticks.
 */
package com.alvavio.pointblank.mixin;

import com.geckolib.animation.AnimationController;
import com.geckolib.animation.object.EasingType;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Mixin Accessor for pointblank to hack animation controllers.
 */
@Mixin(AnimationController.class)
public interface AnimationControllerAccessor {
    @Accessor("easingOverride")
    @Nullable EasingType getEasingOverride();

    @Accessor("transitionTicks")
    int getTransitionTicks();
}
