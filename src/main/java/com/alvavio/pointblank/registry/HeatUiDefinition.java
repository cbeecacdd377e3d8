/*
 * Describes how a heat gauge is drawn on screen: its three textures, size, padding, screen anchor
 * and the style of a percentage label. Definitions are read as JSON from a file path or a zip
 * entry. Both take the file name without ".json" as the id and pass a reader to fromReader, which
 * parses and clamps the values. createDefault builds the built-in gauge from pointblank GUI
 * textures without any JSON.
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

import net.minecraft.resources.Identifier;

public record HeatUiDefinition(
    String id,
    String name,
    Identifier backgroundTexture,
    Identifier progressTexture,
    Identifier maskTexture,
    float inertia,
    int width,
    int height,
    int paddingX,
    int paddingY,
    ScreenLocation screenLocation,
    PercentageTextDefinition percentageText
) {
    public static final String DEFAULT_ID = "default";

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
        boolean enabled
    ) {}

    /**
     * Anchors at BOTTOM_RIGHT, but a parsed JSON without "location" falls back to RIGHT_OF_HOTBAR,
     * so omitting fields does not reproduce this default.
     */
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
            createDefaultPercentageText()
        );
    }

    /**
     * I/O failures are rethrown unchecked with the path in the message, and a file named
     * "overheat.json" gets the id "overheat".
     */
    public static HeatUiDefinition fromPath(Path path) {
        try (var reader = Files.newBufferedReader(path)) {
            return fromReader(reader, getFileStem(path.getFileName().toString()));
        } catch (IOException e) {
            throw new RuntimeException("Failed to read heat UI definition " + path, e);
        }
    }

    public static HeatUiDefinition fromZipEntry(ZipFile zipFile, ZipEntry entry) {
        try (var reader = new BufferedReader(new InputStreamReader(zipFile.getInputStream(entry)))) {
            String entryName = entry.getName();
            // Zip entry names use '/' separators, so "heat_ui/big.json" gives "big"; with no slash
            // lastIndexOf returns -1 and the whole name is kept.
            return fromReader(reader, getFileStem(entryName.substring(entryName.lastIndexOf('/') + 1)));
        } catch (IOException e) {
            throw new RuntimeException("Failed to read heat UI definition from zip entry " + entry.getName(), e);
        }
    }

    /**
     * The root must be a JSON object holding "textures" and "size" objects, else an
     * IllegalArgumentException names the missing one, while "padding" and "percentageText" are
     * optional. The caller's id doubles as the name when "name" is absent.
     */
    public static HeatUiDefinition fromReader(Reader reader, String id) {
        var obj = JsonParser.parseReader(reader).getAsJsonObject();

        JsonObject textures = getRequiredObject(obj, "textures");
        JsonObject size = getRequiredObject(obj, "size");
        JsonObject padding = obj.has("padding") ? obj.getAsJsonObject("padding") : null;
        JsonObject percentageText = obj.has("percentageText") ? obj.getAsJsonObject("percentageText") : null;

        // Negative inertia becomes 0 and a width or height below 1 becomes 1, e.g. a width of 0 is
        // stored as 1. Missing padding gives 0 on both axes, and omitting "percentageText" uses
        // the built-in label rather than the per-field defaults of parsePercentageText.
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
            percentageText != null ? parsePercentageText(percentageText) : createDefaultPercentageText()
        );
    }

    /**
     * Each absent field takes its own default, so an empty object puts the label at 32,20 with
     * size 0.75, while the built-in label sits at -10,28 with size 1.1. Size is floored at 0.1.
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
        return new PercentageTextDefinition(-10, 28, 1.1f, 0xFF87CEEB, 0xFFFF0000, true, false, false, false, true);
    }

    /**
     * Takes a JSON number or a hex string with an optional "#" or "0x" prefix; a missing or null
     * element keeps the default, and non-hex text throws NumberFormatException.
     */
    private static int parseColor(JsonElement element, int defaultColor) {
        if (element == null || element.isJsonNull()) {
            return defaultColor;
        }
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber()) {
            int value = element.getAsInt();
            // A number whose alpha byte is zero is made opaque, e.g. 0x00FF00 becomes 0xFF00FF00;
            // a nonzero alpha is kept.
            return (value & 0xFF000000) == 0 ? value | 0xFF000000 : value;
        }

        String value = element.getAsString().trim();
        if (value.startsWith("#")) {
            value = value.substring(1);
        } else if (value.startsWith("0x") || value.startsWith("0X")) {
            value = value.substring(2);
        }
        long parsed = Long.parseLong(value, 16);
        // Up to six digits get full alpha, so "#FF0000" gives 0xFFFF0000, while "80FF0000" keeps
        // alpha 0x80; the cast keeps the low 32 bits.
        if (value.length() <= 6) {
            parsed |= 0xFF000000L;
        }
        return (int) parsed;
    }

    private static JsonObject getRequiredObject(JsonObject parent, String property) {
        if (!parent.has(property) || !parent.get(property).isJsonObject()) {
            throw new IllegalArgumentException("Required object '" + property + "' is not defined in json: " + parent);
        }
        return parent.getAsJsonObject(property);
    }

    /**
     * A path with a colon names its own namespace; otherwise it goes into the pointblank namespace
     * as given, with no folder or extension added, unlike pointblankTexture.
     */
    private static Identifier parseTexture(String texturePath) {
        return texturePath.contains(":")
            ? Identifier.parse(texturePath)
            : Identifier.fromNamespaceAndPath("pointblank", texturePath);
    }

    private static Identifier pointblankTexture(String name) {
        return Identifier.fromNamespaceAndPath("pointblank", "textures/gui/" + name + ".png");
    }

    private static String getFileStem(String fileName) {
        // The match ignores case and uses the last ".json", so "Heat.JSON" gives "Heat"; names
        // without it are returned whole.
        int extensionIndex = fileName.toLowerCase(Locale.ROOT).lastIndexOf(".json");
        return extensionIndex >= 0 ? fileName.substring(0, extensionIndex) : fileName;
    }
}
