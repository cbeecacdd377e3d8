// Stand-in for Minecraft's GUI render state: what a frame's GUI draws, in order (nothing is drawn here).
package net.minecraft.client.gui.render.state;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix3x2f;

public class GuiRenderState {
    /** A rectangle filled with one colour, under the GUI pose it was drawn with. */
    public record Fill(Matrix3x2f pose, int x0, int y0, int x1, int y1, int color) {
    }

    /** A line of text, under the GUI pose it was drawn with. */
    public record Text(Matrix3x2f pose, String text, int x, int y, int color) {
    }

    private final List<Record> submitted = new ArrayList<>();

    public void submitGuiElement(Fill fill) {
        submitted.add(fill);
    }

    public void submitText(Text text) {
        submitted.add(text);
    }

    /** Stand-in only: what was drawn, in order. */
    public List<Record> getSubmitted() {
        return submitted;
    }
}
