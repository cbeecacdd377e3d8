/*
 * Gives listeners the GUI graphics to draw with and the delta tracker for the frame. Both are
 * fixed when the event is built.
 */
package com.alvavio.pointblank.event;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Posted after the HUD has been drawn.
 */
public class RenderGuiEventPost extends CustomEvent {
    private final GuiGraphics guiGraphics;
    private final DeltaTracker deltaTracker;

    public RenderGuiEventPost(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        this.guiGraphics = guiGraphics;
        this.deltaTracker = deltaTracker;
    }

    public GuiGraphics getGuiGraphics() {
        return guiGraphics;
    }

    /**
     * Timing for the frame, for listeners that smooth motion between ticks.
     */
    public DeltaTracker getDeltaTracker() {
        return deltaTracker;
    }
}
