// Stand-in for Minecraft's advancement requirements: lists of criteria, each list needing any one of its names.
package net.minecraft.advancements;

import java.util.Collection;
import java.util.List;

public record AdvancementRequirements(List<List<String>> requirements) {
    public enum Strategy {
        /** Every criterion is needed. */
        AND,
        /** Any one criterion is enough. */
        OR;

        AdvancementRequirements create(Collection<String> criteria) {
            return new AdvancementRequirements(this == OR
                    ? List.of(List.copyOf(criteria))
                    : criteria.stream().map(List::of).toList());
        }
    }
}
