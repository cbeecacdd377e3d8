/*
 * Shows the extension packs found in the registry's extensions folder and lets the user add packs
 * by dropping files or folders onto the screen, remove the selected pack after confirmation, open
 * that folder, or open a browse page. Dropped paths are filtered to those that hold an ext.json,
 * then copied into the folder unless a file of the same name or a pack with the same
 * case-insensitive "name" is already there; the list is then refreshed. Each outcome is posted
 * through notificationDialog and notificationDialogTimer, which tick counts down and render shows
 * only while it is positive, otherwise a drag hint. Adding or removing a pack also raises a toast
 * saying a restart is needed.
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

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ExtensionPackScreen extends Screen {
    private static final Logger LOGGER = LogManager.getLogger("pointblank");
    private static final String DEFAULT_BROWSE_URL = "https://www.curseforge.com/minecraft/search?page=1&pageSize=20&sortBy=relevancy&class=customization&search=point+blank";

    private final Screen parent;
    private ExtensionPackSelectionList packList;
    /**
     * Footer message that render shows in place of the drag hint while notificationDialogTimer is
     * above zero; each new outcome overwrites it.
     */
    private Component notificationDialog;
    /**
     * Ticks left for notificationDialog; every writer sets it to 100 and tick lowers it by one, so
     * a message lasts 100 ticks unless replaced.
     */
    private int notificationDialogTimer;
    private Button openFolderButton;
    private Button removeButton;
    private Button browseButton;

    public ExtensionPackScreen(Screen parent) {
        super(Component.translatable("screen.pointblank.packs.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        super.init();

        int buttonWidth = 100;
        int buttonHeight = 20;
        int buttonGap = 8;

        // Create bottom buttons with centered alignment
        int totalWidth = buttonWidth * 3 + buttonGap * 2;
        // With a 400-pixel-wide screen the row is 3*100+2*8 = 316 wide and starts at max(10,
        // (400-316)/2) = 42, ending at 358, inside the 390 limit.
        int minPadding = 10;
        int buttonsY = this.height - 27;

        int startX = Math.max(minPadding,
                (this.width - totalWidth) / 2);

        // Ensure buttons don't exceed screen width
        if (startX + totalWidth > this.width - minPadding) {
            startX = Math.max(minPadding, this.width - minPadding - totalWidth);
        }

        // The list fills the width from y=20 to height-46, leaving the strip below for the footer
        // text at height-40 and the buttons at height-27.
        this.packList = new ExtensionPackSelectionList(this, this.minecraft,
                this.width, this.height, 20, this.height - 46);
        this.addRenderableWidget(this.packList);

        // Done button
        this.addRenderableWidget(Button.builder(
                        CommonComponents.GUI_DONE,
                        button -> onClose()
                )
                .bounds(startX + (buttonWidth + buttonGap)*2, buttonsY, buttonWidth, buttonHeight)
                .build());

        // Open Pack Folder button
        this.openFolderButton = this.addRenderableWidget(Button.builder(
                        Component.translatable("screen.pointblank.packs.openFolder"),
                        button -> openPackFolder()
                )
                .bounds(startX, buttonsY, buttonWidth, buttonHeight)
                .build());

        // Remove button
        this.removeButton = this.addRenderableWidget(Button.builder(
                        Component.translatable("screen.pointblank.packs.remove"),
                        button -> confirmRemoveSelectedPack()
                )
                .bounds(startX + buttonWidth + buttonGap, buttonsY, buttonWidth, buttonHeight)
                .build());
        // Starts disabled because nothing is selected yet; tick re-evaluates it every tick from
        // the list's selection.
        removeButton.active = false;

        // Browse button, placed right of the title
        int browseButtonSize = 15;
        int titleWidth = this.font.width(this.title);
        // Puts the button 4 pixels right of the centred title's right edge, then clamps it into
        // [4, width-19] so the 15-pixel button stays on screen.
        int browseButtonX = this.width / 2 + titleWidth / 2 + 4;
        // Ensure button stays within screen bounds
        browseButtonX = Math.min(this.width - browseButtonSize - 4, Math.max(4, browseButtonX));

        this.browseButton = this.addRenderableWidget(Button.builder(
                        Component.literal("🔍"),
                        button -> openBrowseUrl()
                )
                .bounds(browseButtonX, 2, browseButtonSize, browseButtonSize)
                .tooltip(Tooltip.create(Component.translatable("screen.pointblank.packs.browse.tooltip")))
                .build());
    }

    @Override
    public void tick() {
        super.tick();
        if (notificationDialogTimer > 0) {
            notificationDialogTimer--;
        }

        // The guard covers ticks that arrive before init has built the list, when removeButton
        // would also be unset.
        if (packList != null) {
            ExtensionPackSelectionList.PackEntry selected = packList.getSelectedPack();
            removeButton.active = selected != null;
        }
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);

        // Draw title
        guiGraphics.drawCenteredString(this.font, this.title, this.width / 2, 6, 0xFFFFFFFF);

        final Component footerText;
        final int footerColor;
        // The timer alone decides expiry; notificationDialog is never cleared, only hidden once
        // the timer reaches zero.
        if(notificationDialog != null && notificationDialogTimer > 0) {
            footerText = notificationDialog;
            footerColor = 0xFFFFFFFF;
        } else {
            // Drag-and-drop hint
            footerText = Component.translatable("screen.pointblank.packs.dragHint")
                    .withStyle(ChatFormatting.ITALIC);
            footerColor = 0xFFE0E0E0;
        }

        guiGraphics.drawCenteredString(this.font,
                footerText,
                this.width / 2, this.height - 40, footerColor);


    }

    @SuppressWarnings({"UnstableApiUsage", "UnreachableCode"})
    @Override
    public void onFilesDrop(List<Path> paths) {
        // Invalid paths are dropped silently here; they only affect the message chosen further
        // down when no path passes.
        List<Path> validPacks = paths.stream()
                .filter(this::isValidExtensionPack)
                .toList();

        // Packs are copied in drop order and the first failure sets its error message and returns,
        // so packs copied before it stay in the folder but the list is not refreshed and no
        // success message or toast appears.
        for (Path pack : validPacks) {
            String fileName = pack.getFileName().toString();
            try {
                copyPackToDirectory(pack);
            } catch (FileAlreadyExistsException e) {
                notificationDialog = Component.translatable("screen.pointblank.packs.copyErrorAlreadyExists", fileName)
                        .withStyle(ChatFormatting.ITALIC, ChatFormatting.RED); // Italic
                notificationDialogTimer = 100;
                return; // return early, otherwise the rest would override the error
            } catch (DuplicatePackNameException e) {
                notificationDialog = Component.translatable("screen.pointblank.packs.copyErrorDuplicateName", e.getPackName())
                        .withStyle(ChatFormatting.ITALIC, ChatFormatting.RED); // Italic
                notificationDialogTimer = 100;
                return; // return early, otherwise the rest would override the error
            } catch (IOException e) {
                LOGGER.warn("Error copying dragged extension pack", e);
                notificationDialog = Component.translatable("screen.pointblank.packs.copyError", fileName)
                        .withStyle(ChatFormatting.ITALIC, ChatFormatting.RED); // Italic
                notificationDialogTimer = 100;
                return; // return early, otherwise the rest would override the error
            }
        }

        if (packList != null) {
            packList.refresh();
        }

        // An empty drop or several invalid paths both take the generic failedAdd message; only a
        // single invalid path names its file.
        if (validPacks.isEmpty()) {
            // No valid packs were added
            if (paths.size() == 1) {
                // Single file dropped was invalid
                String fileName = paths.get(0).getFileName().toString();
                notificationDialog = Component.translatable("screen.pointblank.packs.failedAddSingle", fileName)
                        .withStyle(ChatFormatting.ITALIC, ChatFormatting.RED); // Italic
            } else {
                // Multiple files dropped, none were valid
                notificationDialog = Component.translatable("screen.pointblank.packs.failedAdd")
                        .withStyle(ChatFormatting.ITALIC, ChatFormatting.RED); // Italic
            }
        } else if (validPacks.size() == 1) {
            // Single valid pack added
            String packName = validPacks.get(0).getFileName().toString();
            notificationDialog = Component.translatable("screen.pointblank.packs.addedPack", packName)
                    .withStyle(ChatFormatting.ITALIC, ChatFormatting.YELLOW); // Italic
            showRestartRequiredNotification();
        } else {
            // Multiple valid packs added
            notificationDialog = Component.translatable("screen.pointblank.packs.addedPacks", validPacks.size())
                    .withStyle(ChatFormatting.ITALIC, ChatFormatting.YELLOW); // Italic
            showRestartRequiredNotification();
        }

        // Set once for all success and invalid-input branches; the error branches above set it
        // themselves before returning.
        notificationDialogTimer = 100;
    }

    /**
     * A directory needs an ext.json file at its top level; a file must end in ".zip"
     * (case-sensitive) and its archive must hold an "ext.json" entry at the root, and an archive
     * that cannot be opened counts as invalid.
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
     * Checks run in a fixed order: the target file name first (FileAlreadyExistsException), then
     * the pack name, compared lowercased so "Guns" clashes with "guns". A source whose name cannot
     * be read skips the name check and is still copied.
     */
    private void copyPackToDirectory(Path sourcePath) throws IOException, DuplicatePackNameException {
        Path targetDir = ExtensionRegistry.getExtensionsPath();
        Files.createDirectories(targetDir);
        String fileName = sourcePath.getFileName().toString();
        Path targetPath = targetDir.resolve(fileName);
        if (Files.exists(targetPath)) {
            throw new FileAlreadyExistsException(fileName);
        }

        // Check if a pack with the same name already exists
        String newPackName = getPackNameFromSource(sourcePath);
        if (newPackName != null) {
            Set<String> existingNames = getExistingPackNames();
            if (existingNames.contains(newPackName.toLowerCase())) {
                throw new DuplicatePackNameException(newPackName);
            }
        }

        if (Files.isDirectory(sourcePath)) {
            copyDirectory(sourcePath, targetPath);
        } else {
            Files.copy(sourcePath, targetPath);
        }
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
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
                    ZipEntry extEntry = zipFile.getEntry("ext.json");
                    if (extEntry != null) {
                        try (BufferedReader reader = new BufferedReader(
                                new InputStreamReader(zipFile.getInputStream(extEntry)))) {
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
     * Reads the name of each direct entry in the extensions folder through getPackNameFromSource
     * and stores it lowercased to match the check in copyPackToDirectory; a missing folder gives
     * an empty set, and a scan error returns whatever was collected before it.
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
     * Carries the clashing name so onFilesDrop can show it in the error message instead of the
     * file name.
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
     * Files.walk yields each directory before its contents, so target directories exist before
     * files are copied into them. The forEach lambda cannot throw IOException, so it is wrapped in
     * UncheckedIOException and unwrapped in the catch below. Files.copy without options fails on
     * an existing target.
     */
    private void copyDirectory(Path source, Path target) throws IOException {
        Files.createDirectories(target);
        try (Stream<Path> stream = Files.walk(source)) {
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
     * The selected entry is captured before the confirm screen replaces this one, and the callback
     * reopens this screen whether or not the user confirmed.
     */
    private void confirmRemoveSelectedPack() {
        ExtensionPackSelectionList.PackEntry selected = packList.getSelectedPack();
        if (selected == null) {
            return;
        }

        final String packName = selected.getPackName();

        this.minecraft.setScreen(
                new ConfirmScreen(
                        confirmed -> {
                            if (confirmed) {
                                removeSelectedPack(selected);
                            }
                            this.minecraft.setScreen(this);
                        },
                        Component.translatable("screen.pointblank.packs.confirmRemove.title"),
                        Component.translatable("screen.pointblank.packs.confirmRemove.message", packName)
                ));
    }

    /**
     * An entry whose path is null is skipped with no message. On success the list is refreshed
     * before the message and the restart toast, so the removed pack disappears at once.
     */
    private void removeSelectedPack(ExtensionPackSelectionList.PackEntry entry) {
        try {
            Path packPath = entry.getPackPath();
            if(packPath != null) {
                if (Files.isDirectory(packPath)) {
                    deleteDirectory(packPath);
                } else {
                    Files.deleteIfExists(packPath);
                }

                packList.refresh();

                notificationDialog = Component.translatable("screen.pointblank.packs.removed", entry.getPackName())
                        .withStyle(ChatFormatting.ITALIC, ChatFormatting.YELLOW); // Italic
                notificationDialogTimer = 100;
                showRestartRequiredNotification();
            }
        } catch (IOException e) {
            LOGGER.error("Failed to remove extension pack", e);
            notificationDialog = Component.translatable("screen.pointblank.packs.removeError", entry.getPackName())
                    .withStyle(ChatFormatting.ITALIC, ChatFormatting.RED); // Italic
            notificationDialogTimer = 100;
        }
    }

    /**
     * Files.walk yields a directory before its contents, and each descendant path starts with its
     * parent's path, so it compares greater; sorting in reverse puts every child before its
     * parent, which leaves each directory empty by the time it is deleted. The
     * UncheckedIOException wrapping works as in copyDirectory.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void deleteDirectory(Path directory) throws IOException {
        try (Stream<Path> stream = Files.walk(directory)) {
            stream.sorted((a, b) -> b.compareTo(a))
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
     * Reuses the game's periodic-notification toast id for the restart notice shown after packs
     * are added or removed.
     */
    private void showRestartRequiredNotification() {
        SystemToast.add(Minecraft.getInstance().getToastManager(),
                SystemToast.SystemToastId.PERIODIC_NOTIFICATION,
                Component.translatable("screen.pointblank.packs.restartRequired.title"),
                Component.translatable("screen.pointblank.packs.restartRequired.message")
        );
    }

    /**
     * Runs on the common fork-join pool rather than the render thread; the folder is created first
     * so there is something for the platform to open even before any pack was added.
     */
    private void openPackFolder() {
        CompletableFuture.runAsync(() -> {
            Path packPath = ExtensionRegistry.getExtensionsPath();
            try {
                if (!Files.exists(packPath)) {
                    Files.createDirectories(packPath);
                }
                Util.getPlatform().openPath(packPath);
            } catch (IOException e) {
                LOGGER.error("Failed to open pack folder", e);
            }
        });
    }

    /**
     * Any failure to hand the URI to the platform is only logged; the user sees no message.
     */
    private void openBrowseUrl() {
        // Open the CurseForge search page
        try {
            Util.getPlatform().openUri(DEFAULT_BROWSE_URL);
        } catch (Exception e) {
            LOGGER.error("Failed to open browse URL", e);
        }
    }

    /**
     * Returns to the screen that opened this one rather than closing all screens.
     */
    @Override
    public void onClose() {
        this.minecraft.setScreen(this.parent);
    }

    /**
     * Returning false keeps the game running while this screen is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Lets other classes post a footer message with the same 100-tick lifetime used by this
     * screen's own messages.
     */
    public void displayNotification(Component component) {
        notificationDialog = component;
        notificationDialogTimer = 100;
    }

}
