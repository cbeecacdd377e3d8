/*
 * Collects named block suppliers and later hands them to a NeoForge DeferredRegister. Each
 * register call wraps its supplier in a holder that builds the block once and returns a reference
 * to that holder, so mod code and the DeferredRegister share one block instance. While a supplier
 * runs, the block's key sits in a thread-local that BlockPropertiesUtil reads. Every register call
 * must come before registerWithModEventBus, which passes on only the entries already recorded.
 */
package com.alvavio.pointblank.platform.neoforge;

import com.alvavio.pointblank.RegistryService;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public class NeoforgeBlockRegistryService implements RegistryService<Block> {

    /**
     * Holds a key only while a supplier runs inside DeferredValue.get and is empty at every other
     * time.
     */
    public static final ThreadLocal<ResourceKey<Block>> CURRENT_BLOCK_KEY = new ThreadLocal<>();

    private class DeferredValue<D extends Block> {

        private Supplier<D> supplier;
        private D value;
        private String name;

        DeferredValue(String name, Supplier<D> supplier) {
            this.name = name;
            this.supplier = supplier;
        }

        D get() {
            // A null result is not cached, so the supplier would run again on the next call.
            if(value == null) {
                ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("pointblank", name));
                CURRENT_BLOCK_KEY.set(key);
                try {
                    value = supplier.get();
                } finally {
                    // Cleared in finally so that a supplier that throws leaves no stale key on
                    // this thread.
                    CURRENT_BLOCK_KEY.remove();
                }
            }
            return value;
        }
    }

    private final DeferredRegister<Block> deferredRegister;

    private final Map<String, DeferredValue<? extends Block> > deferredMap = new HashMap<>();

    public NeoforgeBlockRegistryService(DeferredRegister<Block> deferredRegister) {
        this.deferredRegister = deferredRegister;
    }

    @Override
    public <I extends Block> Supplier<I> register(String name, Supplier<? extends I> sup) {
        DeferredValue<? extends I> dv = new DeferredValue<>(name, sup);
        // A repeated name replaces the earlier entry, so only the last supplier for a name is
        // registered.
        deferredMap.put(name, dv);
        return dv::get;
    }

    public void registerWithModEventBus(IEventBus modEventBus) {
        for(Map.Entry<String, DeferredValue<? extends Block>> entry : deferredMap.entrySet()) {
            DeferredValue<? extends Block> dv = entry.getValue();
            deferredRegister.register(entry.getKey(), dv::get);
        }
        deferredRegister.register(modEventBus);
    }
    
}
