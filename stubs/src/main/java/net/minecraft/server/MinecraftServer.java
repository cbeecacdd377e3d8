// Stand-in for Minecraft's server: runs queued work in order, and holds its recipes.
package net.minecraft.server;

import net.minecraft.world.item.crafting.RecipeManager;

public class MinecraftServer {
    private final RecipeManager recipeManager = new RecipeManager();

    public void execute(Runnable runnable) {
        runnable.run();
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }
}
