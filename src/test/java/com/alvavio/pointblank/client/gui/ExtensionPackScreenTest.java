/*
 * Drives the extension-pack screen over the `pointblank` folder of a game directory shared by all
 * tests. Before each test, a folder pack `alpha` and a zip pack `beta.zip` are written, each with
 * an `ext.json` naming it, and a fresh screen is opened over them. The tests read drawn frames and
 * click through `Screens` to check listing, installing a dropped folder, refusing a duplicate
 * name, removing after confirmation, and skipping unreadable packs. Since the folder persists
 * between tests, packs added later must be deleted again or they show up in other tests.
 */
package com.alvavio.pointblank.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.fabricmc.loader.FabricHost;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConfirmScreen;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExtensionPackScreenTest {
    @TempDir
    static Path gameDir;

    private final Minecraft minecraft = Minecraft.getInstance();
    private final Path extensions = gameDir.resolve("pointblank");
    private ExtensionPackScreen screen;

    @BeforeAll
    static void start() throws Exception {
        FabricHost.start(gameDir);
    }

    @BeforeEach
    void openScreenOverTwoPacks() throws Exception {
        // Written again before every test, so a pack removed by one test is back for the next.
        folderPack(extensions.resolve("alpha"), "Alpha Pack");
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(Files.createDirectories(extensions).resolve("beta.zip")))) {
            zipEntry(zip, "ext.json", "{\"name\": \"Beta Pack\"}");
            // The pack's only item file, whose gun name the screen reports later as the pack's
            // fallback gun item.
            zipEntry(zip, "assets/pointblank/items/beta_rifle.json", "{\"type\": \"gun\", \"name\": \"beta_rifle\"}");
        }
        // A null parent, as in every other screen opened directly by these tests.
        screen = new ExtensionPackScreen(null);
        minecraft.setScreen(screen);
    }

    @Test
    void listsBothPacksAndInstallsADroppedPackButRefusesADuplicateName() throws Exception {
        List<String> text = Screens.frame();
        assertTrue(text.containsAll(List.of("Alpha Pack", "Beta Pack", "alpha", "beta.zip")), text.toString());
        assertEquals("beta_rifle", entry("Beta Pack").getPackInfo().getFallbackGunItemName());

        int toasts = minecraft.getToastManager().getToasts().size();
        // The dropped folder lies outside the pack folder. It is copied in under its own folder
        // name, so `gamma/ext.json` appears and one more toast is shown.
        screen.onFilesDrop(List.of(folderPack(gameDir.resolve("downloads/gamma"), "Gamma")));
        assertTrue(Files.exists(extensions.resolve("gamma/ext.json")));
        assertTrue(Screens.frame().containsAll(List.of("Gamma", "Added gamma")));
        assertEquals(toasts + 1, minecraft.getToastManager().getToasts().size());

        // `alpha pack` differs from the installed `Alpha Pack` only in case, yet it is refused, so
        // the name check ignores case.
        screen.onFilesDrop(List.of(folderPack(gameDir.resolve("downloads/other"), "alpha pack")));
        assertFalse(Files.exists(extensions.resolve("other")));
        assertTrue(Screens.frame().contains("A pack named alpha pack is already installed"));
    }

    @Test
    void confirmedRemoveDeletesTheSelectedPack() {
        ExtensionPackSelectionList.PackEntry alpha = entry("Alpha Pack");
        // A click in the middle of the alpha row selects that pack before Remove is pressed.
        Screens.click(alpha.getX() + alpha.getWidth() / 2.0, alpha.getY() + alpha.getHeight() / 2.0);
        FabricHost.tick(1);

        Screens.click("Remove");
        assertInstanceOf(ConfirmScreen.class, minecraft.screen);
        // Confirming returns to this same screen instance instead of a new one, and the pack
        // folder is gone from disk.
        Screens.click("Yes");

        assertSame(screen, minecraft.screen);
        assertFalse(Files.exists(extensions.resolve("alpha")));
        List<String> text = Screens.frame();
        assertTrue(text.contains("Removed Alpha Pack") && !text.contains("Alpha Pack"), text.toString());
    }

    @Test
    void aPackWhoseExtJsonIsMalformedOrEmptyIsSkippedAndTheOthersAreListed() throws Exception {
        // Cut off after the key, so this is not valid JSON.
        Files.writeString(Files.createDirectories(extensions.resolve("broken")).resolve("ext.json"), "{\"name\": ");
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(extensions.resolve("empty.zip")))) {
            zipEntry(zip, "ext.json", "");
        }
        try {
            // A new screen reads the pack folder again, now with the two unreadable packs in it.
            minecraft.setScreen(screen = new ExtensionPackScreen(null));
            List<String> text = Screens.frame();
            assertTrue(text.containsAll(List.of("Alpha Pack", "Beta Pack")) && !text.contains("broken") && !text.contains("empty.zip"), text.toString());
        } finally {
            Files.delete(extensions.resolve("broken/ext.json"));
            Files.delete(extensions.resolve("broken"));
            Files.delete(extensions.resolve("empty.zip"));
        }
    }

    private ExtensionPackSelectionList.PackEntry entry(String packName) {
        // Assumes the pack list is the screen's first child.
        ExtensionPackSelectionList list = (ExtensionPackSelectionList) screen.children().get(0);
        // Row entries that are not packs are skipped. If no pack matches the name, `orElseThrow`
        // fails the test.
        return list.children().stream()
                .filter(e -> e instanceof ExtensionPackSelectionList.PackEntry p && p.getPackName().equals(packName))
                .map(ExtensionPackSelectionList.PackEntry.class::cast).findFirst().orElseThrow();
    }

    /**
     * Creates the folder with any missing parents and returns it, so it can be handed straight to
     * `onFilesDrop`.
     */
    private static Path folderPack(Path folder, String name) throws IOException {
        Files.createDirectories(folder);
        Files.writeString(folder.resolve("ext.json"), "{\"name\": \"" + name + "\"}");
        return folder;
    }

    private static void zipEntry(ZipOutputStream zip, String name, String content) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(content.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }
}
