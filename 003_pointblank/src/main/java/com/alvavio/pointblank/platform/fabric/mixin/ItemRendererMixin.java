package com.alvavio.pointblank.platform.fabric.mixin;

import net.minecraft.class_918;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Declares no members or injections, so class_918 is unchanged.
 */
@Mixin(class_918.class)
public class ItemRendererMixin {
}
