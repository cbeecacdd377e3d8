// Stand-in for Minecraft's item transform for one display context, read from model JSON.
package net.minecraft.client.renderer.block.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

import org.joml.Vector3f;
import org.joml.Vector3fc;


public record ItemTransform(Vector3fc rotation, Vector3fc translation, Vector3fc scale) {
    /** Missing vectors are no rotation, no translation and scale 1; the translation is in 16ths. */
    public static class Deserializer implements JsonDeserializer<ItemTransform> {
        @Override
        public ItemTransform deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
            JsonObject obj = json.getAsJsonObject();
            // Unlike Minecraft, translation and scale are not clamped here.
            return new ItemTransform(vector(obj, "rotation", 0), vector(obj, "translation", 0).div(16),
                    vector(obj, "scale", 1));
        }

        private static Vector3f vector(JsonObject obj, String name, float missing) {
            if (!obj.has(name)) {
                return new Vector3f(missing);
            }
            JsonArray array = obj.getAsJsonArray(name);
            return new Vector3f(array.get(0).getAsFloat(), array.get(1).getAsFloat(), array.get(2).getAsFloat());
        }
    }
}
