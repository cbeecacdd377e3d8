package com.alvavio.pointblank.platform.fabric;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.renderer.block.model.BlockModel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.Material;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ModelState;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.item.ItemDisplayContext;

/**
 * The geometry of the forge:separate_transforms loader: a base model and, for some display
 * contexts, the model shown there instead.
 */
public class ContextualBlockModelBakerImpl implements ContextualBlockModelBaker {
    private final BlockModel baseModel;
    private final Map<ItemDisplayContext, BlockModel> perspectives;

    private ContextualBlockModelBakerImpl(BlockModel baseModel, Map<ItemDisplayContext, BlockModel> perspectives) {
        this.baseModel = baseModel;
        this.perspectives = perspectives;
    }

    @Override
    public BakedModel bake(BlockModelBakingContext context, ModelBaker baker,
            Function<Material, TextureAtlasSprite> spriteGetter, ModelState modelTransform) {
        Map<ItemDisplayContext, BakedModel> bakedPerspectives = new EnumMap<>(ItemDisplayContext.class);
        perspectives.forEach((displayContext, model) ->
                bakedPerspectives.put(displayContext, model.bake(baker, spriteGetter, modelTransform)));
        return new Baked(baseModel.bake(baker, spriteGetter, modelTransform), bakedPerspectives);
    }

    /**
     * The baked base model, and the baked model of each display context that has its own.
     */
    public record Baked(BakedModel base, Map<ItemDisplayContext, BakedModel> perspectives) implements BakedModel {
    }

    public static final class Loader {
        public static final Loader INSTANCE = new Loader();

        private Loader() {
        }

        /**
         * Reads the "base" model and the "perspectives" object, keyed by display context names
         * such as "gui" or "firstperson_righthand".
         */
        public ContextualBlockModelBaker read(JsonObject object, JsonDeserializationContext context) {
            BlockModel base = context.deserialize(GsonHelper.getAsJsonObject(object, "base"), BlockModel.class);
            Map<ItemDisplayContext, BlockModel> perspectives = new EnumMap<>(ItemDisplayContext.class);
            JsonObject perspectivesJson = object.has("perspectives") ? GsonHelper.getAsJsonObject(object, "perspectives") : new JsonObject();
            for (ItemDisplayContext displayContext : ItemDisplayContext.values()) {
                JsonElement model = perspectivesJson.get(displayContext.getSerializedName());
                if (model != null) {
                    perspectives.put(displayContext, context.deserialize(model, BlockModel.class));
                }
            }
            return new ContextualBlockModelBakerImpl(base, perspectives);
        }
    }
}
