package com.alvavio.pointblank.util;

import java.nio.file.Path;

/**
 * Resolves paths inside a folder or an opened jar or zip file.
 */
@FunctionalInterface
public interface JarFileSystem {
    /**
     * This has the same shape as FileSystem.getPath, so a file system's getPath can be used as an
     * implementation.
     */
    Path getPath(String first, String... more);
}
