// Stand-in for Minecraft's GUI drawing: keeps what is drawn, with its pose, in the GUI render state; nothing reaches a screen.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.render.state.GuiRenderState;

import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;

public class GuiGraphics {
    final GuiRenderState guiRenderState;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);

    public GuiGraphics(Minecraft minecraft, GuiRenderState guiRenderState) {
        this.guiRenderState = guiRenderState;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
        guiRenderState.submitGuiElement(new GuiRenderState.Fill(new Matrix3x2f(pose), x0, y0, x1, y1, color));
    }

    public void drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        guiRenderState.submitText(new GuiRenderState.Text(new Matrix3x2f(pose), text, x, y, color));
    }
}
