package com.alvavio.pointblank;

import java.util.function.Supplier;

/**
 * Queues entries for one of the game's registries; the returned supplier gives the entry.
 */
public interface RegistryService<T> {
    <I extends T> Supplier<I> register(String name, Supplier<? extends I> supplier);
}
