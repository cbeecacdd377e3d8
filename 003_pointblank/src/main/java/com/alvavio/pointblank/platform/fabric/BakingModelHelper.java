package com.alvavio.pointblank.platform.fabric;

import java.util.function.Function;

import net.minecraft.class_1058;
import net.minecraft.class_1087;
import net.minecraft.class_3665;
import net.minecraft.class_4730;
import net.minecraft.class_7775;
import net.minecraft.class_793;
import net.minecraft.class_801;

/**
 * Checks whether a block model carries custom baking data (stored via BlockModelExt)
 * and, if so, delegates baking to its ContextualBlockModelBaker.
 */
public class BakingModelHelper {

    private static final class_801 ITEM_MODEL_GENERATOR = new class_801();

    /**
     * Returns a custom baked model if the model has contextual baking data,
     * or null otherwise.
     */
    public static class_1087 bakeModel(
            class_793 blockModel,
            class_7775 baker,
            Function<class_4730, class_1058> spriteGetter,
            class_3665 state) {

        // Null means no custom geometry was attached to this model.
        class_1087 bakedModel = null;
        // The model must implement BlockModelExt, or this cast throws. The custom data is used
        // without a null check.
        BlockModelBakingContext customData = ((BlockModelExt) blockModel).getPointBlankCustomData();
        ContextualBlockModelBaker customGeometry = customData.getCustomGeometry();

        if (customGeometry != null) {
            bakedModel = customGeometry.bake(customData, baker, spriteGetter, state);
        }

        return bakedModel;
    }

    /**
     * Same logic as bakeModel. The result depends only on the model's custom geometry.
     */
    public static class_1087 bakeModel2(
            class_793 blockModel,
            class_7775 modelBaker,
            Function<class_4730, class_1058> spriteGetter,
            class_3665 modelState,
            boolean guiLight3d) {
        class_1087 bakedModel = null;

        // Same cast requirement and lack of a null check as in bakeModel.
        BlockModelBakingContext customData = ((BlockModelExt) blockModel).getPointBlankCustomData();
        ContextualBlockModelBaker customGeometry = customData.getCustomGeometry();

        if (customGeometry != null) {
            bakedModel = customGeometry.bake(customData, modelBaker, spriteGetter, modelState);
        }

        return bakedModel;
    }

}
