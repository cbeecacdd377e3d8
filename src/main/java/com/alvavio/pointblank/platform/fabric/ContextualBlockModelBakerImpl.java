/*
 * Reads and bakes an item model whose geometry changes with the display context. Loader.read
 * parses a JSON object into a ContextualBlockModelBakerImpl that holds unbaked models. bake then
 * turns the base model and each per-context model into baked models and wraps them in a Baked
 * record. That record answers every BakedModel query from the base model alone.
 */
package com.alvavio.pointblank.platform.fabric;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.BlockModel;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.Material;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ModelState;
import net.minecraft.core.Direction;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The geometry of the forge:separate_transforms loader: a base model and, for some display
 * contexts, the model shown there instead.
 */
public class ContextualBlockModelBakerImpl implements ContextualBlockModelBaker {
    private final BlockModel baseModel;
    /**
     * Only display contexts whose name appears in the JSON's perspectives object have an entry
     * here; a context that is not listed has no key at all, not a null value.
     */
    private final Map<ItemDisplayContext, BlockModel> perspectives;

    /**
     * Instances come only from Loader.read.
     */
    private ContextualBlockModelBakerImpl(BlockModel baseModel, Map<ItemDisplayContext, BlockModel> perspectives) {
        this.baseModel = baseModel;
        this.perspectives = perspectives;
    }

    @Override
    public BakedModel bake(BlockModelBakingContext context, ModelBaker baker,
            Function<Material, TextureAtlasSprite> spriteGetter, ModelState modelTransform) {
        Map<ItemDisplayContext, BakedModel> bakedPerspectives = new EnumMap<>(ItemDisplayContext.class);
        // Each per-context model is baked with the same baker, sprite getter and model transform
        // as the base model, so it is rotated and textured by the same rules. An empty map bakes
        // nothing here, and the EnumMap keeps the entries in display-context order.
        perspectives.forEach((displayContext, model) ->
                bakedPerspectives.put(displayContext, model.bake(baker, spriteGetter, modelTransform)));
        return new Baked(baseModel.bake(baker, spriteGetter, modelTransform), bakedPerspectives);
    }

    /**
     * The baked base model, and the baked model of each display context that has its own.
     */
    public record Baked(BakedModel base, Map<ItemDisplayContext, BakedModel> perspectives) implements BakedModel {
        /**
         * Quads, lighting flags, particle icon, transforms and overrides in this record all come
         * from base; the per-context models can be reached only through perspectives().
         */
        @Override
        public List<BakedQuad> getQuads(BlockState state, Direction direction, RandomSource random) {
            return base.getQuads(state, direction, random);
        }

        @Override
        public boolean useAmbientOcclusion() {
            return base.useAmbientOcclusion();
        }

        @Override
        public boolean isGui3d() {
            return base.isGui3d();
        }

        @Override
        public boolean usesBlockLight() {
            return base.usesBlockLight();
        }

        @Override
        public boolean isCustomRenderer() {
            return base.isCustomRenderer();
        }

        @Override
        public TextureAtlasSprite getParticleIcon() {
            return base.getParticleIcon();
        }

        @Override
        public ItemTransforms getTransforms() {
            return base.getTransforms();
        }

        @Override
        public ItemOverrides getOverrides() {
            return base.getOverrides();
        }
    }

    /**
     * A stateless singleton reader; its private constructor leaves INSTANCE as the only instance.
     */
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
            // Without a perspectives object an empty one is used, so the result holds only the
            // base model.
            JsonObject perspectivesJson = object.has("perspectives") ? GsonHelper.getAsJsonObject(object, "perspectives") : new JsonObject();
            for (ItemDisplayContext displayContext : ItemDisplayContext.values()) {
                // Keys are matched exactly against each context's serialized name, so any key that
                // names no display context is never read.
                JsonElement model = perspectivesJson.get(displayContext.getSerializedName());
                if (model != null) {
                    perspectives.put(displayContext, context.deserialize(model, BlockModel.class));
                }
            }
            return new ContextualBlockModelBakerImpl(base, perspectives);
        }
    }
}
