/*
 * Gives write access to the isFirstTick field of GeckoLib's AnimatableManager through a Mixin
 * accessor; @Mutable lets the setter write the field even if it is final.
 */
package com.alvavio.pointblank.mixin;

import com.geckolib.animatable.manager.AnimatableManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Mixin Accessor for pointblank to hack animation managers.
 */
@Mixin(AnimatableManager.class)
public interface AnimatableManagerAccessor {
    @Mutable
    @Accessor("isFirstTick")
    void setIsFirstTick(boolean firstTick);
}
