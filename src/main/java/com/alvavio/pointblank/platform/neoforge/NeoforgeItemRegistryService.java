/*
 * Collects named item suppliers and later hands them to a NeoForge DeferredRegister, leaving out
 * disabled ones. Each register call wraps its supplier in a holder that builds the item once and
 * returns a reference to that holder, so mod code and the DeferredRegister share one item
 * instance. While the supplier runs, the item's key under the "pointblank" namespace sits in a
 * thread-local that ItemPropertiesUtil reads. registerWithModEventBus must run after every
 * register call.
 */
package com.alvavio.pointblank.platform.neoforge;

import com.alvavio.pointblank.RegistryService;
import com.alvavio.pointblank.registry.ItemRegistry;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public class NeoforgeItemRegistryService implements RegistryService<Item> {

    /**
     * Set only for the duration of a supplier call in DeferredValue.get.
     */
    public static final ThreadLocal<ResourceKey<Item>> CURRENT_ITEM_KEY = new ThreadLocal<>();

    private class DeferredValue<D extends Item> {

        private Supplier<D> supplier;
        private D value;
        private String name;

        DeferredValue(String name, Supplier<D> supplier) {
            this.name = name;
            this.supplier = supplier;
        }

        D get() {
            if(value == null) {
                // The key comes from the registration name, so "pistol" gives pointblank:pistol.
                ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("pointblank", name));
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

    private final DeferredRegister<Item> deferredRegister;

    private final Map<String, DeferredValue<? extends Item> > deferredMap = new HashMap<>();

    public NeoforgeItemRegistryService(DeferredRegister<Item> deferredRegister) {
        this.deferredRegister = deferredRegister;
    }

    @Override
    public <I extends Item> Supplier<I> register(String name, Supplier<? extends I> sup) {
        DeferredValue<? extends I> dv = new DeferredValue<>(name, sup);
        deferredMap.put(name, dv);
        return dv::get;
    }

    public void registerWithModEventBus(IEventBus modEventBus) {
        // HashMap iteration order, so items reach the DeferredRegister in an order unrelated to
        // the order of the register calls.
        for(Map.Entry<String, DeferredValue<? extends Item>> entry : deferredMap.entrySet()) {
            DeferredValue<? extends Item> dv = entry.getValue();
            // An entry whose ItemSupplier reports itself disabled stays in the map but is never
            // given to the DeferredRegister.
            if (dv.supplier instanceof ItemRegistry.ItemSupplier s && !s.isEnabled()) {
                continue;
            }
            deferredRegister.register(entry.getKey(), dv::get);
        }
        deferredRegister.register(modEventBus);
    }
    
}
