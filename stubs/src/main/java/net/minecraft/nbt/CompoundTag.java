// Stand-in for Minecraft's compound NBT tag: named compounds, strings, longs and flags, written to the network and read back.
package net.minecraft.nbt;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.network.FriendlyByteBuf;

public class CompoundTag implements Tag {
    /** The stand-in entity storage keeps tags as themselves, so this codec converts nothing. */
    public static final Codec<CompoundTag> CODEC = Codec.of(
            json -> DataResult.error(() -> "NBT is not read from JSON here"),
            tag -> DataResult.error(() -> "NBT is not written as JSON here"));

    private final Map<String, Object> values = new LinkedHashMap<>();

    public boolean isEmpty() {
        return values.isEmpty();
    }

    public Tag get(String key) {
        // Raw strings, longs and flags give null here, while in Minecraft every value is a tag.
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
        // Only values from putBoolean count here, while Minecraft stores flags as bytes that read
        // as any number.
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

    /** Stand-in only: the network form, each name followed by its kind and value. */
    public void write(FriendlyByteBuf buf) {
        // This is not Minecraft's binary NBT: counts and kinds are varints, so only read below
        // understands it.
        buf.writeVarInt(values.size());
        values.forEach((key, value) -> {
            buf.writeUtf(key);
            switch (value) {
                case CompoundTag tag -> tag.write(buf.writeVarInt(0));
                case String string -> buf.writeVarInt(1).writeUtf(string);
                case Long number -> buf.writeVarInt(2).writeLong(number);
                case Boolean flag -> buf.writeVarInt(3).writeBoolean(flag);
                default -> throw new IllegalStateException("Unknown tag value " + value);
            }
        });
    }

    /** Stand-in only: reads what write wrote. */
    public static CompoundTag read(FriendlyByteBuf buf) {
        CompoundTag tag = new CompoundTag();
        for (int i = buf.readVarInt(); i > 0; i--) {
            String key = buf.readUtf();
            tag.values.put(key, switch (buf.readVarInt()) {
                case 0 -> read(buf);
                case 1 -> buf.readUtf();
                case 2 -> buf.readLong();
                case 3 -> buf.readBoolean();
                default -> throw new IllegalStateException("Unknown tag kind");
            });
        }
        return tag;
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
