// Stand-in for Minecraft's recipe type.
package net.minecraft.world.item.crafting;

import net.minecraft.resources.Identifier;

/**
 * simple names its type by the id.
 */
public interface RecipeType<T> {
    static <T extends Recipe<?>> RecipeType<T> simple(Identifier id) {
        return new RecipeType<>() {
            @Override
            public String toString() {
                return id.toString();
            }
        };
    }
}
