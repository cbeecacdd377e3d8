/*
 * Gives mixin access to the private properties field of a special item model wrapper, read through
 * getProperties().
 */
package com.alvavio.pointblank.mixin;

import net.minecraft.client.renderer.item.ModelRenderProperties;
import net.minecraft.client.renderer.item.SpecialModelWrapper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(SpecialModelWrapper.class)
public interface SpecialModelWrapperAccessor {

    @Accessor("properties")
    ModelRenderProperties getProperties();
}
