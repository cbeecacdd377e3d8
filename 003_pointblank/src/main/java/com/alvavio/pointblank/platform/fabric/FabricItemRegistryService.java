package com.alvavio.pointblank.platform.fabric;

import com.alvavio.pointblank.RegistryService;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

/**
 * Item construction is deferred: register only records the supplier, and registerDeferred later
 * builds each item and adds it to the registry.
 */
public class FabricItemRegistryService implements RegistryService<class_1792> {
    
    // Key of the item currently being constructed, visible to its supplier
    public static final ThreadLocal<class_5321<class_1792>> CURRENT_ITEM_KEY = new ThreadLocal<>();
    
    private final class_2378<class_1792> registry;
    
    /**
     * Caches the built item. A null result is not cached, so the supplier runs again on the next
     * get.
     */
    private class DeferredValue<D extends class_1792> {
        private Supplier<D> supplier;
        private D value;
        private String name;
        
        DeferredValue(String name, Supplier<D> supplier) {
            this.name = name;
            this.supplier = supplier;
        }
        
        D get() {
            if(value == null) {
                class_5321<class_1792> key = class_5321.method_29179(class_7924.field_41197, class_2960.method_60655("pointblank", name));
                // The key is set before the supplier runs so the item being built can read it. The
                // finally block clears it even if the supplier throws, so no stale key is left on
                // the thread.
                CURRENT_ITEM_KEY.set(key);
                try {
                    value = supplier.get();
                } finally {
                    CURRENT_ITEM_KEY.remove();
                }
            }
            return value;
        }
    }
    
    private final Map<String, DeferredValue<? extends class_1792>> deferredMap = new HashMap<>();
    
    public FabricItemRegistryService(class_2378<class_1792> registry) {
        this.registry = registry;
    }

    @Override
    public <I extends class_1792> Supplier<I> register(String name, Supplier<? extends I> sup) {
        DeferredValue<? extends I> dv = new DeferredValue<>(name, sup);
        // Registering the same name again replaces the earlier entry, and only the last one is
        // registered. HashMap iteration order is unspecified.
        deferredMap.put(name, dv);
        // Calling this supplier before registerDeferred builds the item early; registerDeferred
        // then reuses that same instance.
        return dv::get;
    }
    
    public void registerDeferred() {
        for(Map.Entry<String, DeferredValue<? extends class_1792>> entry : deferredMap.entrySet()) {
            DeferredValue<? extends class_1792> dv = entry.getValue();
            class_1792 value = dv.get();
            // Null items are skipped rather than registered.
            if(value != null) {
                class_2378.method_10230(registry, class_2960.method_60655("pointblank", entry.getKey()), value);
            } 
        }
    }
}
