// Stand-in for Minecraft's recipes by type, as the client gets them.
package net.minecraft.world.item.crafting;

import java.util.Collection;
import java.util.List;


public final class RecipeMap {
    private final List<Object> recipes;

    public RecipeMap(Collection<?> recipes) {
        this.recipes = List.copyOf(recipes);
    }

    public Collection<Object> values() {
        return recipes;
    }
}
