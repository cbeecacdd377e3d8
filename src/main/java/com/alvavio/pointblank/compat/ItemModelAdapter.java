/*
 * Builds item model resources as in-memory JSON. It produces item definitions that render through
 * GeckoLib, with an optional flat model for the GUI context. It also produces base models, either
 * copied from an existing model's display transforms and GUI texture or filled with fixed
 * defaults, and single-layer icon models. Every generator serializes once with the shared
 * pretty-printing Gson and returns a supplier that opens a new ByteArrayInputStream over the same
 * bytes on each call, so the resource can be read repeatedly. Readers of old models parse through
 * parseJson and turn any failure into a default base model or a null texture.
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

import net.minecraft.server.packs.resources.IoSupplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ItemModelAdapter {
    private static final Logger LOGGER = LogManager.getLogger("pointblank");

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Used as the texture whenever a caller passes null or no GUI texture can be found in an old
     * model.
     */
    private static final String MISSING_TEXTURE = "minecraft:missingno";

    /**
     * With hasIcon, the GeckoLib model is wrapped in a select on display context: only the "gui"
     * case uses the flat model, and every other context falls through to the fallback. For
     * example, itemName "rifle" gives "pointblank:item/rifle_icon" for the GUI and
     * "pointblank:item/rifle_base" as the special model's base.
     */
    public static IoSupplier<InputStream> generateItemDefinition(String itemName, boolean hasIcon) {
        JsonObject root = new JsonObject();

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
            // Without an icon the special GeckoLib model is the root model for every context.
            root.add("model", geckoFallback);
        }

        // The bytes are computed once here, so each supplier call returns a fresh stream
        // positioned at the start of the same array.
        byte[] bytes = GSON.toJson(root).getBytes();
        return () -> new ByteArrayInputStream(bytes);
    }

    /**
     * Points straight at "pointblank:item/<itemName>" with no GeckoLib or select wrapper.
     */
    public static IoSupplier<InputStream> generatePlainItemDefinition(String itemName) {
        JsonObject root = new JsonObject();
        JsonObject model = new JsonObject();
        model.addProperty("type", "minecraft:model");
        model.addProperty("model", "pointblank:item/" + itemName);
        root.add("model", model);
        byte[] bytes = GSON.toJson(root).getBytes();
        return () -> new ByteArrayInputStream(bytes);
    }

    /**
     * try-with-resources closes the old stream even on failure. Any exception counts as a failure,
     * whether it comes from opening the stream, malformed JSON, a non-object root or a non-string
     * "loader". A failure is logged and the default base model with the barrier particle texture
     * is used instead.
     */
    public static IoSupplier<InputStream> generateBaseModel(IoSupplier<InputStream> oldModelSupplier, String itemName) {
        String json;
        try (InputStream oldModelStream = oldModelSupplier.get()) {
            JsonObject oldModel = parseJson(oldModelStream);
            JsonObject baseModel = buildBaseModelFromOld(oldModel, itemName);
            json = GSON.toJson(baseModel);
        } catch (Exception e) {
            LOGGER.warn("Failed to parse old model for '{}', using default base model", itemName, e);
            json = buildDefaultBaseModelJson(itemName, false);
        }
        byte[] bytes = json.getBytes();
        return () -> new ByteArrayInputStream(bytes);
    }

    /**
     * With hasIcon, the particle texture is "pointblank:item/<itemName>.icon"; otherwise it is the
     * vanilla barrier texture.
     */
    public static IoSupplier<InputStream> generateDefaultBaseModel(String itemName, boolean hasIcon) {
        String iconTexture = hasIcon
                ? "pointblank:item/" + itemName + ".icon"
                : "minecraft:item/barrier";
        String json = buildDefaultBaseModelJson(itemName, iconTexture);
        byte[] bytes = json.getBytes();
        return () -> new ByteArrayInputStream(bytes);
    }

    public static IoSupplier<InputStream> generateDefaultBaseModel(String itemName, String iconTexture) {
        // A null texture becomes the missing texture rather than writing a null particle entry.
        String resolvedIconTexture = iconTexture != null ? iconTexture : MISSING_TEXTURE;
        String json = buildDefaultBaseModelJson(itemName, resolvedIconTexture);
        byte[] bytes = json.getBytes();
        return () -> new ByteArrayInputStream(bytes);
    }

    public static IoSupplier<InputStream> generateIconModel(String itemName) {
        // The no-flag overload behaves like hasIcon = true and delegates to the String overload,
        // which does the actual building.
        return generateIconModel(itemName, "pointblank:item/" + itemName + ".icon");
    }

    public static IoSupplier<InputStream> generateIconModel(String itemName, boolean hasIcon) {
        String iconTexture = hasIcon
                ? "pointblank:item/" + itemName + ".icon"
                : MISSING_TEXTURE;
        return generateIconModel(itemName, iconTexture);
    }

    /**
     * Produces a flat model on "item/generated" with a single layer0 texture, substituting the
     * missing texture for null.
     */
    public static IoSupplier<InputStream> generateIconModel(String itemName, String iconTexture) {
        JsonObject root = new JsonObject();
        root.addProperty("parent", "item/generated");
        JsonObject textures = new JsonObject();
        textures.addProperty("layer0", iconTexture != null ? iconTexture : MISSING_TEXTURE);
        root.add("textures", textures);
        byte[] bytes = GSON.toJson(root).getBytes();
        return () -> new ByteArrayInputStream(bytes);
    }

    /**
     * Returns null for a null supplier, for any read or parse failure, and when the model has no
     * perspectives.gui.textures.layer0 entry.
     */
    public static String extractGuiIconTexture(IoSupplier<InputStream> oldModelSupplier) {
        if (oldModelSupplier == null) {
            return null;
        }

        try (InputStream inputStream = oldModelSupplier.get()) {
            JsonObject oldModel = parseJson(inputStream);
            return extractGuiIconTexture(oldModel);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * gui_light is carried over from the old model, defaulting to "front". The particle texture is
     * the old GUI layer0 texture or the missing texture.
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
            // A deep copy keeps the new model from sharing JSON nodes with the parsed old model.
            baseModel.add("display", display.deepCopy());
        }

        return baseModel;
    }

    /**
     * A nested base display wins only when the loader is exactly "forge:separate_transforms" and
     * base is an object. Otherwise the top-level display object is used, and null means the new
     * model gets no display block.
     */
    private static JsonObject extractDisplayTransforms(JsonObject oldModel) {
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

    private static String extractIconTexture(JsonObject oldModel, String itemName) {
        // The fallback is always the missing texture, regardless of itemName.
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
     * Each step of perspectives → gui → textures must exist and, except layer0, be an object; the
     * first step that fails yields null.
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
     * This is true whenever perspectives.gui is an object, even if it lacks textures. So it can
     * return true while extractGuiIconTexture returns null for the same model.
     */
    public static boolean hasIconInOldModel(JsonObject oldModel) {
        if (oldModel.has("perspectives") && oldModel.get("perspectives").isJsonObject()) {
            JsonObject perspectives = oldModel.getAsJsonObject("perspectives");
            return perspectives.has("gui") && perspectives.get("gui").isJsonObject();
        }
        return false;
    }

    /**
     * Boolean form used by the failure path of generateBaseModel, which always passes false and so
     * gets the barrier texture.
     */
    private static String buildDefaultBaseModelJson(String itemName, boolean hasIcon) {
        String iconTexture = hasIcon
                ? "pointblank:item/" + itemName + ".icon"
                : "minecraft:item/barrier";
        return buildDefaultBaseModelJson(itemName, iconTexture);
    }

    private static String buildDefaultBaseModelJson(String itemName, String particleTexture) {
        JsonObject baseModel = new JsonObject();
        baseModel.addProperty("gui_light", "front");

        JsonObject textures = new JsonObject();
        textures.addProperty("particle", particleTexture);
        baseModel.add("textures", textures);

        // Fixed transforms for each display context, written as [x, y, z] arrays. Both
        // third-person hands share the same values, and the two first-person hands differ only in
        // Z translation (-7 right, -6 left).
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
     * getAsJsonObject throws when the root is not an object, and callers catch this. The reader is
     * not closed here; the caller's try-with-resources closes the underlying stream.
     */
    private static JsonObject parseJson(InputStream inputStream) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        JsonElement element = JsonParser.parseReader(reader);
        return element.getAsJsonObject();
    }

    /**
     * Adds the values in argument order as JSON numbers, so jsonArray(0.3, 0.3, 0.3) yields [0.3,
     * 0.3, 0.3].
     */
    private static JsonArray jsonArray(double... values) {
        JsonArray array = new JsonArray();
        for (double v : values) {
            array.add(v);
        }
        return array;
    }
}
