// Stand-in for Minecraft's GUI drawing: draws nothing here.
package net.minecraft.client.gui;

import net.minecraft.client.gui.render.state.GuiRenderState;

public class GuiGraphics {
    final GuiRenderState guiRenderState = new GuiRenderState();
}
