package com.alvavio.pointblank.platform.fabric;

import java.util.function.Function;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.Material;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ModelState;
import net.minecraft.client.resources.model.UnbakedModel;
import net.minecraft.resources.Identifier;

/**
 * Custom geometry that the deserializer attaches to a model's baking context. BakingModelHelper
 * calls it only when it is non-null.
 */
public interface ContextualBlockModelBaker {

    /**
     * Bakes the model described by the given context.
     *
     * @param context description of model state
     * @param spriteGetter convert material to sprite with texture atlas
     * @param modelTransform model state used for baking
     * @return the baked model
     */
    BakedModel bake(BlockModelBakingContext context, ModelBaker baker, Function<Material, TextureAtlasSprite> spriteGetter, ModelState modelTransform);

    /**
     * Resolves parent models; does nothing by default.
     *
     * @param unbakedModelGetter resolver of unbaked models
     * @param context bakery context with geometry in-place replacement
     */
    default void resolveParents(Function<Identifier, UnbakedModel> unbakedModelGetter, BlockModelBakingContext context) {}

}
