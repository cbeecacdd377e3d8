/*
 * Collects item suppliers under names, creates each item lazily, and registers all of them in the
 * item registry when registerDeferred is called. register stores a DeferredValue keyed by name and
 * returns a supplier bound to it, so callers and registerDeferred share one cached instance. While
 * an item's supplier runs, CURRENT_ITEM_KEY holds its pointblank:name key on the current thread.
 */
package com.alvavio.pointblank.platform.fabric;

import com.alvavio.pointblank.RegistryService;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

public class FabricItemRegistryService implements RegistryService<Item> {
    
    // Key of the item currently being constructed, visible to its supplier
    public static final ThreadLocal<ResourceKey<Item>> CURRENT_ITEM_KEY = new ThreadLocal<>();
    
    private final Registry<Item> registry;
    
    private class DeferredValue<D extends Item> {
        private Supplier<D> supplier;
        private D value;
        private String name;
        
        DeferredValue(String name, Supplier<D> supplier) {
            this.name = name;
            this.supplier = supplier;
        }
        
        /**
         * Builds the item at most once per non-null result; a null result is not cached, so the
         * supplier runs again on the next call.
         */
        D get() {
            if(value == null) {
                ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("pointblank", name));
                CURRENT_ITEM_KEY.set(key);
                try {
                    value = supplier.get();
                } finally {
                    // Removing the key in finally ensures it never outlives the supplier call,
                    // even when the supplier throws.
                    CURRENT_ITEM_KEY.remove();
                }
            }
            return value;
        }
    }
    
    private final Map<String, DeferredValue<? extends Item>> deferredMap = new HashMap<>();
    
    public FabricItemRegistryService(Registry<Item> registry) {
        this.registry = registry;
    }

    @Override
    public <I extends Item> Supplier<I> register(String name, Supplier<? extends I> sup) {
        DeferredValue<? extends I> dv = new DeferredValue<>(name, sup);
        // A repeated name replaces the earlier entry, so only the last supplier registered under
        // that name reaches the registry.
        deferredMap.put(name, dv);
        return dv::get;
    }
    
    public void registerDeferred() {
        // HashMap iteration leaves the registration order unspecified, and items whose supplier
        // returned null are skipped.
        for(Map.Entry<String, DeferredValue<? extends Item>> entry : deferredMap.entrySet()) {
            DeferredValue<? extends Item> dv = entry.getValue();
            Item value = dv.get();
            if(value != null) {
                Registry.register(registry, Identifier.fromNamespaceAndPath("pointblank", entry.getKey()), value);
            } 
        }
    }
}
