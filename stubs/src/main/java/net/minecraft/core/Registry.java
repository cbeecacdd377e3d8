// Stand-in for Minecraft's registry: values by id, in registration order.
package net.minecraft.core;

import java.util.Optional;

import com.mojang.serialization.Codec;
import net.minecraft.tags.TagKey;


import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    Identifier getKey(T value);

    Optional<ResourceKey<T>> getResourceKey(T value);

    T getValue(Identifier id);

    Holder<T> wrapAsHolder(T value);

    T registerValue(Identifier id, T value);

    /** Writes a value as its id; reading an id no value has is an error. */
    Codec<Holder<T>> holderByNameCodec();

    Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag);

    static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        registry.registerValue(id, value);
        return value;
    }
}
