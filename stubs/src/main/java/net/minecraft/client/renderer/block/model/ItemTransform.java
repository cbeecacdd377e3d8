// Stand-in for Minecraft's item transform of one display context, as given in the model.
package net.minecraft.client.renderer.block.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public record ItemTransform(JsonElement json) {
    public static class Deserializer implements JsonDeserializer<ItemTransform> {
        @Override
        public ItemTransform deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
            return new ItemTransform(json);
        }
    }
}
