// Stand-in for Minecraft's recipe.
package net.minecraft.world.item.crafting;

import net.minecraft.world.level.Level;

/**
 * Lacks Minecraft's assemble and placement methods.
 */
public interface Recipe<T> {
    boolean matches(T input, Level level);

    String group();

    RecipeSerializer<? extends Recipe<T>> getSerializer();

    RecipeType<? extends Recipe<T>> getType();
}
