/*
 * Checks how extension packs under the game folder's pointblank directory are merged into one
 * pack. A folder pack, a_pack, and a zip pack, b_pack.zip, are written once, and the Fabric host
 * is started on that folder. The pack finders gathered from an AddPackFindersEvent on the
 * bootstrap bus must then yield exactly one pack. Both tests read from that single opened
 * PackResources, which is held as static state and closed after all tests. Resources are looked up
 * in pack order, and recipe JSON in the older form must come back in the current form, whether it
 * is fetched directly or listed.
 */
package com.alvavio.pointblank.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.alvavio.pointblank.Platform;
import com.alvavio.pointblank.event.AddPackFindersEvent;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.FabricHost;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.RepositorySource;
import net.minecraft.server.packs.resources.IoSupplier;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExtensionPacksTest {
    /**
     * Older recipe shape: each key is an object holding item or tag, and the result names its item
     * under item.
     */
    private static final String OLD_RECIPE = """
            {"type": "minecraft:crafting_shaped", "pattern": ["ab"],
             "key": {"a": {"item": "minecraft:iron_ingot"}, "b": {"tag": "c:gunpowders"}},
             "result": {"item": "minecraft:gold_ingot", "count": 2}}""";
    /**
     * The same recipe in the current shape: keys are plain ids with a leading # for tags, and the
     * result uses id.
     */
    private static final String CURRENT_RECIPE = """
            {"type": "minecraft:crafting_shaped", "pattern": ["ab"],
             "key": {"a": "minecraft:iron_ingot", "b": "#c:gunpowders"},
             "result": {"id": "minecraft:gold_ingot", "count": 2}}""";

    @TempDir
    static Path gameDir;
    private static PackResources extensions;

    /** Two packs, a folder and a zip, hold the same texture; only the zip holds another. */
    @BeforeAll
    static void startWithTwoPacks() throws Exception {
        // a_pack comes before b_pack.zip in order, so its shared.txt is the one the first test
        // expects.
        Path folder = gameDir.resolve("pointblank/a_pack");
        write(folder, Map.of("ext.json", "{}", "assets/pointblank/textures/shared.txt", "from a",
                "data/pointblank/recipe/old.json", OLD_RECIPE, "data/pointblank/recipe/current.json", CURRENT_RECIPE));
        // Opening a zip file system with create set to true makes the zip file, and closing it at
        // the end of the try writes the entries out before the host scans the folder.
        try (FileSystem zip = FileSystems.newFileSystem(gameDir.resolve("pointblank/b_pack.zip"), Map.of("create", "true"))) {
            write(zip.getPath("/"), Map.of("ext.json", "{}", "assets/pointblank/textures/shared.txt", "from b",
                    "assets/pointblank/textures/only_b.txt", "only b"));
        }
        // Started only after both packs are on disk, so that both are there to be found under
        // gameDir/pointblank.
        FabricHost.start(gameDir);

        // The pack finders are asked as each pack repository is made (on NeoForge by its event).
        List<RepositorySource> sources = new ArrayList<>();
        // The event hands each finder to sources::add; the finders load nothing until loadPacks is
        // called below.
        Platform.getInstance().getBootstrapEventBus().postEvent(new AddPackFindersEvent(sources::add));
        List<Pack> packs = new ArrayList<>();
        sources.forEach(source -> source.loadPacks(packs::add));
        // One pack for both folders: the extension packs come out merged rather than one pack per
        // folder.
        assertEquals(1, packs.size());
        // Opened once and kept for every test; close runs after all of them.
        extensions = packs.get(0).open();
    }

    @AfterAll
    static void close() {
        extensions.close();
    }

    @Test
    void firstPackInOrderWinsAndAResourceOnlyTheSecondHasIsFound() throws IOException {
        assertEquals("from a", read(extensions.getResource(PackType.CLIENT_RESOURCES, texture("shared.txt"))));
        assertEquals("only b", read(extensions.getResource(PackType.CLIENT_RESOURCES, texture("only_b.txt"))));
        // A path that neither pack holds gives null rather than an exception.
        assertNull(extensions.getResource(PackType.CLIENT_RESOURCES, texture("missing.txt")));
    }

    @Test
    void oldRecipeJsonComesOutInTheCurrentFormAndCurrentJsonUnchanged() throws IOException {
        // Both sides are parsed before comparing, so key order and whitespace don't matter; only
        // the structure must match the current form.
        assertEquals(json(CURRENT_RECIPE), json(read(extensions.getResource(PackType.SERVER_DATA, recipe("old.json")))));
        assertEquals(json(CURRENT_RECIPE), json(read(extensions.getResource(PackType.SERVER_DATA, recipe("current.json")))));

        List<JsonElement> listed = new ArrayList<>();
        // Listing the recipe folder must hand out the converted text too, one entry per file:
        // old.json and current.json both come back in the current form.
        extensions.listResources(PackType.SERVER_DATA, "pointblank", "recipe", (id, resource) -> {
            try {
                listed.add(json(read(resource)));
            } catch (IOException e) {
                // The listing consumer can't throw IOException, so a read failure is wrapped and
                // fails the test.
                throw new IllegalStateException(e);
            }
        });
        assertEquals(List.of(json(CURRENT_RECIPE), json(CURRENT_RECIPE)), listed);
    }

    private static Identifier texture(String name) {
        return Identifier.fromNamespaceAndPath("pointblank", "textures/" + name);
    }

    private static Identifier recipe(String name) {
        return Identifier.fromNamespaceAndPath("pointblank", "recipe/" + name);
    }

    private static JsonElement json(String text) {
        return JsonParser.parseString(text);
    }

    /**
     * Closes the stream after reading and decodes the bytes as UTF-8, the charset
     * Files.writeString uses by default.
     */
    private static String read(IoSupplier<InputStream> resource) throws IOException {
        try (InputStream in = resource.get()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Also used by GunDefinitionsTest; it works on default file system paths and zip file system
     * paths alike, creating each parent folder before writing the text.
     */
    static void write(Path root, Map<String, String> files) throws IOException {
        for (Map.Entry<String, String> file : files.entrySet()) {
            Path path = root.resolve(file.getKey());
            Files.createDirectories(path.getParent());
            Files.writeString(path, file.getValue());
        }
    }
}
