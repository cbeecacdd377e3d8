// Stand-in for Minecraft's GUI drawing: draws nothing here, but keeps the text it was asked to draw.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.render.state.GuiRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    final GuiRenderState guiRenderState = new GuiRenderState();
    private final List<String> text = new ArrayList<>();

    public void drawString(Font font, Component component, int x, int y, int color) {
        text.add(component.getString());
    }

    public void drawString(Font font, String string, int x, int y, int color, boolean dropShadow) {
        text.add(string);
    }

    public void drawCenteredString(Font font, Component component, int x, int y, int color) {
        text.add(component.getString());
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
    }

    public void renderItem(ItemStack stack, int x, int y) {
    }

    /** Stand-in only: the text drawn through this, in order. */
    public List<String> getDrawnText() {
        return List.copyOf(text);
    }
}
