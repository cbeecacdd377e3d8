/*
 * Describes a heat gauge HUD element: its three textures, size, padding, screen corner, an inertia
 * value and the styling of its percentage text. A definition comes from createDefault or from a
 * JSON object read from a file or zip entry, whose id is the file name without ".json". fromReader
 * applies defaults and lower bounds to each field, and HeatUiRegistry stores the results by id.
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

public record HeatUiDefinition(String id, String name, ResourceLocation backgroundTexture,
                               ResourceLocation progressTexture, ResourceLocation maskTexture,
                               float inertia, int width, int height, int paddingX, int paddingY,
                               ScreenLocation screenLocation,
                               PercentageTextDefinition percentageText) {
    /**
     * Both id and name of the built-in definition, and the key HeatUiRegistry.get falls back to.
     */
    public static final String DEFAULT_ID = "default";

    public enum ScreenLocation {
        LEFT_OF_HOTBAR,
        RIGHT_OF_HOTBAR,
        BOTTOM_LEFT,
        BOTTOM_RIGHT,
        TOP_LEFT,
        TOP_RIGHT
    }

    /**
     * The two colors are ARGB ints; parseColor always returns them with an alpha byte.
     */
    public record PercentageTextDefinition(int x, int y, float size, int emptyColor, int fullColor,
                                           boolean border, boolean dropShadow, boolean italic,
                                           boolean bold, boolean enabled) {
    }

    /**
     * Built-in gauge: pointblank textures under textures/gui/, 49 by 49, padding 10 on each axis,
     * zero inertia, bottom right. A parsed file that omits "location" gets RIGHT_OF_HOTBAR
     * instead.
     */
    public static HeatUiDefinition createDefault() {
        return new HeatUiDefinition(
                DEFAULT_ID,
                DEFAULT_ID,
                pointblankTexture("heat"),
                pointblankTexture("heat_progress"),
                pointblankTexture("heat_progress_mask"),
                0f,
                49,
                49,
                10,
                10,
                ScreenLocation.BOTTOM_RIGHT,
                createDefaultPercentageText()
        );
    }

    /**
     * IO failures are rethrown unchecked with the path attached.
     */
    public static HeatUiDefinition fromPath(Path path) {
        try (BufferedReader reader = Files.newBufferedReader(path)) {
            return fromReader(reader, getFileStem(path.getFileName().toString()));
        } catch (IOException e) {
            throw new RuntimeException("Failed to read heat UI definition " + path, e);
        }
    }

    public static HeatUiDefinition fromZipEntry(ZipFile zipFile, ZipEntry entry) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(zipFile.getInputStream(entry)))) {
            String entryName = entry.getName();
            // Only the part after the last '/' names the definition, so "ui/heat/red.json" gets id
            // "red"; a name without '/' is used whole, since lastIndexOf gives -1 and +1 gives 0.
            return fromReader(reader, getFileStem(entryName.substring(entryName.lastIndexOf('/') + 1)));
        } catch (IOException e) {
            throw new RuntimeException("Failed to read heat UI definition from zip entry " + entry.getName(), e);
        }
    }

    /**
     * "textures" and "size" must be objects or IllegalArgumentException is thrown; "padding" and
     * "percentageText" are optional. Inertia is clamped to at least 0 and width and height to at
     * least 1, and the name defaults to the id.
     */
    public static HeatUiDefinition fromReader(Reader reader, String id) {
        JsonObject obj = JsonParser.parseReader(reader).getAsJsonObject();
        JsonObject textures = getRequiredObject(obj, "textures");
        JsonObject size = getRequiredObject(obj, "size");
        // A present "padding" or "percentageText" that is not an object fails in Gson's cast
        // instead of getRequiredObject's message.
        JsonObject padding = obj.has("padding") ? obj.getAsJsonObject("padding") : null;
        JsonObject percentageText = obj.has("percentageText") ? obj.getAsJsonObject("percentageText") : null;

        return new HeatUiDefinition(
                id,
                JsonUtil.getJsonString(obj, "name", id),
                parseTexture(JsonUtil.getJsonString(textures, "background")),
                parseTexture(JsonUtil.getJsonString(textures, "progress")),
                parseTexture(JsonUtil.getJsonString(textures, "mask")),
                Math.max(0f, JsonUtil.getJsonFloat(obj, "inertia", 0f)),
                Math.max(1, JsonUtil.getJsonInt(size, "width")),
                Math.max(1, JsonUtil.getJsonInt(size, "height")),
                padding != null ? JsonUtil.getJsonInt(padding, "x", 0) : 0,
                padding != null ? JsonUtil.getJsonInt(padding, "y", 0) : 0,
                JsonUtil.getEnum(obj, "location", ScreenLocation.class, ScreenLocation.RIGHT_OF_HOTBAR, true),
                percentageText != null ? parsePercentageText(percentageText) : createDefaultPercentageText()
        );
    }

    /**
     * These defaults differ from createDefaultPercentageText: an empty "percentageText" object
     * puts the text at (32, 20) with size 0.75, while omitting it gives (-10, 28) with size 1.1.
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
                JsonUtil.getJsonBoolean(obj, "enabled", true)
        );
    }

    private static PercentageTextDefinition createDefaultPercentageText() {
        return new PercentageTextDefinition(-10, 28, 1.1f, 0xFF87CEEB, 0xFFFF0000, true, false, false,
                false, true);
    }

    /**
     * Accepts a JSON number or a hex string with an optional "#" or "0x" prefix. Any color lacking
     * an alpha byte becomes opaque.
     */
    private static int parseColor(JsonElement element, int defaultColor) {
        if (element == null || element.isJsonNull()) {
            return defaultColor;
        }
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber()) {
            int value = element.getAsInt();
            // A number whose top byte is zero gets alpha 0xFF, so 16711680 (0xFF0000) becomes
            // 0xFFFF0000.
            return (value & 0xFF000000) == 0 ? value | 0xFF000000 : value;
        }

        String value = element.getAsString().trim();
        if (value.startsWith("#")) {
            value = value.substring(1);
        } else if (value.startsWith("0x") || value.startsWith("0X")) {
            value = value.substring(2);
        }
        // Parsed as a long because eight hex digits such as "FF000000" exceed int's positive
        // range; bad hex throws NumberFormatException.
        long parsed = Long.parseLong(value, 16);
        // Six or fewer digits get full alpha, so "#87CEEB" yields 0xFF87CEEB, while "80FF0000"
        // keeps its 0x80 alpha.
        if (value.length() <= 6) {
            parsed |= 0xFF000000L;
        }
        return (int) parsed;
    }

    private static JsonObject getRequiredObject(JsonObject parent, String property) {
        if (parent.has(property) && parent.get(property).isJsonObject()) {
            return parent.getAsJsonObject(property);
        }
        throw new IllegalArgumentException("Required object '" + property + "' is not defined in json: " + parent);
    }

    /**
     * A path with ":" names its own namespace; otherwise it is placed in pointblank unchanged, so
     * "textures/gui/a.png" becomes pointblank:textures/gui/a.png.
     */
    private static ResourceLocation parseTexture(String texturePath) {
        return texturePath.contains(":")
                ? new ResourceLocation(texturePath)
                : new ResourceLocation("pointblank", texturePath);
    }

    private static ResourceLocation pointblankTexture(String name) {
        return new ResourceLocation("pointblank", "textures/gui/" + name + ".png");
    }

    private static String getFileStem(String fileName) {
        // The search is case-insensitive, so "Red.JSON" gives "Red"; the original case is kept in
        // the result.
        int extensionIndex = fileName.toLowerCase(Locale.ROOT).lastIndexOf(".json");
        return extensionIndex >= 0 ? fileName.substring(0, extensionIndex) : fileName;
    }
}
