/*
 * Builds a scrollable list of the extension packs found in the folder returned by
 * ExtensionRegistry.getExtensionsPath(). refresh() clears the rows and calls scanExtensionPacks.
 * That scan turns each subfolder or .zip archive holding an ext.json into a PackInfo through the
 * folder or zip loader. Each loader also reads a display name from pack.mcmeta and the name of the
 * first gun item definition under assets/pointblank/items. Every PackInfo becomes a PackEntry row,
 * followed by one label row, or just a "no packs" label when nothing was found. A left click on a
 * PackEntry sets the list's selection, which getSelectedPack returns.
 */
package com.alvavio.pointblank.client.gui;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.alvavio.pointblank.item.GunItem;
import com.alvavio.pointblank.item.ItemBuilder;
import com.alvavio.pointblank.registry.AmmoRegistry;
import com.alvavio.pointblank.registry.ExtensionRegistry;
import com.alvavio.pointblank.registry.ItemRegistry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.function.Supplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jspecify.annotations.Nullable;

public class ExtensionPackSelectionList extends ObjectSelectionList<ExtensionPackSelectionList.Entry> {

    private static final Logger LOGGER = LogManager.getLogger("pointblank");
    /**
     * Footer row added after the last pack entry; it is not added when the "no packs" label is
     * shown.
     */
    private static final Component PACK_LIST_LABEL = Component.translatable("screen.pointblank.packs.list.label")
                .withStyle(ChatFormatting.ITALIC, ChatFormatting.GRAY);
    private static final Component NO_PACKS_LABEL = Component.translatable("screen.pointblank.packs.noPacks")
            .withStyle(ChatFormatting.ITALIC, ChatFormatting.GRAY);
    private final ExtensionPackScreen screen;

    /**
     * The list height is bottom - top and each row is 30 px tall. refresh() runs here so the list
     * is filled as soon as it is built.
     */
    public ExtensionPackSelectionList(ExtensionPackScreen screen, Minecraft minecraft, int width, int height, int top, int bottom) {
        super(minecraft, width, bottom - top, top, 30);
        this.screen = screen;
        this.refresh();
    }

    /**
     * Rebuilds every row from disk on each call. Pack rows come in the order the directory stream
     * gives them, and the label row is always last.
     */
    public void refresh() {
        this.clearEntries(); // Clear existing entries
        List<PackInfo> packs = this.scanExtensionPacks();
        
        if (packs.isEmpty()) {

            this.addEntry(new LabelEntry(NO_PACKS_LABEL));
            
        } else {
            for (PackInfo pack : packs) {
                this.addEntry(new PackEntry(pack));
            }
            this.addEntry(new LabelEntry(PACK_LIST_LABEL));            
        }
    }

    /**
     * Returns an empty list when the path is missing or is not a folder. An IOException while
     * iterating is logged and the packs gathered so far are still returned. Entries that are
     * neither folders nor names ending in ".zip" (a case-sensitive match) are skipped, as are
     * folders and archives whose loader returns null.
     */
    private List<PackInfo> scanExtensionPacks() {
        List<PackInfo> packs = new ArrayList<>();
        Path extensionsPath = ExtensionRegistry.getExtensionsPath();
        
        if (!Files.exists(extensionsPath) || !Files.isDirectory(extensionsPath)) {
            return packs;
        }

        try (DirectoryStream<Path> stream = Files.newDirectoryStream(extensionsPath)) {
            for (Path entry : stream) {
                PackInfo info = null;
                if (Files.isDirectory(entry)) {
                    info = loadPackInfoFromDirectory(entry);
                } else if (entry.toString().endsWith(".zip")) {
                    info = loadPackInfoFromZip(entry);
                }
                if (info != null) {
                    packs.add(info);
                }
            }
        } catch (IOException e) {
            LOGGER.error("Error scanning extension packs", e);
        }

        return packs;
    }

