package com.alvavio.pointblank.mixin;

import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemTransform;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.special.SpecialModelRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Read-only access to one LayerRenderState layer, used to describe layers in debug logs. The special
 * renderer and quad list may be null, and callers check both.
 */
@Mixin(ItemStackRenderState.LayerRenderState.class)
public interface ItemStackRenderStateLayerAccessorMixin {
	@Accessor("specialRenderer")
	SpecialModelRenderer<Object> pointblank$getSpecialRenderer();

	@Accessor("renderType")
	RenderType pointblank$getRenderType();

	@Accessor("itemTransform")
	ItemTransform pointblank$getTransform();

	@Accessor("quads")
	List<BakedQuad> pointblank$getQuads();
}
