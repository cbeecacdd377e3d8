package com.alvavio.pointblank.registry;

import com.alvavio.pointblank.Platform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;

/**
 * The mod's items by name, registered through the platform's item registry. The server tells the
 * client which items are enabled by their place in the registration order.
 */
public final class ItemRegistry {
    public static final ItemRegistry ITEMS = new ItemRegistry();

    private final Map<String, Supplier<? extends Item>> itemsByName = new LinkedHashMap<>();
    private final Map<String, ItemSupplier<?>> itemSuppliers = new LinkedHashMap<>();

    private ItemRegistry() {
    }

    public <I extends Item> Supplier<I> register(String name, Supplier<I> factory) {
        ItemSupplier<I> itemSupplier = new ItemSupplier<>(factory);
        Supplier<I> registered = Platform.getInstance().getItemRegistry().register(name, itemSupplier);
        itemsByName.put(name, registered);
        itemSuppliers.put(name, itemSupplier);
        return registered;
    }

    public Map<String, Supplier<? extends Item>> getItemsByName() {
        return Collections.unmodifiableMap(itemsByName);
    }

    /**
     * The places, in registration order, of the items that are enabled.
     */
    public List<Integer> getEnabledItems() {
        List<Integer> enabled = new ArrayList<>();
        int index = 0;
        for (ItemSupplier<?> itemSupplier : itemSuppliers.values()) {
            if (itemSupplier.isEnabled()) {
                enabled.add(index);
            }
            index++;
        }
        return enabled;
    }

    /**
     * Enables exactly the items at the places the server sent, and disables the others.
     */
    public void syncEnabledItems(List<Integer> enabledItems) {
        int index = 0;
        for (ItemSupplier<?> itemSupplier : itemSuppliers.values()) {
            itemSupplier.enabled = enabledItems.contains(index++);
        }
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
