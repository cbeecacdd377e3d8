// Stand-in for Minecraft's GUI render state: what a frame's GUI draws (nothing here).
package net.minecraft.client.gui.render.state;

public class GuiRenderState {
}
