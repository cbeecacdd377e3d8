package com.alvavio.pointblank.registry;

import com.alvavio.pointblank.Platform;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The extension packs: folders or zip files with an ext.json, kept in the extensions folder.
 */
public final class ExtensionRegistry {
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
}
