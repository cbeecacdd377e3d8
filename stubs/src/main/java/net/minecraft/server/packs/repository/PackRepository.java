// Stand-in for Minecraft's pack repository: the sources it asks for packs.
package net.minecraft.server.packs.repository;

import java.util.Set;

public class PackRepository {
    private final Set<RepositorySource> sources;

    public PackRepository(RepositorySource... sources) {
        // Set.of throws on a repeated source, where Minecraft drops repeats.
        this.sources = Set.of(sources);
    }
}
