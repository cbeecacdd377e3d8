package com.alvavio.pointblank.platform.neoforge;

import com.alvavio.pointblank.RegistryService;

import java.util.function.Supplier;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Queues entries on a DeferredRegister. The returned supplier gives the entry once the registry
 * event has registered it.
 */
public class NeoforgeRegistryService<T> implements RegistryService<T> {
    private final DeferredRegister<T> deferredRegister;

    public NeoforgeRegistryService(DeferredRegister<T> deferredRegister) {
        this.deferredRegister = deferredRegister;
    }

    @Override
    public <I extends T> Supplier<I> register(String name, Supplier<? extends I> supplier) {
        return deferredRegister.register(name, supplier);
    }

    /**
     * Hooks the queue to the mod bus; entries must be queued before that bus fires the registry
     * event, or they are never registered.
     */
    public void registerWithModEventBus(IEventBus modEventBus) {
        deferredRegister.register(modEventBus);
    }
}
