package com.alvavio.pointblank.platform.fabric;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Locale;

import net.minecraft.class_2960;
import net.minecraft.class_3518;
import net.minecraft.class_783;
import net.minecraft.class_785;
import net.minecraft.class_793;
import net.minecraft.class_804;
import net.minecraft.class_809;

import org.jetbrains.annotations.Nullable;

public class ExtendedBlockModelDeserializer extends class_793.class_795 {

    /**
     * The only loader id that is accepted. Any other id is rejected.
     */
    private static final class_2960 FORGE_SEPARATE_TRANSFORMS_LOADER_RESOURCE = class_2960.method_60655("forge", "separate_transforms");

    /**
     * Models use the extended deserializer, and nested element, face, transform and override types
     * use the vanilla adapters.
     */
    public static final Gson INSTANCE = new GsonBuilder()
            .registerTypeAdapter(class_793.class, new ExtendedBlockModelDeserializer())
            .registerTypeAdapter(class_785.class, new class_785.class_786())
            .registerTypeAdapter(class_783.class, new class_783.class_784())
            .registerTypeAdapter(class_804.class, new class_804.class_805())
            .registerTypeAdapter(class_809.class, new class_809.class_810())
            .create();

    @Override
    public class_793 method_3451(JsonElement element, Type targetType, JsonDeserializationContext deserializationContext) throws JsonParseException {
        JsonObject jsonObject = element.getAsJsonObject();

        // Vanilla parsing runs first, so the model and its custom data already exist when the
        // geometry is attached.
        class_793 model = super.method_3451(element, targetType, deserializationContext);

        ContextualBlockModelBaker geometry = deserializeContextualModelBaker(deserializationContext, jsonObject);
        // Without a loader, the vanilla model is returned as it is.
        if (geometry == null) {
            return model;
        }

        BlockModelBakingContext context= ((BlockModelExt) model).getPointBlankCustomData();
        context.setCustomGeometry(geometry);

        return model;
    }

    @Nullable
    public static ContextualBlockModelBaker deserializeContextualModelBaker(JsonDeserializationContext deserializationContext, JsonObject object) throws JsonParseException {
        // A missing "loader" key means plain vanilla geometry.
        if (!object.has("loader")) {
            return null;
        }

        class_2960 name = class_2960.method_60654(class_3518.method_15265(object, "loader"));
        // A loader that is present but unknown is an error, not silently ignored.
        if (!name.equals(FORGE_SEPARATE_TRANSFORMS_LOADER_RESOURCE))
            throw new JsonParseException(String.format(Locale.ENGLISH, "Model loader '%s' not found", name));

        return ContextualBlockModelBakerImpl.Loader.INSTANCE.read(object, deserializationContext);
    }

    /**
     * May return null when no custom geometry was attached.
     */
    public static ContextualBlockModelBaker getContextualModelBaker(class_793 blockModel) {
        return ((BlockModelExt) blockModel).getPointBlankCustomData().getCustomGeometry();
    }

    /**
     * Routes Gson's entry point through the extended parsing above.
     */
    public Object deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
        return method_3451(element, type, context);
    }
}
