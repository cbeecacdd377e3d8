// Stand-in for Minecraft's compound NBT tag: named values, nested tags among them.
package net.minecraft.nbt;

import com.mojang.serialization.Codec;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;


public class CompoundTag implements Tag {
    public static final Codec<CompoundTag> CODEC = new Codec<>() {
    };

    private final Map<String, Object> values = new LinkedHashMap<>();

    public boolean isEmpty() {
        return values.isEmpty();
    }

    public Tag get(String key) {
        return values.get(key) instanceof Tag tag ? tag : null;
    }

    public Tag put(String key, Tag tag) {
        return values.put(key, tag) instanceof Tag previous ? previous : null;
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public Optional<CompoundTag> getCompound(String key) {
        return values.get(key) instanceof CompoundTag tag ? Optional.of(tag) : Optional.empty();
    }

    public Optional<String> getString(String key) {
        return values.get(key) instanceof String value ? Optional.of(value) : Optional.empty();
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public long getLongOr(String key, long defaultValue) {
        return values.get(key) instanceof Long value ? value : defaultValue;
    }

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    /** Stand-in only: what tests read of a flag the mod writes. */
    public boolean getBooleanOr(String key, boolean defaultValue) {
        return values.get(key) instanceof Boolean value ? value : defaultValue;
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    /** A deep copy: nested compounds are copied too. */
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        values.forEach((key, value) -> copy.values.put(key, value instanceof CompoundTag tag ? tag.copy() : value));
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag other && values.equals(other.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }
}
