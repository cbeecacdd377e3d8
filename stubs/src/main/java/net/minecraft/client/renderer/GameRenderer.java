// Stand-in for Minecraft's game renderer: draws nothing here.
package net.minecraft.client.renderer;

public class GameRenderer {
    private boolean renderBlockOutline = true;
}
