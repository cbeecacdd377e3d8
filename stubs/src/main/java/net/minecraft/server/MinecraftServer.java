// Stand-in for Minecraft's server: runs queued work in order.
package net.minecraft.server;

public class MinecraftServer {
    public void execute(Runnable runnable) {
        runnable.run();
    }
}
