// Stand-in for Minecraft's utility class: memoised functions, and a platform that records what it is asked to open instead of starting a program.
package net.minecraft.util;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public final class Util {
    private static final OS PLATFORM = new OS();

    private Util() {
    }

    /** Computes each distinct argument once and hands back the same result afterwards. */
    public static <T, R> Function<T, R> memoize(Function<T, R> function) {
        Map<T, R> cache = new ConcurrentHashMap<>();
        return argument -> cache.computeIfAbsent(argument, function);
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
