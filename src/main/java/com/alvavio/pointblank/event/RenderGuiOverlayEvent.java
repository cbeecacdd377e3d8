/*
 * Pairs the frame's graphics and delta tracker with a Type that names the HUD part about to be
 * drawn. One listener can then tell the crosshair from the hotbar through getType.
 */
package com.alvavio.pointblank.event;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Posted before a part of the HUD is drawn; cancelling it skips that part.
 */
public class RenderGuiOverlayEvent extends CustomEvent {
    /**
     * Only these two HUD parts exist here, so a switch on it needs no other case.
     */
    public enum Type {
        CROSSHAIR,
        HOTBAR
    }

    private final GuiGraphics guiGraphics;
    private final DeltaTracker deltaTracker;
    private final Type type;

    public RenderGuiOverlayEvent(GuiGraphics guiGraphics, DeltaTracker deltaTracker, Type type) {
        this.guiGraphics = guiGraphics;
        this.deltaTracker = deltaTracker;
        this.type = type;
    }

    public GuiGraphics getGuiGraphics() {
        return guiGraphics;
    }

    public DeltaTracker getDeltaTracker() {
        return deltaTracker;
    }

    public Type getType() {
        return type;
    }
}
