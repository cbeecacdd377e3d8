/*
 * An event that passes each repository source a listener adds straight to the consumer its poster
 * supplied, so listeners never see where the sources are kept.
 */
package com.alvavio.pointblank.event;

import java.util.function.Consumer;

import net.minecraft.server.packs.repository.RepositorySource;

/**
 * Asks for the repository sources that add packs.
 */
public class AddPackFindersEvent extends CustomEvent {
    private final Consumer<RepositorySource> sources;

    public AddPackFindersEvent(Consumer<RepositorySource> sources) {
        this.sources = sources;
    }

    public void addRepositorySource(RepositorySource source) {
        sources.accept(source);
    }
}
