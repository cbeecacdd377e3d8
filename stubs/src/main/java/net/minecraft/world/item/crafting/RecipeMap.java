// Stand-in for Minecraft's recipes by type, as the client gets them.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Keeps a flat list, lacking Minecraft's lookups by type.
 */
public final class RecipeMap {
    private final List<RecipeHolder<?>> recipes;

    private RecipeMap(List<RecipeHolder<?>> recipes) {
        this.recipes = recipes;
    }

    public static RecipeMap create(Iterable<RecipeHolder<?>> recipes) {
        List<RecipeHolder<?>> list = new ArrayList<>();
        recipes.forEach(list::add);
        return new RecipeMap(List.copyOf(list));
    }

    public Collection<RecipeHolder<?>> values() {
        return recipes;
    }
}
