/*
 * Exposes four private fields of an item render layer (special renderer, transform, quad list and
 * foil type) as Mixin-generated getters. Code reads a layer by casting it to this interface.
 */
package com.alvavio.pointblank.mixin;

import java.util.List;

import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.resources.model.cuboid.ItemTransform;
import net.minecraft.client.resources.model.geometry.BakedQuad;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ItemStackRenderState.LayerRenderState.class)
public interface ItemStackRenderStateLayerAccessorMixin {

    @Accessor("specialRenderer")
    SpecialModelRenderer<Object> pointblank$getSpecialRenderer();

    @Accessor("itemTransform")
    ItemTransform pointblank$getTransform();

    /**
     * ItemStackRenderStateMixin logs -1 when this list is null.
     */
    @Accessor("quads")
    List<BakedQuad> pointblank$getQuads();

    @Accessor("foilType")
    ItemStackRenderState.FoilType pointblank$getFoilType();
}
