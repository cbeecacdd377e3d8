package com.alvavio.pointblank.registry;

import com.alvavio.pointblank.Platform;
import com.alvavio.pointblank.item.GunItem;
import com.alvavio.pointblank.item.ItemBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.minecraft.world.item.Item;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The mod's items by name, registered through the platform's item registry. The server tells the
 * client which items are enabled by their place in the registration order.
 */
public final class ItemRegistry {
    public static final ItemRegistry ITEMS = new ItemRegistry();
    private static final Logger LOGGER = LogManager.getLogger("pointblank");

    /**
     * Both maps are filled together in registration order, so an item's place in itemSuppliers is
     * the place the server sends. Registering a name again replaces its entries but keeps its
     * first place in both maps.
     */
    private final Map<String, Supplier<? extends Item>> itemsByName = new LinkedHashMap<>();
    private final Map<String, ItemSupplier<?>> itemSuppliers = new LinkedHashMap<>();

    private ItemRegistry() {
    }

    /**
     * The platform registry gets the ItemSupplier wrapper, so the enabled flag travels with the
     * registered item. The supplier the platform returns is what callers and itemsByName keep.
     */
    public <I extends Item> Supplier<I> register(String name, Supplier<I> factory) {
        ItemSupplier<I> itemSupplier = new ItemSupplier<>(factory);
        Supplier<I> registered = Platform.getInstance().getItemRegistry().register(name, itemSupplier);
        itemsByName.put(name, registered);
        itemSuppliers.put(name, itemSupplier);
        return registered;
    }

    /**
     * Registers the gun of each item definition ("*.json") in this folder, in file name order,
     * under the definition's name unless an item has that name already. Definitions of other types
     * are skipped; one that cannot be read is logged and skipped. A missing folder holds none.
     */
    public void registerGuns(Path folder) {
        if (!Files.isDirectory(folder)) {
            return;
        }
        List<Path> files;
        try (Stream<Path> entries = Files.list(folder)) {
            // Sorting fixes the registration order for a given set of files, since Files.list
            // gives no order. That keeps the places of the guns the same from run to run.
            files = entries.filter(file -> file.getFileName().toString().endsWith(".json")).sorted().toList();
        } catch (IOException e) {
            LOGGER.error("Could not list the item definitions in {}", folder, e);
            return;
        }
        for (Path file : files) {
            try {
                // Only gun definitions are registered, and an item already under that name keeps
                // it. builder::build defers building to the supplier's get.
                if (ItemBuilder.fromPath(file, true) instanceof GunItem.Builder builder
                        && !itemsByName.containsKey(builder.getItemName())) {
                    register(builder.getItemName(), builder::build);
                }
            } catch (Exception e) {
                // One bad file is logged and skipped; the rest of the folder still loads.
                LOGGER.warn("Skipped the item definition {}", file, e);
            }
        }
    }

    public Map<String, Supplier<? extends Item>> getItemsByName() {
        // A read-only view, so items registered later show up in it.
        return Collections.unmodifiableMap(itemsByName);
    }

    /**
     * The places, in registration order, of the items that are enabled.
     */
    public List<Integer> getEnabledItems() {
        // Every supplier counts toward the index, enabled or not. With items a, b, c and b
        // disabled, this returns [0, 2].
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
            // Places are matched to the current registration order. A place beyond the last item
            // matches nothing, and an empty list disables every item.
            itemSupplier.enabled = enabledItems.contains(index++);
        }
    }

    /**
     * Builds an item that may be disabled; a disabled item is not registered.
     */
    public static class ItemSupplier<I extends Item> implements Supplier<I> {
        private final Supplier<I> factory;
        /**
         * Items start enabled until a sync says otherwise. The field is volatile so a sync on one
         * thread is seen by readers on another.
         */
        private volatile boolean enabled = true;

        ItemSupplier(Supplier<I> factory) {
            this.factory = factory;
        }

        @Override
        public I get() {
            // Each call runs the factory again; nothing is cached here.
            return factory.get();
        }

        public boolean isEnabled() {
            return enabled;
        }
    }
}
