// Stand-in for NeoForge's holder of a deferred registry entry.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;


import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceKey<R> key;
    private T value;

    DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public Identifier getId() {
        return key.identifier();
    }

    /** Throws until the registry event has registered the entry. */
    @Override
    public T get() {
        if (value == null) {
            throw new IllegalStateException("Trying to access unbound value: " + key);
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    void bind(R registered) {
        this.value = (T) registered;
    }
}
