/*
 * Describes a heat gauge overlay: three textures, a size, padding, a screen anchor and a
 * percentage label. A definition comes either from createDefault or from a JSON file, read from a
 * filesystem path or a zip entry. Both readers take the id from the file name minus ".json" and
 * pass parsing to fromReader, which fills in missing optional values and clamps numeric ones.
 * Defaults differ by source: the built-in one anchors BOTTOM_RIGHT, while a parsed file without
 * "location" gets RIGHT_OF_HOTBAR, and its percentage text defaults also differ.
 */
package com.alvavio.pointblank.registry;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.alvavio.pointblank.util.JsonUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.minecraft.resources.ResourceLocation;

public record HeatUiDefinition(
        String id,
        String name,
        ResourceLocation backgroundTexture,
        ResourceLocation progressTexture,
        ResourceLocation maskTexture,
        float inertia,
        int width,
        int height,
        int paddingX,
        int paddingY,
        ScreenLocation screenLocation,
        PercentageTextDefinition percentageText) {
    public static final String DEFAULT_ID = "default";

    public static HeatUiDefinition createDefault() {
        return new HeatUiDefinition(
                DEFAULT_ID,
                DEFAULT_ID,
                pointblankTexture("heat"),
                pointblankTexture("heat_progress"),
                pointblankTexture("heat_progress_mask"),
                0.0f,
                49,
                49,
                10,
                10,
                ScreenLocation.BOTTOM_RIGHT,
                createDefaultPercentageText());
    }

    public static HeatUiDefinition fromPath(Path path) {
        try (BufferedReader reader = Files.newBufferedReader(path)) {
            return fromReader(reader, getFileStem(path.getFileName().toString()));
        } catch (IOException e) {
            // Read failures are rethrown unchecked, with the path added to the message.
            throw new RuntimeException("Failed to read heat UI definition " + path, e);
        }
    }

    public static HeatUiDefinition fromZipEntry(ZipFile zipFile, ZipEntry entry) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(zipFile.getInputStream(entry)))) {
            String entryName = entry.getName();
            // Keeps only the part after the last '/', so "heat/red.json" gives id "red". With no
            // '/', lastIndexOf is -1 and the whole name is kept.
            return fromReader(reader, getFileStem(entryName.substring(entryName.lastIndexOf('/') + 1)));
        } catch (IOException e) {
            throw new RuntimeException("Failed to read heat UI definition from zip entry " + entry.getName(), e);
        }
    }

    public static HeatUiDefinition fromReader(Reader reader, String id) {
        // The top-level JSON value must be an object, or getAsJsonObject throws.
        JsonObject obj = JsonParser.parseReader(reader).getAsJsonObject();
        JsonObject textures = getRequiredObject(obj, "textures");
        JsonObject size = getRequiredObject(obj, "size");
        // "padding" and "percentageText" are optional. When absent, padding becomes 0,0 and the
        // label uses createDefaultPercentageText.
        JsonObject padding = obj.has("padding") ? obj.getAsJsonObject("padding") : null;
        JsonObject percentageText = obj.has("percentageText") ? obj.getAsJsonObject("percentageText") : null;

        // Inertia is floored at 0 and width and height at 1, so a size of 0 becomes 1.
        return new HeatUiDefinition(
                id,
                JsonUtil.getJsonString(obj, "name", id),
                parseTexture(JsonUtil.getJsonString(textures, "background")),
                parseTexture(JsonUtil.getJsonString(textures, "progress")),
                parseTexture(JsonUtil.getJsonString(textures, "mask")),
                Math.max(0.0f, JsonUtil.getJsonFloat(obj, "inertia", 0.0f)),
                Math.max(1, JsonUtil.getJsonInt(size, "width")),
                Math.max(1, JsonUtil.getJsonInt(size, "height")),
                padding != null ? JsonUtil.getJsonInt(padding, "x", 0) : 0,
                padding != null ? JsonUtil.getJsonInt(padding, "y", 0) : 0,
                JsonUtil.getEnum(obj, "location", ScreenLocation.class, ScreenLocation.RIGHT_OF_HOTBAR, true),
                percentageText != null ? parsePercentageText(percentageText) : createDefaultPercentageText());
    }

    /**
     * Missing keys fall back to x 32, y 20 and size 0.75. Size is floored at 0.1, and border and
     * enabled default to true.
     */
    private static PercentageTextDefinition parsePercentageText(JsonObject obj) {
        return new PercentageTextDefinition(
                JsonUtil.getJsonInt(obj, "x", 32),
                JsonUtil.getJsonInt(obj, "y", 20),
                Math.max(0.1f, JsonUtil.getJsonFloat(obj, "size", 0.75f)),
                parseColor(obj.get("emptyColor"), 0xFF87CEEB),
                parseColor(obj.get("fullColor"), 0xFFFF0000),
                JsonUtil.getJsonBoolean(obj, "border", true),
                JsonUtil.getJsonBoolean(obj, "dropShadow", false),
                JsonUtil.getJsonBoolean(obj, "italic", false),
                JsonUtil.getJsonBoolean(obj, "bold", false),
                JsonUtil.getJsonBoolean(obj, "enabled", true));
    }

    private static PercentageTextDefinition createDefaultPercentageText() {
        return new PercentageTextDefinition(-10, 28, 1.1f, 0xFF87CEEB, 0xFFFF0000, true, false, false, false, true);
    }

    /**
     * Accepts an ARGB number or a hex string. A null or absent element yields defaultColor.
     */
    private static int parseColor(JsonElement element, int defaultColor) {
        if (element == null || element.isJsonNull()) {
            return defaultColor;
        }

        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber()) {
            int value = element.getAsInt();
            // A number with no alpha byte is made opaque: 65280 (0x00FF00) becomes 0xFF00FF00. A
            // value with any top-byte bit set is kept as is.
            return (value & 0xFF000000) == 0 ? (0xFF000000 | value) : value;
        }

        // Strips an optional "#" or "0x"/"0X" prefix, so "#FF0000" and "0xFF0000" both leave
        // "FF0000".
        String value = element.getAsString().trim();
        if (value.startsWith("#")) {
            value = value.substring(1);
        } else if (value.startsWith("0x") || value.startsWith("0X")) {
            value = value.substring(2);
        }

        // Parsing as long lets 8-digit values such as "80FF0000" exceed Integer.MAX_VALUE before
        // the int cast. Non-hex text throws NumberFormatException.
        long parsed = Long.parseLong(value, 16);
        // Six or fewer digits get full alpha: "FF0000" becomes 0xFFFF0000, while "80FF0000" stays
        // 0x80FF0000.
        if (value.length() <= 6) {
            parsed |= 0xFF000000L;
        }
        return (int) parsed;
    }

    /**
     * Throws if the property is absent or not an object, and the message includes the parent JSON.
     */
    private static JsonObject getRequiredObject(JsonObject parent, String property) {
        if (!parent.has(property) || !parent.get(property).isJsonObject()) {
            throw new IllegalArgumentException("Required object '" + property + "' is not defined in json: " + parent);
        }
        return parent.getAsJsonObject(property);
    }

    /**
     * Paths are used verbatim, so JSON must give the full "textures/...png" path. Without a colon
     * the namespace is "pointblank"; otherwise the string is parsed as namespace:path.
     */
    private static ResourceLocation parseTexture(String texturePath) {
        return texturePath.contains(":")
                ? ResourceLocation.parse(texturePath)
                : ResourceLocation.fromNamespaceAndPath("pointblank", texturePath);
    }

    private static ResourceLocation pointblankTexture(String name) {
        return ResourceLocation.fromNamespaceAndPath("pointblank", "textures/gui/" + name + ".png");
    }

    /**
     * Cuts at the last ".json", ignoring case, so "Heat.JSON" gives "Heat" and "a.json.bak" gives
     * "a". A name without it is returned unchanged.
     */
    private static String getFileStem(String fileName) {
        int extensionIndex = fileName.toLowerCase(Locale.ROOT).lastIndexOf(".json");
        return extensionIndex >= 0 ? fileName.substring(0, extensionIndex) : fileName;
    }

    public enum ScreenLocation {
        LEFT_OF_HOTBAR,
        RIGHT_OF_HOTBAR,
        BOTTOM_LEFT,
        BOTTOM_RIGHT,
        TOP_LEFT,
        TOP_RIGHT
    }

    public record PercentageTextDefinition(
            int x,
            int y,
            float size,
            int emptyColor,
            int fullColor,
            boolean border,
            boolean dropShadow,
            boolean italic,
            boolean bold,
            boolean enabled) {
    }
}
