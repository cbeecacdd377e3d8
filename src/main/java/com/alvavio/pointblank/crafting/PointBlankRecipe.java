package com.alvavio.pointblank.crafting;

import java.util.List;

import net.minecraft.world.item.crafting.RecipeMap;

public class PointBlankRecipe {
    private static volatile List<Object> clientRecipes = List.of();

    /**
     * Keeps the client's copy of the recipes the server synced.
     */
    public static void onClientRecipesSynced(RecipeMap recipes) {
        clientRecipes = List.copyOf(recipes.values());
    }
}
