// Stand-in for Minecraft's value output that builds a compound tag; it stores NBT tag values only.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

public class TagValueOutput implements ValueOutput {
    private final CompoundTag output = new CompoundTag();

    /** Stand-in only: an output with no problem reporter or registry context. */
    public static TagValueOutput createWithoutContext() {
        return new TagValueOutput();
    }

    @Override
    public <T> void store(String key, Codec<T> codec, T value) {
        // Ignores the codec; Minecraft encodes with it.
        output.put(key, (Tag) value);
    }

    /** Stand-in only: the tag written so far. */
    public CompoundTag buildResult() {
        return output;
    }
}
