/*
 * Produces item-definition and item-model JSON for the pointblank namespace. Each result is
 * serialized once with Gson and returned as a supplier-style object whose get() opens a new
 * ByteArrayInputStream over the same bytes, so it can be read more than once. An item definition
 * either routes straight to a GeckoLib special model or, when an icon exists, uses a
 * display-context select that shows a flat icon model in the GUI. Base models are either rebuilt
 * from an older model JSON (keeping its gui_light, display transforms and perspectives.gui layer0
 * texture) or built from a fixed default transform set. Unresolved textures fall back to
 * minecraft:missingno.
 */
package com.alvavio.pointblank.compat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import net.minecraft.class_7367;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ItemModelAdapter {

    private static final Logger LOGGER = LogManager.getLogger("pointblank");
    /**
     * Shared by every generator; pretty printing only changes the whitespace of the produced JSON.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String MISSING_TEXTURE = "minecraft:missingno";

    /**
     * The root "model" is either the GeckoLib special model itself or a select on display context.
     * For itemName "rifle" with hasIcon true, the gui case points at pointblank:item/rifle_icon,
     * and every other context falls back to the special model with base
     * pointblank:item/rifle_base.
     */
    public static class_7367<InputStream> generateItemDefinition(String itemName, boolean hasIcon) {
        JsonObject root = new JsonObject();
        
        // Built first because the same node serves as the whole model when there is no icon and as
        // the select's fallback when there is one.
        JsonObject geckoFallback = new JsonObject();
        geckoFallback.addProperty("type", "minecraft:special");
        geckoFallback.addProperty("base", "pointblank:item/" + itemName + "_base");
        JsonObject geckoModel = new JsonObject();
        geckoModel.addProperty("type", "geckolib:geckolib");
        geckoFallback.add("model", geckoModel);
        
        if (hasIcon) {
            JsonObject select = new JsonObject();
            select.addProperty("type", "minecraft:select");
            select.addProperty("property", "minecraft:display_context");
            JsonArray cases = new JsonArray();
            JsonObject guiCase = new JsonObject();
            guiCase.addProperty("when", "gui");
            JsonObject guiModel = new JsonObject();
            guiModel.addProperty("type", "minecraft:model");
            guiModel.addProperty("model", "pointblank:item/" + itemName + "_icon");
            guiCase.add("model", guiModel);
            cases.add(guiCase);
            select.add("cases", cases);
            select.add("fallback", geckoFallback);
            root.add("model", select);
        } else {
            root.add("model", geckoFallback);
        }
        
        // Serializing up front means each get() on the returned supplier yields an independent
        // stream over the same bytes.
        byte[] bytes = GSON.toJson(root).getBytes();
        return () -> new ByteArrayInputStream(bytes);
    }

    /**
     * Points straight at pointblank:item/<itemName> with no GeckoLib node or context switch;
     * "scope" yields pointblank:item/scope.
     */
    public static class_7367<InputStream> generatePlainItemDefinition(String itemName) {
        JsonObject root = new JsonObject();
        JsonObject model = new JsonObject();
        model.addProperty("type", "minecraft:model");
        model.addProperty("model", "pointblank:item/" + itemName);
        root.add("model", model);
        byte[] bytes = GSON.toJson(root).getBytes();
        return () -> new ByteArrayInputStream(bytes);
    }

    /**
     * The old model is read and converted at call time, not when the returned supplier is used.
     * Any exception is logged and replaced by the default base model with the barrier particle
     * texture. Such an exception can come from the supplier, from malformed JSON, from a
     * non-object root, or from a gui_light that is not a string.
     */
    public static class_7367<InputStream> generateBaseModel(
            class_7367<InputStream> oldModelSupplier, String itemName) {
        byte[] bytes;
        try {
            JsonObject oldModel = parseJson(oldModelSupplier.get());
            JsonObject baseModel = buildBaseModelFromOld(oldModel, itemName);
            bytes = GSON.toJson(baseModel).getBytes();
        } catch (Exception e) {
            LOGGER.warn("Failed to parse old model for '{}', using default base model", itemName, e);
            // false selects minecraft:item/barrier as the particle texture rather than the item's
            // own icon.
            bytes = buildDefaultBaseModelJson(itemName, false).getBytes();
        }
        // bytes is assigned in both the try and the catch, so it is copied to an effectively final
        // local for the lambda to capture.
        byte[] finalBytes = bytes;
        return () -> new ByteArrayInputStream(finalBytes);
    }

    /**
     * hasIcon picks the particle texture: pointblank:item/<itemName>.icon, or
     * minecraft:item/barrier when false. The display transforms are the fixed defaults.
     */
    public static class_7367<InputStream> generateDefaultBaseModel(String itemName, boolean hasIcon) {
        String iconTexture = hasIcon ? "pointblank:item/" + itemName + ".icon" : "minecraft:item/barrier";
        byte[] bytes = buildDefaultBaseModelJson(itemName, iconTexture).getBytes();
        return () -> new ByteArrayInputStream(bytes);
    }

    /**
     * Unlike the boolean overload, a null texture falls back to minecraft:missingno rather than
     * the barrier texture.
     */
    public static class_7367<InputStream> generateDefaultBaseModel(String itemName, String iconTexture) {
        String resolvedIconTexture = iconTexture != null ? iconTexture : MISSING_TEXTURE;
        byte[] bytes = buildDefaultBaseModelJson(itemName, resolvedIconTexture).getBytes();
        return () -> new ByteArrayInputStream(bytes);
    }

    /**
     * Uses the icon path pointblank:item/<itemName>.icon unconditionally.
     */
    public static class_7367<InputStream> generateIconModel(String itemName) {
        return generateIconModel(itemName, "pointblank:item/" + itemName + ".icon");
    }

    /**
     * Without an icon, layer0 becomes minecraft:missingno instead of the item's icon path.
     */
    public static class_7367<InputStream> generateIconModel(String itemName, boolean hasIcon) {
        String iconTexture = hasIcon ? "pointblank:item/" + itemName + ".icon" : MISSING_TEXTURE;
        return generateIconModel(itemName, iconTexture);
    }

    /**
     * Builds a flat item/generated model with a single layer0 texture. A null iconTexture is
     * replaced by minecraft:missingno, so every overload yields a non-null layer0.
     */
    public static class_7367<InputStream> generateIconModel(String itemName, String iconTexture) {
        JsonObject root = new JsonObject();
        root.addProperty("parent", "item/generated");
        JsonObject textures = new JsonObject();
        textures.addProperty("layer0", iconTexture != null ? iconTexture : MISSING_TEXTURE);
        root.add("textures", textures);
        byte[] bytes = GSON.toJson(root).getBytes();
        return () -> new ByteArrayInputStream(bytes);
    }

    /**
     * Returns the old model's perspectives.gui.textures.layer0 string, or null when the supplier
     * is null, the path is absent, or reading or parsing throws. The try-with-resources closes the
     * stream on every path.
     */
    public static String extractGuiIconTexture(class_7367<InputStream> oldModelSupplier) {
        if (oldModelSupplier == null) {
            return null;
        }

        try (InputStream inputStream = oldModelSupplier.get()) {
            JsonObject oldModel = parseJson(inputStream);
            return extractGuiIconTexture(oldModel);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Keeps the old gui_light (default "front") and uses the GUI icon texture as the particle
     * texture. It also copies the display transforms, with deepCopy so the new model shares no
     * nodes with the parsed old tree. An old model without display produces a base model without
     * display, unlike the default model.
     */
    private static JsonObject buildBaseModelFromOld(JsonObject oldModel, String itemName) {
        JsonObject baseModel = new JsonObject();

        if (oldModel.has("gui_light")) {
            baseModel.addProperty("gui_light", oldModel.get("gui_light").getAsString());
        } else {
            baseModel.addProperty("gui_light", "front");
        }

        String iconTexture = extractIconTexture(oldModel, itemName);
        JsonObject textures = new JsonObject();
        textures.addProperty("particle", iconTexture);
        baseModel.add("textures", textures);

        JsonObject display = extractDisplayTransforms(oldModel);
        if (display != null) {
            baseModel.add("display", display.deepCopy());
        }

        return baseModel;
    }

    /**
     * A forge:separate_transforms loader takes precedence, and its base.display is used when that
     * is an object. Otherwise the top-level display object is used, and null is returned when
     * neither exists.
     */
    private static JsonObject extractDisplayTransforms(JsonObject oldModel) {
        // A non-string loader makes getAsString throw; generateBaseModel catches that and falls
        // back to the default model.
        if (oldModel.has("loader") && "forge:separate_transforms".equals(oldModel.get("loader").getAsString())
                && oldModel.has("base") && oldModel.get("base").isJsonObject()) {
            JsonObject base = oldModel.getAsJsonObject("base");
            if (base.has("display") && base.get("display").isJsonObject()) {
                return base.getAsJsonObject("display");
            }
        }
        if (oldModel.has("display") && oldModel.get("display").isJsonObject()) {
            return oldModel.getAsJsonObject("display");
        }
        return null;
    }

    /**
     * Falls back to minecraft:missingno when the old model carries no GUI layer0 texture.
     */
    private static String extractIconTexture(JsonObject oldModel, String itemName) {
        return extractIconTextureWithFallback(oldModel, MISSING_TEXTURE);
    }

    private static String extractIconTextureWithFallback(JsonObject oldModel, String fallbackIconTexture) {
        String guiIconTexture = extractGuiIconTexture(oldModel);
        if (guiIconTexture != null) {
            return guiIconTexture;
        }
        return fallbackIconTexture;
    }

    /**
     * Walks perspectives, then gui, then textures, then layer0, requiring each intermediate level
     * to be a JSON object; any missing or non-object step yields null.
     */
    private static String extractGuiIconTexture(JsonObject oldModel) {
        if (oldModel.has("perspectives") && oldModel.get("perspectives").isJsonObject()) {
            JsonObject perspectives = oldModel.getAsJsonObject("perspectives");
            if (perspectives.has("gui") && perspectives.get("gui").isJsonObject()) {
                JsonObject gui = perspectives.getAsJsonObject("gui");
                if (gui.has("textures") && gui.get("textures").isJsonObject()) {
                    JsonObject guiTextures = gui.getAsJsonObject("textures");
                    if (guiTextures.has("layer0")) {
                        return guiTextures.get("layer0").getAsString();
                    }
                }
            }
        }

        return null;
    }

    /**
     * True whenever perspectives.gui is an object, even when it has no layer0 texture, so this can
     * be true while extractGuiIconTexture returns null.
     */
    public static boolean hasIconInOldModel(JsonObject oldModel) {
        if (oldModel.has("perspectives") && oldModel.get("perspectives").isJsonObject()) {
            JsonObject perspectives = oldModel.getAsJsonObject("perspectives");
            return perspectives.has("gui") && perspectives.get("gui").isJsonObject();
        }
        return false;
    }

    /**
     * Applies the same particle choice as generateDefaultBaseModel(String, boolean).
     */
    private static String buildDefaultBaseModelJson(String itemName, boolean hasIcon) {
        String iconTexture = hasIcon
                ? "pointblank:item/" + itemName + ".icon"
                : "minecraft:item/barrier";
        return buildDefaultBaseModelJson(itemName, iconTexture);
    }

    /**
     * Builds the fallback base model with gui_light front and the given particle texture. It adds
     * one fixed display block covering both third-person hands, both first-person hands, ground,
     * gui and fixed. These transform values are constants and do not depend on the item.
     */
    private static String buildDefaultBaseModelJson(String itemName, String particleTexture) {
        JsonObject baseModel = new JsonObject();
        baseModel.addProperty("gui_light", "front");

        JsonObject textures = new JsonObject();
        textures.addProperty("particle", particleTexture);
        baseModel.add("textures", textures);

        JsonObject display = new JsonObject();

        JsonObject thirdPersonRight = new JsonObject();
        thirdPersonRight.add("translation", jsonArray(0.25, -4.75, 1.0));
        thirdPersonRight.add("scale", jsonArray(0.25, 0.25, 0.25));
        display.add("thirdperson_righthand", thirdPersonRight);

        JsonObject thirdPersonLeft = new JsonObject();
        thirdPersonLeft.add("translation", jsonArray(0.25, -4.75, 1.0));
        thirdPersonLeft.add("scale", jsonArray(0.25, 0.25, 0.25));
        display.add("thirdperson_lefthand", thirdPersonLeft);

        JsonObject firstPersonRight = new JsonObject();
        firstPersonRight.add("rotation", jsonArray(0.0, 0.0, 3.5));
        firstPersonRight.add("translation", jsonArray(0.0, -26.0, -7.0));
        display.add("firstperson_righthand", firstPersonRight);

        JsonObject firstPersonLeft = new JsonObject();
        firstPersonLeft.add("rotation", jsonArray(0.0, 0.0, 3.5));
        firstPersonLeft.add("translation", jsonArray(0.0, -26.0, -6.0));
        display.add("firstperson_lefthand", firstPersonLeft);

        JsonObject ground = new JsonObject();
        ground.add("translation", jsonArray(0.0, -6.0, 3.5));
        ground.add("scale", jsonArray(0.3, 0.3, 0.3));
        display.add("ground", ground);

        JsonObject gui = new JsonObject();
        gui.add("rotation", jsonArray(44.0, 50.0, -40.0));
        gui.add("translation", jsonArray(-0.25, -7.75, 0.0));
        gui.add("scale", jsonArray(0.37, 0.37, 0.37));
        display.add("gui", gui);

        JsonObject fixed = new JsonObject();
        fixed.add("rotation", jsonArray(180.0, -90.0, 180.0));
        fixed.add("translation", jsonArray(-5.5, -10.25, -1.0));
        fixed.add("scale", jsonArray(0.5, 0.5, 0.5));
        display.add("fixed", fixed);

        baseModel.add("display", display);

        return GSON.toJson(baseModel);
    }

    /**
     * getAsJsonObject throws when the root is not an object, and every caller catches that.
     * Closing the stream is left to the caller.
     */
    private static JsonObject parseJson(InputStream inputStream) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        JsonElement element = JsonParser.parseReader(reader);
        return element.getAsJsonObject();
    }

    /**
     * Packs the doubles into a JSON array in the given order, so (0.25, 0.25, 0.25) becomes [0.25,
     * 0.25, 0.25].
     */
    private static JsonArray jsonArray(double... values) {
        JsonArray array = new JsonArray();
        for (double v : values) {
            array.add(v);
        }
        return array;
    }
}
