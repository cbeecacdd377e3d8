/*
 * Builder factories create typed options, each pairing a parser with a writer, and add them in
 * order. build fixes that list, resolves the file path and loads at once. load turns the file into
 * a name-to-text map, lets each option parse its text, rewrites the file and runs the callback.
 * Callers read values through getSupplier, so they see later reloads and setValue calls without
 * holding the option.
 */
package com.alvavio.pointblank.config;

import com.alvavio.pointblank.Platform;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps a set of options in one file, "<name>.toml" in the game's config folder, one
 * "name = value" line per option with its description above it. A missing file is written with
 * the defaults; a value that fails to parse or lies outside its range keeps its default, and the
 * file is written back with the values in force.
 */
public class ConfigManager {
    /**
     * Group 1 is the text between one pair of double quotes with its backslash escapes still in
     * place; a backslash always consumes the next character, so \" does not end the match.
     */
    private static final Pattern QUOTED = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"");

    private final Path file;
    private final List<Option<?>> options;
    /**
     * Null means load runs no callback; setValue never runs it.
     */
    private Runnable onReloadCallback;

    private ConfigManager(Path file, List<Option<?>> options) {
        this.file = file;
        this.options = options;
    }

    public void setOnReloadCallback(Runnable onReloadCallback) {
        this.onReloadCallback = onReloadCallback;
    }

    /**
     * Reads the file, writes it back with the values in force, then runs the reload callback.
     */
    public void load() {
        // Keys are trimmed; if a name appears twice, the later line wins.
        Map<String, String> stored = new LinkedHashMap<>();
        try {
            if (Files.exists(file)) {
                for (String line : Files.readAllLines(file)) {
                    // Splitting at the first '=' lets a value contain '=': "x = a=b" gives key x
                    // and value a=b; a line whose '=' is at position 0 has no key and is skipped.
                    int equals = line.indexOf('=');
                    if (!line.trim().startsWith("#") && equals > 0) {
                        stored.put(line.substring(0, equals).trim(), line.substring(equals + 1).trim());
                    }
                }
            }
            for (Option<?> option : options) {
                // A name absent from the file gives null, which read turns into the default.
                option.read(stored.get(option.name));
            }
            // Always rewriting restores missing options and descriptions and replaces rejected
            // values with the defaults now in force.
            write();
        } catch (IOException e) {
            // Read and write failures both end here, and the reload callback is then not run.
            throw new UncheckedIOException("Failed to load config " + file, e);
        }
        if (onReloadCallback != null) {
            onReloadCallback.run();
        }
    }

    /**
     * Sets the named option and writes the file with the values in force. False, with nothing
     * written, for an unknown name.
     */
    public boolean setValue(String name, Object value) {
        for (Option<?> option : options) {
            if (option.name.equals(name)) {
                // The value is stored as given, with no parsing or range check, unlike values read
                // from the file.
                option.set(value);
                try {
                    write();
                } catch (IOException e) {
                    throw new UncheckedIOException("Failed to write config " + file, e);
                }
                return true;
            }
        }
        return false;
    }

    private void write() throws IOException {
        // The path is always resolved under the config folder, so the parent is non-null; the
        // folder is created if absent.
        Files.createDirectories(file.getParent());
        StringBuilder text = new StringBuilder();
        for (Option<?> option : options) {
            text.append("# ").append(option.description).append('\n')
                .append(option.name).append(" = ").append(option.write()).append("\n\n");
        }
        Files.writeString(file, text);
    }

    public static class Builder {
        private final String name;
        private final List<Option<?>> options = new ArrayList<>();

        public Builder(String name) {
            this.name = name;
        }

        /**
         * Options are listed in the file in creation order; name, default and range must be set on
         * the returned option before build, because build loads immediately.
         */
        public Option<Boolean> createBooleanOption() {
            return add(new Option<>(ConfigManager::parseBoolean, String::valueOf));
        }

        public Option<Integer> createIntOption() {
            return add(new Option<>(Integer::valueOf, String::valueOf));
        }

        public Option<Double> createDoubleOption() {
            return add(new Option<>(Double::valueOf, String::valueOf));
        }

        public <E extends Enum<E>> Option<E> createEnumOption(Class<E> type) {
            // Quotes are optional and case is ignored, so "fast" and fast both parse to FAST; the
            // value is written back as the quoted constant name.
            return add(new Option<>(s -> Enum.valueOf(type, unquote(s).toUpperCase(Locale.ROOT)), e -> quote(e.name())));
        }

        public Option<List<String>> createListOption() {
            return add(new Option<>(ConfigManager::parseList, ConfigManager::writeList));
        }

        private <T> Option<T> add(Option<T> option) {
            options.add(option);
            return option;
        }

        /**
         * Creates the manager over every option declared so far and loads the file.
         */
        public ConfigManager build() {
            ConfigManager manager = new ConfigManager(
                Platform.getInstance().getGameDir().resolve("config").resolve(name + ".toml"), List.copyOf(options));
            manager.load();
            return manager;
        }
    }

    public static class Option<T> {
        private final Function<String, T> parser;
        private final Function<T, String> writer;
        private String name;
        private String description = "";
        private T defaultValue;
        private T min;
        private T max;
        /**
         * Volatile so that suppliers called on other threads see the value set by the latest load
         * or setValue.
         */
        private volatile T value;

        private Option(Function<String, T> parser, Function<T, String> writer) {
            this.parser = parser;
            this.writer = writer;
        }

        public Option<T> withName(String name) {
            this.name = name;
            return this;
        }

        public Option<T> withDescription(String description) {
            this.description = description;
            return this;
        }

        public Option<T> withRange(T min, T max) {
            this.min = min;
            this.max = max;
            return this;
        }

        public Option<T> withDefault(T defaultValue) {
            this.defaultValue = defaultValue;
            // Suppliers return the default before the first load.
            this.value = defaultValue;
            return this;
        }

        public Supplier<T> getSupplier() {
            return () -> value;
        }

        private void read(String text) {
            T parsed = null;
            // Missing text, a parser exception or an out-of-range value all fall back to the
            // default: for an int option ranged 1 to 10, "12" and "abc" both give the default.
            if (text != null) {
                try {
                    parsed = parser.apply(text);
                } catch (RuntimeException e) {
                    parsed = null;
                }
            }
            value = parsed != null && inRange(parsed) ? parsed : defaultValue;
        }

        @SuppressWarnings("unchecked")
        private boolean inRange(T parsed) {
            // Both bounds are inclusive; with no min the value is accepted. Once min is set, max
            // must be non-null and T must be Comparable, since the casts and compareTo run outside
            // read's try.
            return min == null || (((Comparable<T>) parsed).compareTo(min) >= 0 && ((Comparable<T>) parsed).compareTo(max) <= 0);
        }

        @SuppressWarnings("unchecked")
        private void set(Object value) {
            this.value = (T) value;
        }

        private String write() {
            return writer.apply(value);
        }
    }

    private static Boolean parseBoolean(String text) {
        // Only exact lowercase text matches; "True" throws, and read keeps the default.
        return switch (text) {
            case "true" -> Boolean.TRUE;
            case "false" -> Boolean.FALSE;
            default -> throw new IllegalArgumentException("Not a boolean: " + text);
        };
    }

    private static List<String> parseList(String text) {
        // Inside the brackets only quoted strings are kept; commas and unquoted text between them
        // are skipped, so ["a", b, "c\"d"] gives a and c"d.
        if (!text.startsWith("[") || !text.endsWith("]")) {
            throw new IllegalArgumentException("Not a list: " + text);
        }
        List<String> values = new ArrayList<>();
        Matcher matcher = QUOTED.matcher(text);
        while (matcher.find()) {
            // Reverses quote's escaping and returns an immutable list.
            values.add(matcher.group(1).replace("\\\"", "\"").replace("\\\\", "\\"));
        }
        return List.copyOf(values);
    }

    private static String writeList(List<String> values) {
        List<String> quoted = new ArrayList<>();
        for (String value : values) {
            quoted.add(quote(value));
        }
        return "[" + String.join(", ", quoted) + "]";
    }

    private static String quote(String value) {
        // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
        // are not doubled again: a"b becomes "a\"b".
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String unquote(String text) {
        // Removes one surrounding pair of quotes only when both are present; any other text is
        // returned as is.
        return text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"") ? text.substring(1, text.length() - 1) : text;
    }
}
