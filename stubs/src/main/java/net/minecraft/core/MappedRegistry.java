// Stand-in for Minecraft's registry implementation.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.Iterator;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;


import net.minecraft.IdentifierException;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/**
 * Never freezes, so values can be registered at any time; Minecraft's registries refuse
 * registration once frozen.
 */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new LinkedHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public synchronized T registerValue(Identifier id, T value) {
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Adding duplicate key '" + id + "' to registry " + key.identifier());
        }
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    @Override
    public synchronized Identifier getKey(T value) {
        return byValue.get(value);
    }

    @Override
    public synchronized Optional<ResourceKey<T>> getResourceKey(T value) {
        Identifier id = byValue.get(value);
        return id == null ? Optional.empty() : Optional.of(ResourceKey.create(key, id));
    }

    @Override
    public synchronized T getValue(Identifier id) {
        return byId.get(id);
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        // Always a direct holder, even for a registered value, where Minecraft returns that
        // value's reference holder.
        return new Holder.Direct<>(value);
    }

    @Override
    public Codec<Holder<T>> holderByNameCodec() {
        return Codec.STRING.comapFlatMap(name -> {
            T value;
            try {
                value = getValue(Identifier.parse(name));
            } catch (IdentifierException e) {
                return DataResult.error(e::getMessage);
            }
            return value == null
                    ? DataResult.error(() -> "Unknown registry key in " + key.identifier() + ": " + name)
                    : DataResult.success(wrapAsHolder(value));
        }, holder -> getKey(holder.value()).toString());
    }

    /** No data packs load tags here, so every tag is empty. */
    @Override
    public Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag) {
        return List.of();
    }

    @Override
    public synchronized Iterator<T> iterator() {
        return Map.copyOf(byId).values().iterator();
    }
}
