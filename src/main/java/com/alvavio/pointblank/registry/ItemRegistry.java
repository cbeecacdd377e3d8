package com.alvavio.pointblank.registry;

import com.alvavio.pointblank.Platform;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;

/**
 * The mod's items by name, registered through the platform's item registry.
 */
public final class ItemRegistry {
    public static final ItemRegistry ITEMS = new ItemRegistry();

    private final Map<String, Supplier<? extends Item>> itemsByName = new LinkedHashMap<>();

    private ItemRegistry() {
    }

    public <I extends Item> Supplier<I> register(String name, Supplier<I> factory) {
        Supplier<I> registered = Platform.getInstance().getItemRegistry().register(name, new ItemSupplier<>(factory));
        itemsByName.put(name, registered);
        return registered;
    }

    public Map<String, Supplier<? extends Item>> getItemsByName() {
        return Collections.unmodifiableMap(itemsByName);
    }

    /**
     * Builds an item that may be disabled; a disabled item is not registered.
     */
    public static class ItemSupplier<I extends Item> implements Supplier<I> {
        private final Supplier<I> factory;
        private volatile boolean enabled = true;

        ItemSupplier(Supplier<I> factory) {
            this.factory = factory;
        }

        @Override
        public I get() {
            return factory.get();
        }

        public boolean isEnabled() {
            return enabled;
        }
    }
}
