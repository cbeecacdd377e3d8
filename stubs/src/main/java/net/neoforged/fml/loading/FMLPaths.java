// Stand-in for FML's game folders.
package net.neoforged.fml.loading;

import java.nio.file.Path;


public enum FMLPaths {
    GAMEDIR;

    private Path path = Path.of(".");

    public Path get() {
        return path;
    }

    /** Stand-in only: the host sets the game folder before it loads the mods. */
    public static void loadAbsolutePaths(Path gameDir) {
        GAMEDIR.path = gameDir.toAbsolutePath();
    }
}
