// Stand-in for Minecraft's advancement rewards: here only the recipes it unlocks.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.crafting.Recipe;

public record AdvancementRewards(List<ResourceKey<Recipe<?>>> recipes) {
    public static class Builder {
        private final List<ResourceKey<Recipe<?>>> recipes = new ArrayList<>();

        public static Builder recipe(ResourceKey<Recipe<?>> recipe) {
            Builder builder = new Builder();
            builder.recipes.add(recipe);
            return builder;
        }

        AdvancementRewards build() {
            return new AdvancementRewards(List.copyOf(recipes));
        }
    }
}
