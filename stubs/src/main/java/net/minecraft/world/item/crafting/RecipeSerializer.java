// Stand-in for Minecraft's recipe serializer.
package net.minecraft.world.item.crafting;

public interface RecipeSerializer<T> {
}