    /**
     * Returns null when ext.json is absent, when Gson yields null for empty input, or when reading
     * or parsing fails. Otherwise every field except name may be null, and name falls back to the
     * folder name.
     */
    private PackInfo loadPackInfoFromDirectory(Path dirPath) {
        Path extJson = dirPath.resolve("ext.json");
        if (!Files.exists(extJson)) {
            return null;
        }

        try (BufferedReader reader = Files.newBufferedReader(extJson)) {
            Gson gson = new Gson();
            JsonObject json = gson.fromJson(reader, JsonObject.class);
            if (json == null) {
                return null;
            }
            
            String name = json.has("name") ? json.get("name").getAsString() : dirPath.getFileName().toString();
            String description = json.has("description") ? json.get("description").getAsString() : null;
            String author = json.has("author") ? json.get("author").getAsString() : null;
            String version = json.has("version") ? json.get("version").getAsString() : null;


            // Get the shown item
            String creativeTabIconItem = null;
            // Optional registry item name used first when choosing the row icon in
            // getIconItemStack.
            if (json.has("creativeTabIconItem"))
                creativeTabIconItem = json.get("creativeTabIconItem").getAsString();
            
            // Get display name from pack.mcmeta description
            String displayName = loadDisplayNameFromPackMcmeta(dirPath);
            
            // Find first GunItem definition for fallback icon
            String fallbackGunItemName = findFirstGunItemName(dirPath);
            
            // The final false marks this pack as folder-based.
            return new PackInfo(name, displayName, description, author, version, creativeTabIconItem, fallbackGunItemName, dirPath, false);
        } catch (IOException | JsonParseException e) {
            LOGGER.error("Error reading ext.json from {}", dirPath, e);
            return null;
        }
    }

    /**
     * Returns the "description" string inside the "pack" object of pack.mcmeta. It returns null
     * when the file, the object or the key is missing. Read errors are logged at debug level and
     * malformed JSON at warn level.
     */
    private String loadDisplayNameFromPackMcmeta(Path dirPath) {
        Path packMcmeta = dirPath.resolve("pack.mcmeta");
        if (!Files.exists(packMcmeta)) {
            return null;
        }
        try (BufferedReader reader = Files.newBufferedReader(packMcmeta)) {
            Gson gson = new Gson();
            JsonObject json = gson.fromJson(reader, JsonObject.class);
            if (json.has("pack")) {
                JsonObject pack = json.getAsJsonObject("pack");
                if (pack.has("description")) {
                    return pack.get("description").getAsString();
                }
            }
        } catch (IOException e) {
            LOGGER.debug("Could not read pack.mcmeta from {}", dirPath);
        } catch (JsonSyntaxException e) {
            LOGGER.warn("Malformed pack.mcmeta in {}: {}", dirPath, e.getMessage());
        }
        return null;
    }

