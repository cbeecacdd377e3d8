/*
 * Mixin accessor that lets other code overwrite GeckoLib's AnimatableManager first-tick flag;
 * @Mutable lets the setter assign a final field.
 */
package com.alvavio.pointblank.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

import software.bernie.geckolib.animatable.manager.AnimatableManager;

@Mixin(AnimatableManager.class)
public interface AnimatableManagerAccessor {

    @Accessor(value = "isFirstTick")
    @Mutable
    void setIsFirstTick(boolean isFirstTick);
	
}
