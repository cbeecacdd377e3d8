// Stand-in for NeoForge's config spec: typed values by name, each with its default and comment, kept in the spec's TOML file.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;


public class ModConfigSpec {
    private final Map<String, ConfigValue<?>> values;
    private Path file;

    private ModConfigSpec(Map<String, ConfigValue<?>> values) {
        this.values = Collections.unmodifiableMap(values);
        values.values().forEach(value -> value.spec = this);
    }

    /** The values by name, in the order they were defined. */
    public Map<String, ConfigValue<?>> getValues() {
        return values;
    }

    /**
     * Stand-in only: the host loads the spec from its file before the config's loading event. A
     * value that is missing or does not read as its type keeps its default, and the file is
     * written back with the values in force.
     */
    public void load(Path file) throws IOException {
        this.file = file;
        Map<String, String> stored = !Files.exists(file) ? Map.of() : Files.readAllLines(file).stream()
                .filter(line -> !line.startsWith("#") && line.contains("="))
                .collect(Collectors.toMap(line -> line.substring(0, line.indexOf('=')).strip(),
                        line -> line.substring(line.indexOf('=') + 1).strip(), (first, last) -> last));
        values.values().forEach(value -> value.read(stored.get(value.path)));
        save();
    }

    private void save() {
        StringBuilder text = new StringBuilder();
        for (ConfigValue<?> value : values.values()) {
            if (value.comment != null) {
                text.append('#').append(value.comment).append('\n');
            }
            text.append(value.path).append(" = ").append(value.write()).append("\n\n");
        }
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, text);
        } catch (IOException e) {
            throw new UncheckedIOException("Failed to save config " + file, e);
        }
    }

    private static String quote(Object text) {
        return "\"" + text + "\"";
    }

    private static String unquote(String text) {
        return text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"") ? text.substring(1, text.length() - 1) : text;
    }

    /** Comments go into the config file above their value; ranges are not checked here. */
    public static class Builder {
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();
        String comment;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path, defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path, defaultValue));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(path, defaultValue));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
            return add(new EnumValue<>(path, defaultValue));
        }

        /**
         * The element validator is ignored here, whereas NeoForge checks each element of the list.
         */
        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue,
                Predicate<Object> elementValidator) {
            return add(new ConfigValue<>(path, defaultValue));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(new LinkedHashMap<>(values));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            value.comment = comment;
            comment = null;
            values.put(value.path, value);
            return value;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        final String path;
        private final T defaultValue;
        private volatile T value;
        String comment;
        private ModConfigSpec spec;

        ConfigValue(String path, T defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        /**
         * Before the spec is loaded this returns the default, while NeoForge throws because the
         * config is not yet loaded.
         */
        @Override
        public T get() {
            return value;
        }

        public void set(T value) {
            this.value = value;
        }

        /** Writes the spec's file with the values in force. */
        public void save() {
            spec.save();
        }

        @SuppressWarnings("unchecked")
        private void read(String text) {
            try {
                value = text == null ? defaultValue : (T) switch (defaultValue) {
                    case Boolean bool when text.equals("true") || text.equals("false") -> Boolean.valueOf(text);
                    case Integer integer -> Integer.valueOf(text);
                    case Double real -> Double.valueOf(text);
                    case Enum<?> constant -> Enum.valueOf(constant.getDeclaringClass(), unquote(text));
                    // Elements come back as strings, whatever the default list holds, unlike
                    // NeoForge's TOML reading, which keeps numbers and booleans typed.
                    case List<?> list when text.startsWith("[") && text.endsWith("]") ->
                            Stream.of(text.substring(1, text.length() - 1).split(",")).map(String::strip)
                                    .filter(element -> !element.isEmpty()).map(ModConfigSpec::unquote).toList();
                    default -> defaultValue;
                };
            } catch (IllegalArgumentException e) {
                value = defaultValue;
            }
        }

        private String write() {
            return switch (value) {
                case Enum<?> constant -> quote(constant.name());
                case List<?> list -> list.stream().map(ModConfigSpec::quote).collect(Collectors.joining(", ", "[", "]"));
                default -> String.valueOf(value);
            };
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue) {
            super(path, defaultValue);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String path, int defaultValue) {
            super(path, defaultValue);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String path, double defaultValue) {
            super(path, defaultValue);
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(String path, T defaultValue) {
            super(path, defaultValue);
        }
    }
}
