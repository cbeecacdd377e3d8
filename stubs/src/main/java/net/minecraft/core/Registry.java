// Stand-in for Minecraft's registry: values by id, in registration order.
package net.minecraft.core;

import java.util.Optional;


import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    Identifier getKey(T value);

    Optional<ResourceKey<T>> getResourceKey(T value);

    T getValue(Identifier id);

    Holder<T> wrapAsHolder(T value);

    T registerValue(Identifier id, T value);

    static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        registry.registerValue(id, value);
        return value;
    }
}
