// Stand-in for Minecraft's sink of generated recipes.
package net.minecraft.data.recipes;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.crafting.Recipe;

public interface RecipeOutput {
    void accept(ResourceKey<Recipe<?>> key, Recipe<?> recipe, AdvancementHolder advancement);
}
