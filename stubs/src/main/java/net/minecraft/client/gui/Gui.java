// Stand-in for Minecraft's HUD: draws nothing here.
package net.minecraft.client.gui;

public class Gui {
}
