/*
 * Manages the extension packs kept in the folder returned by
 * ExtensionRegistry.getExtensionsPath(). Packs are added by dropping directories or .zip files
 * that contain ext.json, and removed after a confirmation dialog; buttons also open the folder or
 * a search page. A drop passes each path through isValidExtensionPack and then
 * copyPackToDirectory, which refuses a file-name clash, or a case-insensitive clash with any
 * installed pack's ext.json name, before copying. Every outcome uses the shared notificationDialog
 * and notificationDialogTimer pair: a message is set with a 100-tick count, the tick method counts
 * it down, and rendering shows it until zero, then the drag hint.
 */
package com.alvavio.pointblank.client.gui;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.alvavio.pointblank.registry.ExtensionRegistry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.file.DirectoryStream;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.minecraft.class_124;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_370;
import net.minecraft.class_410;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5244;
import net.minecraft.class_7919;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ExtensionPackScreen extends class_437 {
    private static final Logger LOGGER = LogManager.getLogger("pointblank");

    /** URL that opens a pre-filtered CurseForge search for Point Blank packs. */
    private static final String DEFAULT_BROWSE_URL =
            "https://www.curseforge.com/minecraft/search?page=1&pageSize=20&sortBy=relevancy&class=customization&search=point+blank";

    /**
     * Screen shown again when this one is closed through method_25419, which the Done button
     * calls.
     */
    private final class_437 parent;

    // GUI components
    private ExtensionPackSelectionList packList;
    /**
     * Current message; render shows it only while notificationDialogTimer is above zero, so after
     * expiry it stays set but is no longer drawn.
     */
    private class_2561 notificationDialog;
    /**
     * Remaining display time in ticks; every message path sets it to 100, and the tick method
     * lowers it by one per call, stopping at zero.
     */
    private int notificationDialogTimer;
    private class_4185 openFolderButton;
    /**
     * Starts inactive and is switched on by the tick method only while the list reports a
     * selection.
     */
    private class_4185 removeButton;
    private class_4185 browseButton;

    public ExtensionPackScreen(class_437 parent) {
        super(class_2561.method_43471("screen.pointblank.packs.title"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        // Three 100-wide buttons with two 8-pixel gaps make groupWidth 316. On a 400-wide screen
        // groupStartX is (400 - 316) / 2 = 42, which puts the folder button at 42, Remove at 150
        // and Done at 258, all 27 pixels above the bottom edge.
        final int buttonW = 100;
        final int buttonH = 20;
        final int buttonGap = 8;                          // Gap between buttons
        final int groupWidth = buttonW * 3 + buttonGap * 2;
        final int sideMargin = 10;

        int buttonY = this.field_22790 - 27;
        // The max keeps at least a 10-pixel margin on narrow screens: at width 320 the centered
        // value (320 - 316) / 2 = 2 becomes 10.
        int groupStartX = Math.max(sideMargin, (this.field_22789 - groupWidth) / 2);

        if (groupStartX + groupWidth > this.field_22789 - sideMargin) {
            groupStartX = Math.max(sideMargin, this.field_22789 - sideMargin - groupWidth);
        }

        // Create selection list for extension packs
        packList = new ExtensionPackSelectionList(this, field_22787, this.field_22789, this.field_22790, 20, this.field_22790 - 46);
        this.method_37063(packList);

        // Done button on the right
        this.method_37063(class_4185.method_46430(class_5244.field_24334, (button) -> this.method_25419())
                .method_46434(groupStartX + (buttonW + buttonGap) * 2, buttonY, buttonW, buttonH).method_46431());

        // Open Packs Folder button on the left
        openFolderButton = class_4185.method_46430(class_2561.method_43471("screen.pointblank.packs.openFolder"), (button) -> this.openPackFolder())
                .method_46434(groupStartX, buttonY, buttonW, buttonH).method_46431();
        this.method_37063(openFolderButton);

        // Remove Pack button (disabled by default)
        removeButton = class_4185.method_46430(class_2561.method_43471("screen.pointblank.packs.remove"), (button) -> this.confirmRemoveSelectedPack())
                .method_46434(groupStartX + buttonW + buttonGap, buttonY, buttonW, buttonH).method_46431();
        removeButton.field_22763 = false;
        this.method_37063(removeButton);

        // The title is rendered centered; a CurseForge browse button is
        // placed immediately to the right of it, on the same line.
        int browseSize = 15;
        // titleRight is the right edge of the centered title. With width 400 and an 80-pixel title
        // it is 240, so browseX is 244; the min and max keep the 15-pixel button between x = 4 and
        // width - 19, so it stays on screen.
        int titleRight = this.field_22789 / 2 + this.field_22793.method_27525(this.field_22785) / 2;
        int browseX = Math.min(this.field_22789 - browseSize - 4, Math.max(4, titleRight + 4));
        browseButton = class_4185.method_46430(class_2561.method_43470("🔍"), (button) -> this.openBrowseUrl())
                .method_46434(browseX, 2, browseSize, browseSize)
                .method_46436(class_7919.method_47407(class_2561.method_43471("screen.pointblank.packs.browse.tooltip")))
                .method_46431();
        this.method_37063(browseButton);
    }

    @Override
    public void method_25393() {
        super.method_25393();
        if (notificationDialogTimer > 0) {
            notificationDialogTimer--;
        }
        // Enable/disable remove button based on selection
        if (packList != null) {
            ExtensionPackSelectionList.PackEntry selected = packList.getSelectedPack();
            removeButton.field_22763 = (selected != null);
        }
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
        // Title
        guiGraphics.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 6, -1);

        // Always show instruction text or notification
        class_2561 displayText;
        int color;
        // Once the timer reaches zero the message is no longer drawn and the gray drag hint
        // returns; -1 is opaque white and 0xFFE0E0E0 an opaque light gray.
        if (notificationDialog != null && notificationDialogTimer > 0) {
            displayText = notificationDialog;
            color = -1;
        } else {
            displayText = class_2561.method_43471("screen.pointblank.packs.dragHint").method_27692(class_124.field_1056);
            color = 0xFFE0E0E0;
        }

        // Draw instruction/notification text above buttons
        guiGraphics.method_27534(this.field_22793, displayText, this.field_22789 / 2, this.field_22790 - 40, color);
    }

    // Handle file drops
    public void method_29638(List<Path> paths) {
        // Paths that fail isValidExtensionPack are dropped silently here. The message below counts
        // only the valid ones, so dropping three paths of which two are packs reports two added
        // packs.
        List<Path> validPacks = paths.stream()
                .filter(this::isValidExtensionPack)
                .toList();

        // Try to copy packs first, tracking any errors
        for (Path packPath : validPacks) {
            String fileName = packPath.getFileName().toString();
            try {
                copyPackToDirectory(packPath);
            } catch (FileAlreadyExistsException e) {
                // Stop processing if pack already exists
                notificationDialog = class_2561.method_43469("screen.pointblank.packs.copyErrorAlreadyExists", fileName)
                        .method_27695(class_124.field_1056, class_124.field_1061);
                notificationDialogTimer = 100;
                return;
            } catch (DuplicatePackNameException e) {
                // Stop processing if pack name is a duplicate
                notificationDialog = class_2561.method_43469("screen.pointblank.packs.copyErrorDuplicateName", e.getPackName())
                        .method_27695(class_124.field_1056, class_124.field_1061);
                notificationDialogTimer = 100;
                return;
            } catch (IOException e) {
                LOGGER.warn("Error copying dragged extension pack", e);
                notificationDialog = class_2561.method_43469("screen.pointblank.packs.copyError", fileName)
                        .method_27695(class_124.field_1056, class_124.field_1061);
                notificationDialogTimer = 100;
                return;
            }
        }

        // All packs copied successfully (if any)
        if (packList != null) {
            packList.refresh();
        }

        // Show result notification
        if (validPacks.isEmpty()) {
            if (paths.size() == 1) {
                String fileName = paths.get(0).getFileName().toString();
                notificationDialog = class_2561.method_43469("screen.pointblank.packs.failedAddSingle", fileName)
                        .method_27695(class_124.field_1056, class_124.field_1061);
            } else {
                notificationDialog = class_2561.method_43471("screen.pointblank.packs.failedAdd")
                        .method_27695(class_124.field_1056, class_124.field_1061);
            }
        } else {
            // A successful drop raises the restart toast once, whatever the number of packs.
            if (validPacks.size() == 1) {
                String packName = validPacks.get(0).getFileName().toString();
                notificationDialog = class_2561.method_43469("screen.pointblank.packs.addedPack", packName)
                        .method_27695(class_124.field_1056, class_124.field_1054);
                // Show restart notification
                showRestartRequiredNotification();
            } else {
                notificationDialog = class_2561.method_43469("screen.pointblank.packs.addedPacks", validPacks.size())
                        .method_27695(class_124.field_1056, class_124.field_1054);
                // Show restart notification
                showRestartRequiredNotification();
            }
        }
        notificationDialogTimer = 100;
    }

    /**
     * A directory qualifies when ext.json sits directly inside it. A file qualifies when its name
     * ends in lowercase ".zip" and the archive has a top-level ext.json entry; an archive that
     * cannot be opened counts as invalid, and any other path is rejected.
     */
    private boolean isValidExtensionPack(Path path) {
        if (Files.isDirectory(path)) {
            return Files.exists(path.resolve("ext.json"));
        } else if (path.toString().endsWith(".zip")) {
            try (ZipFile zipFile = new ZipFile(path.toFile())) {
                return zipFile.getEntry("ext.json") != null;
            } catch (IOException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * The target folder is created first, then a same-named entry there is rejected, then the pack
     * name is compared with every installed pack, and only then is anything copied. A pack whose
     * name cannot be read skips the name check entirely.
     */
    private void copyPackToDirectory(Path sourcePath) throws IOException, DuplicatePackNameException {
        Path targetDir = ExtensionRegistry.getExtensionsPath();
        Files.createDirectories(targetDir);

        String fileName = sourcePath.getFileName().toString();
        Path targetPath = targetDir.resolve(fileName);

        // Check if pack already exists
        if (Files.exists(targetPath)) {
            throw new FileAlreadyExistsException(fileName);
        }

        // Check for duplicate pack name
        String newPackName = getPackNameFromSource(sourcePath);
        if (newPackName != null) {
            Set<String> existingNames = getExistingPackNames();
            // Both sides are lowercased, so a dropped pack named "Guns" clashes with an installed
            // "guns".
            if (existingNames.contains(newPackName.toLowerCase())) {
                throw new DuplicatePackNameException(newPackName);
            }
        }

        if (Files.isDirectory(sourcePath)) {
            copyDirectory(sourcePath, targetPath);
        } else {
            // A zip is copied as one file; Files.copy without options throws
            // FileAlreadyExistsException if the target appeared after the earlier existence check.
            Files.copy(sourcePath, targetPath);
        }
    }

    /**
     * Extracts the pack name from the ext.json file of the source pack.
     * Returns null if the pack name cannot be determined.
     */
    private String getPackNameFromSource(Path sourcePath) {
        try {
            if (Files.isDirectory(sourcePath)) {
                Path extJson = sourcePath.resolve("ext.json");
                if (Files.exists(extJson)) {
                    try (BufferedReader reader = Files.newBufferedReader(extJson)) {
                        JsonObject json = new Gson().fromJson(reader, JsonObject.class);
                        if (json != null && json.has("name")) {
                            return json.get("name").getAsString();
                        }
                    }
                }
            } else if (sourcePath.toString().endsWith(".zip")) {
                try (ZipFile zipFile = new ZipFile(sourcePath.toFile())) {
                    ZipEntry entry = zipFile.getEntry("ext.json");
                    if (entry != null) {
                        try (BufferedReader reader = new BufferedReader(
                                new InputStreamReader(zipFile.getInputStream(entry)))) {
                            JsonObject json = new Gson().fromJson(reader, JsonObject.class);
                            if (json != null && json.has("name")) {
                                return json.get("name").getAsString();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.debug("Could not read pack name from {}", sourcePath, e);
        }
        return null;
    }

    /**
     * Gets the set of existing pack names (lowercased for case-insensitive comparison).
     */
    private Set<String> getExistingPackNames() {
        Set<String> names = new HashSet<>();
        Path extensionsPath = ExtensionRegistry.getExtensionsPath();
        if (!Files.exists(extensionsPath) || !Files.isDirectory(extensionsPath)) {
            return names;
        }

        try (DirectoryStream<Path> stream = Files.newDirectoryStream(extensionsPath)) {
            for (Path entry : stream) {
                String name = getPackNameFromSource(entry);
                if (name != null) {
                    names.add(name.toLowerCase());
                }
            }
        } catch (IOException e) {
            LOGGER.debug("Error scanning existing pack names", e);
        }
        return names;
    }

    /**
     * Exception thrown when a duplicate pack name is detected during copy.
     */
    private static class DuplicatePackNameException extends Exception {
        private final String packName;

        public DuplicatePackNameException(String packName) {
            super("Pack with name '" + packName + "' already exists");
            this.packName = packName;
        }

        public String getPackName() {
            return packName;
        }
    }

    /**
     * Rebuilds source's tree under target. It is used only for directory packs, and target is the
     * path whose absence copyPackToDirectory has just checked.
     */
    private void copyDirectory(Path source, Path target) throws IOException {
        Files.createDirectories(target);

        try (Stream<Path> stream = Files.walk(source)) {
            // The first path walked is source itself; relativizing it gives an empty path, so it
            // maps to target, which already exists. Files.copy is called without options, so a
            // file already present at the destination fails the copy. The lambda cannot throw
            // checked exceptions, so failures are wrapped and leave as IOException, and files
            // copied so far remain.
            stream.forEach(sourcePath -> {
                try {
                    Path targetPath = target.resolve(source.relativize(sourcePath));
                    if (Files.isDirectory(sourcePath)) {
                        Files.createDirectories(targetPath);
                    } else {
                        Files.copy(sourcePath, targetPath);
                    }
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
        } catch (UncheckedIOException e) {
            throw e.getCause();
        }
    }

    /**
     * The entry is captured when the button is pressed, so the confirmation acts on that entry
     * even if the list changes while the dialog is open.
     */
    private void confirmRemoveSelectedPack() {
        ExtensionPackSelectionList.PackEntry selected = packList.getSelectedPack();
        if (selected == null) {
            return;
        }

        String packName = selected.getPackName();

        // Show confirmation dialog
        this.field_22787.method_1507(new class_410(confirmed -> {
            if (confirmed) {
                removeSelectedPack(selected);
            }
            // Return to this screen
            this.field_22787.method_1507(this);
        }, class_2561.method_43471("screen.pointblank.packs.confirmRemove.title"),
                class_2561.method_43469("screen.pointblank.packs.confirmRemove.message", packName)));
    }

    /**
     * A null path does nothing and shows no message. A directory is deleted recursively and a file
     * through deleteIfExists, so a file that is already gone still counts as removed. Refresh,
     * message and toast run only after the deletion succeeds; any IOException shows the removal
     * error instead.
     */
    private void removeSelectedPack(ExtensionPackSelectionList.PackEntry entry) {
        try {
            Path packPath = entry.getPackPath();
            if (packPath != null) {
                if (Files.isDirectory(packPath)) {
                    deleteDirectory(packPath);
                } else {
                    Files.deleteIfExists(packPath);
                }

                packList.refresh();
                notificationDialog = class_2561.method_43469("screen.pointblank.packs.removed", entry.getPackName())
                        .method_27695(class_124.field_1056, class_124.field_1054);
                notificationDialogTimer = 100;

                // Show restart notification
                showRestartRequiredNotification();
            }
        } catch (IOException e) {
            LOGGER.error("Failed to remove extension pack", e);
            notificationDialog = class_2561.method_43469("screen.pointblank.packs.removeError", entry.getPackName())
                    .method_27695(class_124.field_1056, class_124.field_1061);
            notificationDialogTimer = 100;
        }
    }

    private void deleteDirectory(Path directory) throws IOException {
        try (Stream<Path> stream = Files.walk(directory)) {
            // Paths under a directory sort after it because they extend it, so the reversed order
            // reaches every file and subdirectory before its parent and each delete finds its
            // directory empty. A failed delete is rethrown as an IOException, and whatever was
            // deleted before it stays deleted.
            stream.sorted((a, b) -> b.compareTo(a)) // Reverse order to delete files before directories
                  .forEach(path -> {
                      try {
                          Files.delete(path);
                      } catch (IOException e) {
                          throw new UncheckedIOException(e);
                      }
                  });
        } catch (UncheckedIOException e) {
            throw e.getCause();
        }
    }

    /**
     * Shared by successful drops and removals; the toast's title and text come from the
     * restartRequired translation keys.
     */
    private void showRestartRequiredNotification() {
        // Show Minecraft system toast notification
        class_370.method_27024(
                class_310.method_1551().method_1566(),
                class_370.class_9037.field_47588,
                class_2561.method_43471("screen.pointblank.packs.restartRequired.title"),
                class_2561.method_43471("screen.pointblank.packs.restartRequired.message")
        );
    }

    /**
     * Runs through CompletableFuture.runAsync, off the caller's thread. The folder is created
     * first when missing so that there is something to open, and a creation failure is only
     * logged.
     */
    private void openPackFolder() {
        // Open the folder on a background thread
        CompletableFuture.runAsync(() -> {
            Path packPath = ExtensionRegistry.getExtensionsPath();
            try {
                if (!Files.exists(packPath)) {
                    Files.createDirectories(packPath);
                }

                class_156.method_668().method_60932(packPath);
            } catch (IOException e) {
                LOGGER.error("Failed to open pack folder", e);
            }
        });
    }

    /**
     * Any exception from opening the search URL is logged and swallowed, so pressing the button
     * cannot throw out of this screen.
     */
    private void openBrowseUrl() {
        try {
            class_156.method_668().method_670(DEFAULT_BROWSE_URL);
        } catch (Exception e) {
            LOGGER.error("Failed to open browse URL", e);
        }
    }

    /**
     * Closing, including through the Done button, shows parent again.
     */
    @Override
    public void method_25419() {
        this.field_22787.method_1507(parent);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Lets other code post a message into the same slot used for drop and removal results; it
     * replaces any current message and restarts the 100-tick countdown.
     */
    public void displayNotification(class_2561 component) {
        this.notificationDialog = component;
        this.notificationDialogTimer = 100; // Display for 100 ticks
    }
}
