package com.alvavio.pointblank.platform.fabric.mixin;

import net.minecraft.client.renderer.entity.ItemRenderer;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Declares no members or injections, so ItemRenderer is unchanged.
 */
@Mixin(ItemRenderer.class)
public class ItemRendererMixin {
}
