package com.alvavio.pointblank.registry;

import com.alvavio.pointblank.Platform;
import com.alvavio.pointblank.crafting.RecipeAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.metadata.pack.PackMetadataSection;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSelectionConfig;
import net.minecraft.server.packs.resources.IoSupplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The extension packs: folders or zip files with an ext.json, kept in the extensions folder.
 */
public final class ExtensionRegistry {
    private static final Logger LOGGER = LogManager.getLogger("pointblank");
    /**
     * Id of the combined pack; each child's id is this plus a slash and its file name.
     */
    private static final String PACK_ID = "pointblank_extensions";

    private ExtensionRegistry() {
    }

    /**
     * The extensions folder under the game folder, created when missing.
     */
    public static Path getExtensionsPath() {
        Path path = Platform.getInstance().getGameDir().resolve("pointblank");
        try {
            Files.createDirectories(path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return path;
    }

    /**
     * Adds the extension packs, in file name order, as one pack that is always on; a resource is
     * served by the first pack that has it. Adds nothing when there is no pack.
     */
    public static void loadPacks(Consumer<Pack> onLoad) {
        List<PackResources> packs = new ArrayList<>();
        for (Path path : listEntries()) {
            // Zip packs stay open here, because the combined pack reads from them later.
            PackResources pack = openPack(path);
            if (pack != null) {
                packs.add(pack);
            }
        }
        if (packs.isEmpty()) {
            return;
        }
        Platform platform = Platform.getInstance();
        PackLocationInfo info = new PackLocationInfo(PACK_ID, Component.literal("Point Blank extensions"));
        PackResources resources = platform.createDelegatingPackResources(info,
                new PackMetadataSection(Component.literal("Point Blank extension packs")), packs);
        // Marked required and placed at the top, so it is always enabled.
        onLoad.accept(new Pack(info, platform.createPackResourceSupplier(resources), new Pack.Metadata(),
                new PackSelectionConfig(true, Pack.Position.TOP, false)));
    }

    /**
     * Calls the action with the root folder of each extension pack, in file name order: the pack's
     * folder, or the root of its zip file, which is closed after the call.
     */
    public static void forEachPack(Consumer<Path> action) {
        for (Path path : listEntries()) {
            ExtensionPack pack = openPack(path);
            if (pack != null) {
                action.accept(pack.root);
                // Closed right after the action, so the action must not keep the root path; for a
                // zip the path becomes unreadable.
                pack.close();
            }
        }
    }

    /**
     * The entries of the extensions folder in file name order; none when it cannot be read.
     */
    private static List<Path> listEntries() {
        try (Stream<Path> entries = Files.list(getExtensionsPath())) {
            // Sorted so that pack order, and thus which pack serves a resource, does not depend on
            // the file system's listing order.
            return entries.sorted().toList();
        } catch (IOException e) {
            LOGGER.error("Error scanning extension packs", e);
            return List.of();
        }
    }

    /**
     * Null for an entry that is not a pack or cannot be read.
     */
    private static ExtensionPack openPack(Path path) {
        String name = path.getFileName().toString();
        PackLocationInfo info = new PackLocationInfo(PACK_ID + "/" + name, Component.literal(name));
        try {
            if (Files.isDirectory(path)) {
                // A folder counts only if it has an ext.json at its top level.
                return Files.exists(path.resolve("ext.json")) ? new ExtensionPack(info, path, null) : null;
            }
            if (!name.endsWith(".zip")) {
                return null;
            }
            FileSystem zip = FileSystems.newFileSystem(path);
            if (Files.exists(zip.getPath("/ext.json"))) {
                return new ExtensionPack(info, zip.getPath("/"), zip);
            }
            // This zip has no ext.json, so its file system is closed here because nothing else
            // owns it.
            zip.close();
        } catch (IOException e) {
            // An unreadable entry is logged and skipped rather than stopping the scan.
            LOGGER.warn("Could not open extension pack {}", path, e);
        }
        return null;
    }

    /**
     * One extension pack. Recipe JSON it serves is rewritten to the current form as it is read.
     */
    private static class ExtensionPack extends PathPackResources {
        private final Path root;
        private final FileSystem zip;

        ExtensionPack(PackLocationInfo info, Path root, FileSystem zip) {
            super(info, root);
            this.root = root;
            this.zip = zip;
        }

        @Override
        public IoSupplier<InputStream> getResource(PackType type, Identifier location) {
            IoSupplier<InputStream> resource = super.getResource(type, location);
            // Only recipe JSON in server data is rewritten; other resources, and missing ones,
            // pass through unchanged.
            return resource != null && isRecipe(type, location) ? RecipeAdapter.adaptRecipe(resource) : resource;
        }

        @Override
        public void listResources(PackType type, String namespace, String path, ResourceOutput resourceOutput) {
            // The output is wrapped so that recipes found by a listing are rewritten the same way
            // as a direct lookup.
            super.listResources(type, namespace, path, (location, resource) -> resourceOutput.accept(location,
                    isRecipe(type, location) ? RecipeAdapter.adaptRecipe(resource) : resource));
        }

        @Override
        public void close() {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                    LOGGER.warn("Could not close extension pack {}", location().id(), e);
                }
            }
        }

        private static boolean isRecipe(PackType type, Identifier location) {
            // Example: data recipe/gun.json matches; recipe/gun.txt or any client asset does not.
            return type == PackType.SERVER_DATA && location.getPath().startsWith("recipe/")
                    && location.getPath().endsWith(".json");
        }
    }
}
