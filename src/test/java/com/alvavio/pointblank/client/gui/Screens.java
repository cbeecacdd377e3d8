package com.alvavio.pointblank.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.render.state.GuiRenderState;
import net.minecraft.client.input.MouseButtonEvent;

/**
 * Drives the open screen as a player would: draws a frame and clicks buttons by their label.
 */
final class Screens {
    private Screens() {
    }

    /** Draws one frame of the open screen (which places the rows' widgets) and returns its text. */
    static List<String> frame() {
        GuiRenderState drawn = new GuiRenderState();
        // The mouse is at 0, 0 and the partial tick is 0. Only text elements are kept, in the
        // order they were submitted.
        Minecraft.getInstance().screen.render(new GuiGraphics(Minecraft.getInstance(), drawn), 0, 0, 0);
        return drawn.getSubmitted().stream()
                .filter(GuiRenderState.Text.class::isInstance)
                .map(text -> ((GuiRenderState.Text) text).text())
                .toList();
    }

    /** The open screen's button whose label starts with the text, at any depth. */
    static Button button(String labelStart) {
        List<Button> buttons = new ArrayList<>();
        collect(Minecraft.getInstance().screen, buttons);
        // Returns the first match in depth-first child order. Matching on the label's start lets
        // "Gore" find "Gore: ON". The error lists every label found.
        return buttons.stream().filter(b -> b.getMessage().getString().startsWith(labelStart)).findFirst()
                .orElseThrow(() -> new AssertionError("no button " + labelStart + " in " + buttons.stream()
                        .map(b -> b.getMessage().getString()).toList()));
    }

    /** Left-clicks the middle of the labelled button through the open screen. */
    static Button click(String labelStart) {
        // A frame is drawn first so the button positions are current before the lookup.
        frame();
        Button button = button(labelStart);
        // Integer division rounds the centre down; for example, x 10 and width 21 give 20.
        click(button.getX() + button.getWidth() / 2, button.getY() + button.getHeight() / 2);
        return button;
    }

    static void click(double x, double y) {
        Minecraft.getInstance().screen.mouseClicked(new MouseButtonEvent(x, y, 0), false);
    }

    private static void collect(ContainerEventHandler container, List<Button> buttons) {
        // Only non-button containers are searched deeper. Children of a button are never looked
        // at.
        for (GuiEventListener child : container.children()) {
            if (child instanceof Button button) {
                buttons.add(button);
            } else if (child instanceof ContainerEventHandler inner) {
                collect(inner, buttons);
            }
        }
    }
}
