// Stand-in for Minecraft's utility class: memoised functions, and a platform that opens nothing.
package net.minecraft.util;

import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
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
        public void openUri(String uri) {
        }

        public void openPath(Path path) {
        }
    }
}
