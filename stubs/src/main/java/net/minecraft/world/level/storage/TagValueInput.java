// Stand-in for Minecraft's value input over a compound tag; it reads NBT tag values only.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;

public class TagValueInput implements ValueInput {
    private final CompoundTag input;

    private TagValueInput(CompoundTag input) {
        this.input = input;
    }

    /** Stand-in only: an input with no problem reporter or registry context. */
    public static ValueInput create(CompoundTag input) {
        return new TagValueInput(input);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> Optional<T> read(String key, Codec<T> codec) {
        // Ignores the codec; Minecraft decodes with it.
        return Optional.ofNullable((T) input.get(key));
    }
}
