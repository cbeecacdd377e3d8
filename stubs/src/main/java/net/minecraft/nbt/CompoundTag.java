// Stand-in for Minecraft's compound NBT tag: named tags, here only nested compounds, written to the network and read back.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.network.FriendlyByteBuf;

public class CompoundTag implements Tag {
    private final Map<String, Tag> values = new LinkedHashMap<>();

    public Tag put(String key, Tag value) {
        return values.put(key, value);
    }

    public Optional<CompoundTag> getCompound(String key) {
        return values.get(key) instanceof CompoundTag compound ? Optional.of(compound) : Optional.empty();
    }

    /** Stand-in only: the network form, each name followed by its compound. */
    public void write(FriendlyByteBuf buf) {
        buf.writeVarInt(values.size());
        values.forEach((key, value) -> {
            buf.writeUtf(key);
            ((CompoundTag) value).write(buf);
        });
    }

    /** Stand-in only: reads what write wrote. */
    public static CompoundTag read(FriendlyByteBuf buf) {
        CompoundTag tag = new CompoundTag();
        for (int i = buf.readVarInt(); i > 0; i--) {
            tag.put(buf.readUtf(), read(buf));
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
