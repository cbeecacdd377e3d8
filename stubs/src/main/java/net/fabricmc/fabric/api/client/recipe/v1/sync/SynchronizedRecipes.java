// Stand-in for Fabric API's synced recipes.
package net.fabricmc.fabric.api.client.recipe.v1.sync;

import net.minecraft.world.item.crafting.RecipeMap;


public interface SynchronizedRecipes {
    RecipeMap recipes();
}
