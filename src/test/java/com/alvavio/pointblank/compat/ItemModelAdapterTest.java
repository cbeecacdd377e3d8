/*
 * Checks the JSON that the item model adapter generates. A gun's item definition selects an icon
 * model for the gui display context and a geckolib-typed model for any other context. The base
 * model is built from an old model's stream and keeps that model's gui icon and base transforms.
 * The read helper parses one supplier stream as a single JSON object and closes it.
 */
package com.alvavio.pointblank.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.server.packs.resources.IoSupplier;
import org.junit.jupiter.api.Test;

class ItemModelAdapterTest {
    /**
     * Opens a new stream on each call, so two reads from one supplier test that it can be read
     * again.
     */
    private static JsonObject read(IoSupplier<InputStream> supplier) throws IOException {
        try (InputStream in = supplier.get()) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    @Test
    void aGunsItemDefinitionReadsBackTwice() throws IOException {
        IoSupplier<InputStream> definition = ItemModelAdapter.generateItemDefinition("m4", true);
        JsonObject first = read(definition);
        // A supplier that handed out one already-consumed stream would fail or give different JSON
        // on this second read.
        assertEquals(first, read(definition));

        JsonObject select = first.getAsJsonObject("model");
        assertEquals("minecraft:display_context", select.get("property").getAsString());
        JsonObject gui = select.getAsJsonArray("cases").get(0).getAsJsonObject();
        assertEquals("gui", gui.get("when").getAsString());
        assertEquals("pointblank:item/m4_icon", gui.getAsJsonObject("model").get("model").getAsString());
        JsonObject fallback = select.getAsJsonObject("fallback");
        assertEquals("pointblank:item/m4_base", fallback.get("base").getAsString());
        assertEquals("geckolib:geckolib", fallback.getAsJsonObject("model").get("type").getAsString());
    }

    @Test
    void theBaseModelKeepsTheOldModelsGuiIconAndTransformsAndClosesItsStream() throws IOException {
        // The base gui scale is 1 and the top-level gui scale is 2, so the scale of 1 asserted
        // below shows the base's display is the one kept.
        String old = "{\"loader\":\"forge:separate_transforms\","
                + "\"base\":{\"display\":{\"gui\":{\"scale\":[1,1,1]}}},"
                + "\"display\":{\"gui\":{\"scale\":[2,2,2]}},"
                + "\"perspectives\":{\"gui\":{\"textures\":{\"layer0\":\"pointblank:item/m4_icon\"}}}}";
        AtomicBoolean closed = new AtomicBoolean();
        // The stream overrides close to record the call, showing that the adapter closes what the
        // supplier opened.
        JsonObject base = read(ItemModelAdapter.generateBaseModel(() -> new ByteArrayInputStream(old.getBytes()) {
            @Override
            public void close() {
                closed.set(true);
            }
        }, "m4"));
        assertTrue(closed.get());
        assertEquals("front", base.get("gui_light").getAsString());
        assertEquals("pointblank:item/m4_icon", base.getAsJsonObject("textures").get("particle").getAsString());
        assertEquals(1, base.getAsJsonObject("display").getAsJsonObject("gui").getAsJsonArray("scale").get(0).getAsInt());

        // A JSON array is not an object, so this input gets a barrier particle and default
        // transforms, for example a first-person right-hand translation z of -7.
        JsonObject fallback = read(ItemModelAdapter.generateBaseModel(
                () -> new ByteArrayInputStream("[1]".getBytes()), "m4"));
        assertEquals("minecraft:item/barrier", fallback.getAsJsonObject("textures").get("particle").getAsString());
        assertEquals(-7.0, fallback.getAsJsonObject("display").getAsJsonObject("firstperson_righthand")
                .getAsJsonArray("translation").get(2).getAsDouble());
    }
}
