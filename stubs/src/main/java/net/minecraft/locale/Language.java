// Stand-in for Minecraft's language: en_us texts from the language files on the classpath.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.network.chat.Component;

public final class Language {
    /** The game's own texts that the mod's screens show. */
    private static final Map<String, String> VANILLA = Map.of(
            "gui.done", "Done",
            "gui.yes", "Yes",
            "gui.no", "No",
            "options.on", "ON",
            "options.off", "OFF");

    private static Language instance;

    private final Map<String, String> texts;

    private Language(Map<String, String> texts) {
        this.texts = texts;
    }

    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language(load());
        }
        return instance;
    }

    public String getOrDefault(String key) {
        return texts.getOrDefault(key, key);
    }

    /** Stand-in only: the text of a key with its arguments, as a translatable component reads it. */
    public String format(String key, Object... args) {
        String template = getOrDefault(key);
        Object[] strings = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            strings[i] = args[i] instanceof Component component ? component.getString() : String.valueOf(args[i]);
        }
        try {
            return String.format(template, strings);
        } catch (IllegalFormatException e) {
            return template;
        }
    }

    /** Reads assets/<namespace>/lang/en_us.json in every classpath folder. */
    private static Map<String, String> load() {
        // Unlike Minecraft, which loads only its own en_us file here, the en_us file of every
        // namespace in classpath folders is read, and a later one overrides equal keys.
        Map<String, String> texts = new HashMap<>(VANILLA);
        try {
            Enumeration<URL> roots = Language.class.getClassLoader().getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                // Jar resources are skipped, so only folder resources count.
                if (!"file".equals(root.getProtocol())) {
                    continue;
                }
                List<Path> namespaces;
                try (Stream<Path> files = Files.list(Path.of(root.toURI()))) {
                    namespaces = files.toList();
                }
                for (Path namespace : namespaces) {
                    Path file = namespace.resolve("lang/en_us.json");
                    if (Files.isRegularFile(file)) {
                        try (Reader reader = Files.newBufferedReader(file)) {
                            for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                                // Unlike Minecraft, %d and %f in loaded texts are not rewritten to
                                // %s.
                                texts.put(entry.getKey(), entry.getValue().getAsString());
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return texts;
    }
}
