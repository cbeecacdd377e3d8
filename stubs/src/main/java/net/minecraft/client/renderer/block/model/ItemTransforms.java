// Stand-in for Minecraft's per display context item transforms.
package net.minecraft.client.renderer.block.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public record ItemTransforms() {
    public static final ItemTransforms NO_TRANSFORMS = new ItemTransforms();

    /** The transforms are not kept here. */
    public static class Deserializer implements JsonDeserializer<ItemTransforms> {
        @Override
        public ItemTransforms deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
            return NO_TRANSFORMS;
        }
    }
}
