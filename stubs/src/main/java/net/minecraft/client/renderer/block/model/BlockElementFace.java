// Stand-in for Minecraft's face of a model cuboid, with its texture.
package net.minecraft.client.renderer.block.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * Reads only texture; Minecraft also reads cullface, tintindex, uv and rotation.
 */
public record BlockElementFace(String texture) {
    public static class Deserializer implements JsonDeserializer<BlockElementFace> {
        @Override
        public BlockElementFace deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
            return new BlockElementFace(json.getAsJsonObject().get("texture").getAsString());
        }
    }
}
