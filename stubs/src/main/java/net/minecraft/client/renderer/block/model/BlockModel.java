// Stand-in for Minecraft's block model JSON: its parent, ambient occlusion and GUI light.
package net.minecraft.client.renderer.block.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.Material;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ModelState;
import net.minecraft.client.resources.model.UnbakedModel;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Reads only parent, ambientocclusion and gui_light, while Minecraft's model also reads elements,
 * textures and display; an unset value here stays null and is never looked up in the parent, which
 * Minecraft does.
 */
public class BlockModel implements UnbakedModel {
    static final Gson GSON = new GsonBuilder().registerTypeAdapter(BlockModel.class, new Deserializer()).create();

    private final Identifier parentLocation;
    private final Boolean hasAmbientOcclusion;
    private final GuiLight guiLight;

    public BlockModel(Identifier parentLocation, Boolean hasAmbientOcclusion, GuiLight guiLight) {
        this.parentLocation = parentLocation;
        this.hasAmbientOcclusion = hasAmbientOcclusion;
        this.guiLight = guiLight;
    }

    public static BlockModel fromStream(Reader reader) {
        return GsonHelper.fromJson(GSON, reader, BlockModel.class);
    }

    /** Null when the model does not say. */
    public Boolean ambientOcclusion() {
        return hasAmbientOcclusion;
    }

    /** Null when the model does not say. */
    public GuiLight guiLight() {
        return guiLight;
    }

    /** Nothing is drawn here, so the baked model holds no quads, sprite, transforms or overrides. */
    @Override
    public BakedModel bake(ModelBaker baker, Function<Material, TextureAtlasSprite> spriteGetter, ModelState state) {
        // The baker, sprite getter and model state are all ignored, and an unset ambient occlusion
        // or GUI light counts as true without asking the parent.
        return new BakedModel() {
            @Override
            public List<BakedQuad> getQuads(BlockState blockState, Direction direction, RandomSource random) {
                return List.of();
            }

            @Override
            public boolean useAmbientOcclusion() {
                return hasAmbientOcclusion == null || hasAmbientOcclusion;
            }

            @Override
            public boolean isGui3d() {
                return true;
            }

            @Override
            public boolean usesBlockLight() {
                return guiLight == null || guiLight.lightLikeBlock();
            }

            @Override
            public boolean isCustomRenderer() {
                return false;
            }

            @Override
            public TextureAtlasSprite getParticleIcon() {
                return null;
            }

            @Override
            public ItemTransforms getTransforms() {
                return ItemTransforms.NO_TRANSFORMS;
            }

            @Override
            public ItemOverrides getOverrides() {
                return null;
            }
        };
    }

    public enum GuiLight {
        FRONT,
        SIDE;

        /** A model lit from the side is lit like a block in the GUI. */
        public boolean lightLikeBlock() {
            return this == SIDE;
        }
    }

    public static class Deserializer implements JsonDeserializer<BlockModel> {
        @Override
        public BlockModel deserialize(JsonElement element, Type targetType, JsonDeserializationContext context) {
            JsonObject obj = element.getAsJsonObject();
            Identifier parent = obj.has("parent") ? Identifier.parse(GsonHelper.getAsString(obj, "parent")) : null;
            Boolean ambientOcclusion = obj.has("ambientocclusion") ? obj.get("ambientocclusion").getAsBoolean() : null;
            GuiLight guiLight = obj.has("gui_light")
                    ? GuiLight.valueOf(GsonHelper.getAsString(obj, "gui_light").toUpperCase(Locale.ROOT))
                    : null;
            return new BlockModel(parent, ambientOcclusion, guiLight);
        }
    }
}