    /**
     * Mirrors the folder loader, but looks up ext.json and pack.mcmeta only at the archive root.
     * The ZipFile stays open while the display name and gun scan are read, and try-with-resources
     * closes it once the PackInfo is built, so the PackInfo keeps only the path. A file that is
     * not a valid archive raises an IOException, which is logged and gives null.
     */
    private PackInfo loadPackInfoFromZip(Path zipPath) {
        try (ZipFile zipFile = new ZipFile(zipPath.toFile())) {
            ZipEntry extEntry = zipFile.getEntry("ext.json");
            if (extEntry == null) {
                return null;
            }

            // InputStreamReader without a charset decodes with the platform default, while
            // Files.newBufferedReader in the folder loader decodes UTF-8.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(zipFile.getInputStream(extEntry)))) {
                Gson gson = new Gson();
                JsonObject json = gson.fromJson(reader, JsonObject.class);
                if (json == null) {
                    return null;
                }
                
                String name = json.has("name") ? json.get("name").getAsString() : zipPath.getFileName().toString();
                String description = json.has("description") ? json.get("description").getAsString() : null;
                String author = json.has("author") ? json.get("author").getAsString() : null;
                String version = json.has("version") ? json.get("version").getAsString() : null;
                String creativeTabIconItem = json.has("creativeTabIconItem") ? json.get("creativeTabIconItem").getAsString() : null;
                
                // Get display name from pack.mcmeta description
                String displayName = loadDisplayNameFromZipPackMcmeta(zipFile);
                
                // Find first GunItem definition for fallback icon
                String fallbackGunItemName = findFirstGunItemName(zipFile);
                
                return new PackInfo(name, displayName, description, author, version, creativeTabIconItem, fallbackGunItemName, zipPath, true);
            }
        } catch (IOException | JsonParseException e) {
            LOGGER.error("Error reading ext.json from zip {}", zipPath, e);
            return null;
        }
    }

    /**
     * Lists only the *.json files directly inside assets/pointblank/items, with no subfolders, and
     * parses each with ItemBuilder.fromPath. The first builder that is a GunItem.Builder supplies
     * the returned name. Each file's failure is caught and logged at debug level, so one bad
     * definition does not stop the scan. "First" follows directory stream order, and the method
     * returns null when no gun definition is found.
     */
    private String findFirstGunItemName(Path dirPath) {
        Path itemsPath = dirPath.resolve("assets").resolve("pointblank").resolve("items");
        if (!Files.exists(itemsPath) || !Files.isDirectory(itemsPath)) {
            return null;
        }

        try (DirectoryStream<Path> itemFiles = Files.newDirectoryStream(itemsPath, "*.json")) {
            for (Path itemFile : itemFiles) {
                try {
                    ItemBuilder<?> itemBuilder = ItemBuilder.fromPath(itemFile, true);
                    if (itemBuilder instanceof GunItem.Builder) {
                        return itemBuilder.getItemName();
                    }
                } catch (Exception e) {
                    LOGGER.debug("Failed to read item definition {}", itemFile, e);
                }
            }
        } catch (IOException e) {
            LOGGER.debug("Could not scan items directory for {}", dirPath, e);
        }
        return null;
    }

    /**
     * Walks the entries in archive order. The prefix test also matches entries in subfolders, such
     * as assets/pointblank/items/sub/x.json, which the folder variant does not reach. Each entry's
     * parse errors are logged and skipped, and null is returned when no GunItem.Builder is found.
     */
    private String findFirstGunItemName(ZipFile zipFile) {
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                if (name.startsWith("assets/pointblank/items/") && name.endsWith(".json")) {
                    try {
                        ItemBuilder<?> itemBuilder = ItemBuilder.fromZipEntry(zipFile, entry, true);
                        if (itemBuilder instanceof GunItem.Builder) {
                            return itemBuilder.getItemName();
                        }
                    } catch (Exception e) {
                        LOGGER.debug("Failed to read item definition from zip entry {}", name, e);
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.debug("Could not scan zip for item definitions", e);
        }
        return null;
    }

    /**
     * Same lookup as the folder variant, reading pack.mcmeta from the archive root of an already
     * open ZipFile that the caller owns and closes.
     */
    private String loadDisplayNameFromZipPackMcmeta(ZipFile zipFile) {
        ZipEntry packMcmetaEntry = zipFile.getEntry("pack.mcmeta");
        if (packMcmetaEntry == null) {
            return null;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(zipFile.getInputStream(packMcmetaEntry)))) {
            Gson gson = new Gson();
            JsonObject json = gson.fromJson(reader, JsonObject.class);
            if (json.has("pack")) {
                JsonObject pack = json.getAsJsonObject("pack");
                if (pack.has("description")) {
                    return pack.get("description").getAsString();
                }
            }
        } catch (IOException e) {
            LOGGER.debug("Could not read pack.mcmeta from zip");
        } catch (JsonSyntaxException e) {
            LOGGER.warn("Malformed pack.mcmeta in zip: {}", e.getMessage());
        }
        return null;
    }

    @Override
    public int getRowWidth() {
        // For example, a list 300 px wide gives 250 px rows, and one 500 px wide gives 450, capped
        // to 400.
        return Math.min(400, this.width - 50); // Row width with padding, capped at 400
    }

    @Override
    protected int scrollBarX() {
        // Places the scrollbar 6 px in from the list's right edge.
        return this.getRight() - 6; // Scrollbar position
    }

    /**
     * A selected pack row gets a 1 px white frame filled with gray over its full bounds. The
     * darker path color and yellow title in PackEntry.renderContent are drawn on top of this fill.
     */
    @Override
    protected void renderSelection(GuiGraphics guiGraphics, Entry entry, int backgroundColor) {
        // Draw a border around pack entries
        if (entry instanceof PackEntry) {
            int left = entry.getX();
            int top = entry.getY();
            int right = left + entry.getWidth();
            int bottom = top + entry.getHeight();
            
            // White border
            guiGraphics.fill(left, top, right, bottom, 0xFFFFFFFF);
            // Gray fill
            guiGraphics.fill(left + 1, top + 1, right - 1, bottom - 1, 0xFF8E8E8E);
        } else {
            super.renderSelection(guiGraphics, entry, backgroundColor);
        }
    }

    /**
     * Get the currently selected pack entry.
     */
    public PackEntry getSelectedPack() {
        Entry selected = this.getSelected();
        if (selected instanceof PackEntry) {
            return (PackEntry) selected;
        }
        return null;
    }



    @Override
    public @Nullable Entry getFocused() {
        return super.getFocused();
    }

    /**
     * Holds the metadata read from one pack. The display name, description, author, version, icon
     * item and fallback gun name may each be null; only name and path are always set by the
     * loaders.
     */
    public static class PackInfo {
        private final String name;
        private final String displayName;
        private final String description;
        private final String author;
        private final String version;
        private final String creativeTabIconItem;
        private final String fallbackGunItemName; // First GunItem definition name in the pack
        private final Path path;
        private final boolean isZip;

        public PackInfo(String name, String displayName, String description, String author, String version, String creativeTabIconItem, String fallbackGunItemName, Path path, boolean isZip) {
            this.name = name;
            this.displayName = displayName;
            this.description = description;
            this.author = author;
            this.version = version;
            this.creativeTabIconItem = creativeTabIconItem;
            this.fallbackGunItemName = fallbackGunItemName;
            this.path = path;
            this.isZip = isZip;
        }

        public String getName() {
            return name;
        }

        /**
         * An empty display name counts as absent. For example, name "Guns" with version "1.2" and
         * no pack.mcmeta description gives "Guns v1.2".
         */
        public String getDisplayName() {
            // Prefer pack.mcmeta description, fall back to computed name
            if (displayName != null && !displayName.isEmpty()) {
                return displayName;
            }
            if (version != null && !version.isEmpty()) {
                return name + " v" + version;
            }
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String getAuthor() {
            return author;
        }

        public String getVersion() {
            return version;
        }

        public Path getPath() {
            return path;
        }



        public String getCreativeTabIconItem() {
            return creativeTabIconItem;
        }

        public String getFallbackGunItemName() {
            return fallbackGunItemName;
        }

        public boolean isZip() {
            return isZip;
        }

        /**
         * Get the display item stack for this pack's icon.
         * Priority: creativeTabIconItem -> fallbackGunItemName -> m4a1 -> ammocreative
         */
        public ItemStack getIconItemStack() {
            Item item = null;
            
            // Priority 1: explicit creative tab icon
            if (creativeTabIconItem != null && !creativeTabIconItem.isEmpty()) {
                Supplier<? extends Item> supplier = ItemRegistry.ITEMS.getItemsByName().get(creativeTabIconItem);
                if (supplier != null) {
                    item = supplier.get();
                }
            }
            
            // Priority 2: first gun item in the pack
            if (item == null) {
                if (fallbackGunItemName != null && !fallbackGunItemName.isEmpty()) {
                    Supplier<? extends Item> supplier = ItemRegistry.ITEMS.getItemsByName().get(fallbackGunItemName);
                    if (supplier != null) {
                        item = supplier.get();
                    }
                }
                
                // Priority 3: m4a1 as a safe default
                if (item == null) {
                    Supplier<? extends Item> m4a1Supplier = ItemRegistry.ITEMS.getItemsByName().get("m4a1");
                    // A missing "m4a1" registration leaves item null, so the creative ammo step
                    // still runs.
                    item = m4a1Supplier != null ? m4a1Supplier.get() : null;
                }
                
                // Priority 4: creative ammo registry
                if (item == null) {
                    item = AmmoRegistry.AMMOCREATIVE.get();
                }
            }

            return new ItemStack(item != null ? item : Items.AIR);
        }
    }

    /**
     * Common base type so the list can hold both label rows and pack rows.
     */
    public static abstract class Entry extends ObjectSelectionList.Entry<Entry> {
    }

    /**
     * Text-only row, used for the footer and for the "no packs" message.
     */
    public static class LabelEntry extends Entry {
        private final Component label;

        public LabelEntry(Component label) {
            this.label = label;
        }

        @Override
        public void renderContent(GuiGraphics guiGraphics, int mouseX, int mouseY, boolean isHovering, float partialTick) {
            Font font = Minecraft.getInstance().font;
            // The text is drawn 4 px above the value from getContentYMiddle.
            guiGraphics.drawCenteredString(font, label, this.getContentXMiddle(), this.getContentYMiddle() - 4, 0xFFAAAAAA);
        }

        public Component getNarration() {
            return this.label;
        }

        /**
         * Returns false so a click on a label is not handled by this row.
         */
        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean isDoubleClick) {
            return false;
        }
    }

    /**
     * Non-static so it can read and set the enclosing list's selection through
     * ExtensionPackSelectionList.this.
     */
    public class PackEntry extends Entry {
        private final PackInfo packInfo;

        public PackEntry(PackInfo packInfo) {
            this.packInfo = packInfo;
        }

        public String getPackName() {
            return packInfo.getName();
        }

        public Path getPackPath() {
            return packInfo.getPath();
        }

        public PackInfo getPackInfo() {
            return packInfo;
        }

        @Override
        public void renderContent(GuiGraphics guiGraphics, int mouseX, int mouseY, boolean isHovering, float partialTick) {
            Font font = Minecraft.getInstance().font;
            
            // Compares by identity. Because refresh() creates new entries, a selection made before
            // a refresh no longer matches any new row.
            boolean isSelected = ExtensionPackSelectionList.this.getSelected() == this;
            
            // Get entry bounds
            int left = this.getX();
            int top = this.getY();
            int width = this.getWidth();
            int height = this.getHeight();
            
            // Background highlight on hover when not selected
            if (isHovering && !isSelected) {
                guiGraphics.fill(left, top, left + width, top + height, 0x20FFFFFF);
            }
            
            // Icon border and background
            int iconX = left + 4;
            int iconY = top + 5;
            int iconSize = 18;
            guiGraphics.fill(iconX - 1, iconY - 1, iconX + iconSize - 1, iconY + iconSize - 1, 0xFF8B8B8B);
            guiGraphics.fill(iconX, iconY, iconX + iconSize - 2, iconY + iconSize - 2, 0xFFc6c6c6);
            
            // Draw the item icon
            ItemStack iconStack = packInfo.getIconItemStack();
            guiGraphics.renderItem(iconStack, iconX, iconY);
            
            // The text column starts 28 px in, clear of the icon that ends at left + 22. It leaves
            // 10 px on the right, so a 250 px row allows 212 px of text.
            int nameX = left + 28;
            int maxNameWidth = width - 38;
            int nameY = top + 4;
            
            // Pack name (title) - truncate if necessary
            String displayName = packInfo.getDisplayName();
            // A long title is cut to maxNameWidth - 10 px (202 px for a 212 px limit) and gets
            // "..." appended to fit the limit.
            if (font.width(displayName) > maxNameWidth) {
                displayName = font.plainSubstrByWidth(displayName, maxNameWidth - 10) + "...";
            }
            MutableComponent nameComponent = Component.literal(displayName);
            if (isSelected) {
                nameComponent = nameComponent.withStyle(ChatFormatting.YELLOW, ChatFormatting.BOLD);
            } else if (isHovering) {
                nameComponent = nameComponent.withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD);
            }
            guiGraphics.drawString(font, nameComponent, nameX, nameY, 0xFFFFFFFF);
            
            // Description or author line (second line)
            String secondLine = "";
            if (packInfo.getDescription() != null && !packInfo.getDescription().isEmpty()) {
                secondLine = packInfo.getDescription();
            } else if (packInfo.getAuthor() != null && !packInfo.getAuthor().isEmpty()) {
                secondLine = "by " + packInfo.getAuthor();
            }
            if (!secondLine.isEmpty()) {
                if (font.width(secondLine) > maxNameWidth) {
                    secondLine = font.plainSubstrByWidth(secondLine, maxNameWidth - 10) + "...";
                }
                guiGraphics.drawString(font, secondLine, nameX, nameY + 10, 0xFFAAAAAA, false);
            }
            
            // File name (third line)
            String pathStr = packInfo.getPath().getFileName().toString();
            if (font.width(pathStr) > maxNameWidth) {
                // Keeps the leading characters that fit in maxNameWidth - 20 px and puts "..." in
                // front of them.
                pathStr = "..." + font.plainSubstrByWidth(pathStr, maxNameWidth - 20);
            }
            // With top = 0, the title sits at y 4 and the second line at 14, so the file name goes
            // to 24. Without a second line it moves up to 16.
            int pathY = secondLine.isEmpty() ? (nameY + 12) : (nameY + 20);
            // Uses a dark color when selected so the file name stays readable on the gray
            // selection fill.
            int pathColor = isSelected ? 0xFF2B2B2B : 0xFF888888;
            guiGraphics.drawString(font, pathStr, nameX, pathY, pathColor, false);
        }

        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean isDoubleClick) {
            // Button 0 is the left mouse button. Other buttons return false and leave the
            // selection unchanged.
            if (event.button() == 0) {
                // Select this entry
                ExtensionPackSelectionList.this.setSelected(this);
                return true;
            }
            return false;
        }

        /**
         * Narrates the full display name, not the truncated title drawn on screen.
         */
        public Component getNarration() {
            return Component.literal(packInfo.getDisplayName());
        }
    }
}
