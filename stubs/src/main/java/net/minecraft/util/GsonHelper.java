// Stand-in for Minecraft's Gson helpers.
package net.minecraft.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.io.Reader;

public final class GsonHelper {
    private GsonHelper() {
    }

    public static String getAsString(JsonObject obj, String name) {
        JsonElement element = obj.get(name);
        // A present value of the wrong type also gets the Missing message here; Minecraft's names
        // the type it found instead.
        if (element == null || !element.isJsonPrimitive()) {
            throw new JsonSyntaxException("Missing " + name + ", expected to find a string");
        }
        return element.getAsString();
    }

    public static JsonObject getAsJsonObject(JsonObject obj, String name) {
        JsonElement element = obj.get(name);
        if (element == null || !element.isJsonObject()) {
            throw new JsonSyntaxException("Missing " + name + ", expected to find a JsonObject");
        }
        return element.getAsJsonObject();
    }

    public static <T> T fromJson(Gson gson, Reader reader, Class<T> type) {
        T value = gson.fromJson(reader, type);
        if (value == null) {
            throw new JsonSyntaxException("EOF");
        }
        return value;
    }
}
