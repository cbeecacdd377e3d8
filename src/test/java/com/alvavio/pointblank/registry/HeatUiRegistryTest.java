/*
 * Checks heat UI definitions read from JSON, together with their registry. One definition is
 * loaded from a loose file and a copy from a zip entry, and both are registered after a reset.
 * They are then read back field by field and looked up by id. Ids come from the file name without
 * its extension, and unknown or null ids fall back to the default definition. A second test checks
 * that a definition without size is refused with an IllegalArgumentException.
 */
package com.alvavio.pointblank.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import net.minecraft.resources.Identifier;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HeatUiRegistryTest {
    /**
     * top_left maps to TOP_LEFT, and a texture with a namespace keeps it while one without gets
     * pointblank. #00FF00 has no alpha and comes back as 0xFF00FF00, while 0x80FF0000 keeps its
     * 0x80 alpha. No padding is given, so paddingX is 0.
     */
    private static final String DEFINITION = """
        {"name": "Sniper heat", "location": "top_left", "inertia": 0.5,
         "textures": {"background": "mymod:textures/bg.png", "progress": "textures/gui/p.png", "mask": "textures/gui/m.png"},
         "size": {"width": 64, "height": 16},
         "percentageText": {"emptyColor": "#00FF00", "fullColor": "0x80FF0000"}}
        """;

    @TempDir
    Path dir;

    @Test
    void definitionFromFileAndZipIsRegisteredAndLookedUp() throws IOException {
        // The extension is in upper case, and the id still comes out as Sniper with .JSON
        // stripped.
        Path file = dir.resolve("Sniper.JSON");
        Files.writeString(file, DEFINITION);
        Path zip = dir.resolve("pack.zip");
        try (OutputStream out = Files.newOutputStream(zip); ZipOutputStream zipOut = new ZipOutputStream(out)) {
            // The id is taken from the entry's file name, rifle, without its folder heat/.
            zipOut.putNextEntry(new ZipEntry("heat/rifle.json"));
            zipOut.write(DEFINITION.getBytes(StandardCharsets.UTF_8));
        }

        // Clears earlier registrations, so the count checked below depends only on this test.
        HeatUiRegistry.reset();
        HeatUiDefinition fromFile = HeatUiDefinition.fromPath(file);
        HeatUiRegistry.register(fromFile);
        try (ZipFile zipFile = new ZipFile(zip.toFile())) {
            HeatUiRegistry.register(HeatUiDefinition.fromZipEntry(zipFile, zipFile.getEntry("heat/rifle.json")));
        }

        assertEquals("Sniper", fromFile.id());
        assertEquals("Sniper heat", fromFile.name());
        assertEquals(Identifier.parse("mymod:textures/bg.png"), fromFile.backgroundTexture());
        assertEquals(Identifier.fromNamespaceAndPath("pointblank", "textures/gui/p.png"), fromFile.progressTexture());
        assertEquals(HeatUiDefinition.ScreenLocation.TOP_LEFT, fromFile.screenLocation());
        assertEquals(0, fromFile.paddingX());
        assertEquals(0xFF00FF00, fromFile.percentageText().emptyColor());
        assertEquals(0x80FF0000, fromFile.percentageText().fullColor());

        assertSame(fromFile, HeatUiRegistry.get("Sniper"));
        assertEquals("rifle", HeatUiRegistry.get("rifle").id());
        assertEquals(HeatUiDefinition.DEFAULT_ID, HeatUiRegistry.get("unknown").id());
        assertEquals(HeatUiDefinition.DEFAULT_ID, HeatUiRegistry.get(null).id());
        // Three entries: Sniper, rifle and the default definition that the unknown and null
        // lookups returned.
        assertEquals(3, HeatUiRegistry.values().size());
    }

    @Test
    void definitionWithoutSizeIsRefused() {
        String json = "{\"textures\": {\"background\": \"a\", \"progress\": \"b\", \"mask\": \"c\"}}";
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
            () -> HeatUiDefinition.fromReader(new StringReader(json), "broken"));
        // The message must name the missing field in quotes.
        assertEquals(true, e.getMessage().contains("'size'"));
    }
}
