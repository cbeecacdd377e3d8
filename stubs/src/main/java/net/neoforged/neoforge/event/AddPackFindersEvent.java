// Stand-in for NeoForge's pack finder registration (mod bus).
package net.neoforged.neoforge.event;

import java.util.function.Consumer;


import net.minecraft.server.packs.repository.RepositorySource;
import net.neoforged.bus.api.Event;

public class AddPackFindersEvent extends Event {
    private final Consumer<RepositorySource> sources;

    public AddPackFindersEvent(Consumer<RepositorySource> sources) {
        this.sources = sources;
    }

    public void addRepositorySource(RepositorySource source) {
        sources.accept(source);
    }
}
