// Stand-in for Minecraft's level renderer: draws nothing here.
package net.minecraft.client.renderer;

public class LevelRenderer {
}
