/*
 * Every getter reads through get, so an explicit JSON null counts as absent; the required forms
 * add getRequired, which throws IllegalArgumentException naming the property and printing the
 * whole object. Conversion uses Gson's getAs methods, so a property that is present but of the
 * wrong kind throws from Gson instead of falling back to the default.
 */
package com.alvavio.pointblank.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads typed properties of a JSON object. The getters without a default throw when the property
 * is missing; the others return the default for a missing or null property.
 */
public final class JsonUtil {
    private JsonUtil() {
    }

    public static String getJsonString(JsonObject obj, String property) {
        return getRequired(obj, property).getAsString();
    }

    public static String getJsonString(JsonObject obj, String property, String defaultValue) {
        JsonElement element = get(obj, property);
        return element != null ? element.getAsString() : defaultValue;
    }

    public static int getJsonInt(JsonObject obj, String property) {
        // A string primitive also converts: "5" gives 5, since Gson parses the text.
        return getRequired(obj, property).getAsInt();
    }

    public static int getJsonInt(JsonObject obj, String property, int defaultValue) {
        JsonElement element = get(obj, property);
        return element != null ? element.getAsInt() : defaultValue;
    }

    public static float getJsonFloat(JsonObject obj, String property, float defaultValue) {
        JsonElement element = get(obj, property);
        return element != null ? element.getAsFloat() : defaultValue;
    }

    public static boolean getJsonBoolean(JsonObject obj, String property, boolean defaultValue) {
        JsonElement element = get(obj, property);
        // A string is parsed with Boolean.parseBoolean, so "TRUE" gives true and "yes" gives false
        // without an error.
        return element != null ? element.getAsBoolean() : defaultValue;
    }

    /**
     * The strings of an array property; empty for a missing or null property.
     */
    public static List<String> getJsonStrings(JsonObject obj, String property) {
        JsonElement element = get(obj, property);
        List<String> strings = new ArrayList<>();
        if (element != null) {
            // A value that is not an array throws instead of being read as a one-item list.
            element.getAsJsonArray().forEach(item -> strings.add(item.getAsString()));
        }
        return strings;
    }

    public static <T extends Enum<T>> T getEnum(JsonObject obj, String property, Class<T> type, T defaultValue, boolean toUpperCase) {
        JsonElement element = get(obj, property);
        if (element == null) {
            return defaultValue;
        }
        String name = element.getAsString();
        // Locale.ROOT makes the upper-casing the same under every default locale, so "square"
        // becomes "SQUARE"; a name with no matching constant throws IllegalArgumentException, and
        // the default is not used.
        return Enum.valueOf(type, toUpperCase ? name.toUpperCase(Locale.ROOT) : name);
    }

    private static JsonElement get(JsonObject obj, String property) {
        JsonElement element = obj.get(property);
        return element == null || element.isJsonNull() ? null : element;
    }

    private static JsonElement getRequired(JsonObject obj, String property) {
        JsonElement element = get(obj, property);
        if (element == null) {
            throw new IllegalArgumentException("Required property '" + property + "' is not defined in json: " + obj);
        }
        return element;
    }
}
