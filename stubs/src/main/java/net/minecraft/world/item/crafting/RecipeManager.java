// Stand-in for Minecraft's server recipes.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RecipeManager {
    private List<RecipeHolder<?>> recipes = List.of();

    public Collection<RecipeHolder<?>> getRecipes() {
        return recipes;
    }

    /** Stand-in only: the recipes the data packs give, as a reload does. */
    public void replaceRecipes(Iterable<RecipeHolder<?>> recipes) {
        List<RecipeHolder<?>> list = new ArrayList<>();
        recipes.forEach(list::add);
        this.recipes = List.copyOf(list);
    }
}
