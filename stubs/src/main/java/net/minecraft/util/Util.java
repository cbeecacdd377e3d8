// Stand-in for Minecraft's utilities: the platform records what it is asked to open instead of starting a program.
package net.minecraft.util;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Util {
    private static final OS PLATFORM = new OS();

    private Util() {
    }

    public static OS getPlatform() {
        return PLATFORM;
    }

    public static final class OS {
        private final List<String> opened = new CopyOnWriteArrayList<>();

        public void openUri(String uri) {
            opened.add(uri);
        }

        public void openPath(Path path) {
            opened.add(path.toUri().toString());
        }

        /** Stand-in only: the addresses asked to be opened, in order. */
        public List<String> getOpened() {
            return List.copyOf(opened);
        }
    }
}
