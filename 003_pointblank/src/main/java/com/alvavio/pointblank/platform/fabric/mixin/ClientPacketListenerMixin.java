package com.alvavio.pointblank.platform.fabric.mixin;

import net.minecraft.class_634;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Declares no members or injections, so class_634 is unchanged.
 */
@Mixin(class_634.class)
public abstract class ClientPacketListenerMixin {
}
