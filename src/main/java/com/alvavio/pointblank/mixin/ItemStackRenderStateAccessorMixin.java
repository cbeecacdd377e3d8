package com.alvavio.pointblank.mixin;

import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.world.item.ItemDisplayContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Read-only access to ItemStackRenderState state. Only the first activeLayerCount entries of the layers array
 * are read as active.
 */
@Mixin(ItemStackRenderState.class)
public interface ItemStackRenderStateAccessorMixin {
	@Accessor("activeLayerCount")
	int pointblank$getActiveLayerCount();

	@Accessor("layers")
	ItemStackRenderState.LayerRenderState[] pointblank$getLayers();

	@Accessor("displayContext")
	ItemDisplayContext pointblank$getDisplayContext();
}
