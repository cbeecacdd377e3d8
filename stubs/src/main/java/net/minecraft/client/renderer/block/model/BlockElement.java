// Stand-in for Minecraft's model cuboid, from its two corners.
package net.minecraft.client.renderer.block.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

/**
 * Keeps from and to unparsed; Minecraft parses them into vectors and also reads faces.
 */
public record BlockElement(JsonElement from, JsonElement to) {
    public static class Deserializer implements JsonDeserializer<BlockElement> {
        @Override
        public BlockElement deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
            JsonObject obj = json.getAsJsonObject();
            return new BlockElement(obj.get("from"), obj.get("to"));
        }
    }
}
