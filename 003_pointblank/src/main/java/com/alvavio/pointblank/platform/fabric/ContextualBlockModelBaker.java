package com.alvavio.pointblank.platform.fabric;

import java.util.function.Function;

import net.minecraft.class_1058;
import net.minecraft.class_1087;
import net.minecraft.class_1100;
import net.minecraft.class_2960;
import net.minecraft.class_3665;
import net.minecraft.class_4730;
import net.minecraft.class_7775;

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
    class_1087 bake(BlockModelBakingContext context, class_7775 baker, Function<class_4730, class_1058> spriteGetter, class_3665 modelTransform);

    /**
     * Resolves parent models; does nothing by default.
     *
     * @param unbakedModelGetter resolver of unbaked models
     * @param context bakery context with geometry in-place replacement
     */
    default void resolveParents(Function<class_2960, class_1100> unbakedModelGetter, BlockModelBakingContext context) {}

}
