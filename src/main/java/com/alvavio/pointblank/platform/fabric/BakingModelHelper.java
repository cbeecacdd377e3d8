/*
 * Looks up the custom baking data attached to a BlockModel through BlockModelExt. If that data
 * carries a ContextualBlockModelBaker, baking is delegated to it and the result is returned.
 * Otherwise the result is null, so the caller can fall back to normal baking. Both methods follow
 * this same path.
 */
package com.alvavio.pointblank.platform.fabric;

import java.util.function.Function;

import net.minecraft.client.renderer.block.model.BlockModel;
import net.minecraft.client.renderer.block.model.ItemModelGenerator;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.Material;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ModelState;

/**
 * Checks whether a block model carries custom baking data (stored via BlockModelExt)
 * and, if so, delegates baking to its ContextualBlockModelBaker.
 */
public class BakingModelHelper {

    private static final ItemModelGenerator ITEM_MODEL_GENERATOR = new ItemModelGenerator();

    /**
     * Returns a custom baked model if the model has contextual baking data,
     * or null otherwise.
     */
    public static BakedModel bakeModel(
            BlockModel blockModel,
            ModelBaker baker,
            Function<Material, TextureAtlasSprite> spriteGetter,
            ModelState state) {

        BakedModel bakedModel = null;
        // The cast requires the model to implement BlockModelExt, otherwise it throws
        // ClassCastException.
        BlockModelBakingContext customData = ((BlockModelExt) blockModel).getPointBlankCustomData();
        ContextualBlockModelBaker customGeometry = customData.getCustomGeometry();

        // ExtendedBlockModelDeserializer leaves the geometry unset for model JSON without a
        // "loader" key, and that case ends with null here.
        if (customGeometry != null) {
            // The whole context is passed in, so the baker can read the owner model, the ambient
            // occlusion setting and the block light setting.
            bakedModel = customGeometry.bake(customData, baker, spriteGetter, state);
        }

        return bakedModel;
    }

    public static BakedModel bakeModel2(
            BlockModel blockModel,
            ModelBaker modelBaker,
            Function<Material, TextureAtlasSprite> spriteGetter,
            ModelState modelState,
            boolean guiLight3d) {
        BakedModel bakedModel = null;

        // This is the same lookup as in bakeModel, so a model without custom geometry also yields
        // null here.
        BlockModelBakingContext customData = ((BlockModelExt) blockModel).getPointBlankCustomData();
        ContextualBlockModelBaker customGeometry = customData.getCustomGeometry();

        if (customGeometry != null) {
            bakedModel = customGeometry.bake(customData, modelBaker, spriteGetter, modelState);
        }

        return bakedModel;
    }

}
