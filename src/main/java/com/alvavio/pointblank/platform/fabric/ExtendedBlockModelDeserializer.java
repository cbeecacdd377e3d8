/*
 * Extends vanilla BlockModel JSON parsing with a "loader" key. The standard model is parsed first.
 * A loader value, if present, must match the one accepted id, or parsing fails. The matching
 * loader reads a ContextualBlockModelBaker from the same JSON, and it is stored in the model's
 * BlockModelBakingContext, where BakingModelHelper picks it up at bake time.
 */
package com.alvavio.pointblank.platform.fabric;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Locale;

import net.minecraft.client.renderer.block.model.BlockElement;
import net.minecraft.client.renderer.block.model.BlockElementFace;
import net.minecraft.client.renderer.block.model.BlockModel;
import net.minecraft.client.renderer.block.model.ItemTransform;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.resources.Identifier;
import net.minecraft.util.GsonHelper;

import org.jetbrains.annotations.Nullable;

public class ExtendedBlockModelDeserializer extends BlockModel.Deserializer {

    /**
     * This is the only loader id the deserializer accepts.
     */
    private static final Identifier FORGE_SEPARATE_TRANSFORMS_LOADER_RESOURCE = Identifier.fromNamespaceAndPath("forge", "separate_transforms");

    /**
     * Nested elements, faces and transforms that are parsed through the context resolve to the
     * vanilla deserializers registered here.
     */
    public static final Gson INSTANCE = new GsonBuilder()
            .registerTypeAdapter(BlockModel.class, new ExtendedBlockModelDeserializer())
            .registerTypeAdapter(BlockElement.class, new BlockElement.Deserializer())
            .registerTypeAdapter(BlockElementFace.class, new BlockElementFace.Deserializer())
            .registerTypeAdapter(ItemTransform.class, new ItemTransform.Deserializer())
            .registerTypeAdapter(ItemTransforms.class, new ItemTransforms.Deserializer())
            .create();

    @Override
    public BlockModel deserialize(JsonElement element, Type targetType, JsonDeserializationContext deserializationContext) throws JsonParseException {
        JsonObject jsonObject = element.getAsJsonObject();

        // The super call runs first because the custom data is attached to the model it returns.
        BlockModel model = super.deserialize(element, targetType, deserializationContext);

        ContextualBlockModelBaker geometry = deserializeContextualModelBaker(deserializationContext, jsonObject);
        if (geometry == null) {
            return model;
        }

        // Like BakingModelHelper, this relies on BlockModel implementing BlockModelExt.
        BlockModelBakingContext context= ((BlockModelExt) model).getPointBlankCustomData();
        context.setCustomGeometry(geometry);

        return model;
    }

    @Nullable
    public static ContextualBlockModelBaker deserializeContextualModelBaker(JsonDeserializationContext deserializationContext, JsonObject object) throws JsonParseException {
        if (!object.has("loader")) {
            return null;
        }

        // For example, a loader of "mymod:obj" throws the error "Model loader 'mymod:obj' not
        // found". An unprefixed "separate_transforms" parses into the minecraft namespace and
        // fails the same way.
        Identifier name = Identifier.parse(GsonHelper.getAsString(object, "loader"));
        if (!name.equals(FORGE_SEPARATE_TRANSFORMS_LOADER_RESOURCE))
            throw new JsonParseException(String.format(Locale.ENGLISH, "Model loader '%s' not found", name));

        // The loader receives the whole model object, not only the "loader" value.
        return ContextualBlockModelBakerImpl.Loader.INSTANCE.read(object, deserializationContext);
    }

    /**
     * Returns null for models that were parsed without a loader.
     */
    public static ContextualBlockModelBaker getContextualModelBaker(BlockModel blockModel) {
        return ((BlockModelExt) blockModel).getPointBlankCustomData().getCustomGeometry();
    }
}
