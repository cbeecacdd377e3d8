// Stand-in for Minecraft's game renderer.
package net.minecraft.client.renderer;

public class GameRenderer {
    public ItemInHandRenderer itemInHandRenderer;
}
