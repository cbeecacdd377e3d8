// Stand-in for Minecraft's server: runs queued work in order, knows its thread, and holds its recipes.
package net.minecraft.server;

import net.minecraft.world.item.crafting.RecipeManager;

public class MinecraftServer {
    private final RecipeManager recipeManager = new RecipeManager();
    private final Thread serverThread = Thread.currentThread();

    /**
     * Runs the task at once on the caller's thread; Minecraft queues it for the server thread.
     */
    public void execute(Runnable runnable) {
        runnable.run();
    }

    /** Whether the caller runs on the thread that created the server. */
    public boolean isSameThread() {
        return Thread.currentThread() == serverThread;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }
}
