/*
 * An event carrying the data generator, a future of the registry lookup and a server flag, all set
 * by the poster at construction and only read back by listeners.
 */
package com.alvavio.pointblank.event;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.DataGenerator;

/**
 * Posted when data generation runs; the data providers are added to the generator.
 */
public class GatherDataEvent extends CustomEvent {
    private final DataGenerator generator;
    /**
     * The lookup comes as a future, so the event can be posted before the lookup has been built.
     */
    private final CompletableFuture<HolderLookup.Provider> lookupProvider;
    private final boolean includeServer;

    public GatherDataEvent(DataGenerator generator, CompletableFuture<HolderLookup.Provider> lookupProvider,
            boolean includeServer) {
        this.generator = generator;
        this.lookupProvider = lookupProvider;
        this.includeServer = includeServer;
    }

    public DataGenerator getGenerator() {
        return generator;
    }

    public CompletableFuture<HolderLookup.Provider> getLookupProvider() {
        return lookupProvider;
    }

    public boolean includeServer() {
        return includeServer;
    }
}
