/*
 * Builds a menu centered on the window: a title label above a column of three buttons. The layout
 * is recomputed from the current width and height each time init runs. The first two buttons
 * replace this screen with a sub-screen constructed with this screen, and the last closes it.
 */
package com.alvavio.pointblank.client.gui;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Settings screen with buttons.
 */
public class SettingsScreen extends Screen {
    private static final int BUTTON_WIDTH = 200;
    private static final int BUTTON_HEIGHT = 20;
    private static final int BUTTON_SPACING = 24;
    private static final int TITLE_HEIGHT = 9;
    private static final int TITLE_TO_BUTTON_GAP = 20;

    public SettingsScreen() {
        super(Component.translatable("screen.pointblank.settings.title"));
    }

    @Override
    protected void init() {
        super.init();
        int centerX = this.width / 2;
        int centerY = this.height / 2;
        int buttonCount = 3;
        // With three buttons this gives 3 × 20 + 2 × 24 = 108, and adding the title height and gap
        // gives 137.
        int buttonBlockHeight = buttonCount * BUTTON_HEIGHT + (buttonCount - 1) * BUTTON_SPACING;
        int fullBlockHeight = TITLE_HEIGHT + TITLE_TO_BUTTON_GAP + buttonBlockHeight;
        // Half of 137 is 68 after integer division, so the title top sits 68 pixels above center
        // and the first button starts 29 pixels below that.
        int titleY = centerY - fullBlockHeight / 2;
        int buttonY = titleY + TITLE_HEIGHT + TITLE_TO_BUTTON_GAP;

        // The title is centered by its measured font width, not by a fixed width.
        int titleWidth = this.font.width(this.title);
        this.addRenderableWidget(new StringWidget(centerX - titleWidth / 2, titleY, titleWidth, TITLE_HEIGHT, this.title, this.font));

        this.addRenderableWidget(Button.builder(
                Component.translatable("screen.pointblank.settings.packs"),
                button -> this.minecraft.setScreen(new ExtensionPackScreen(this)))
                .bounds(centerX - BUTTON_WIDTH / 2, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT)
                .build());

        // Each button's top sits 24 pixels below the previous one, leaving a 4-pixel gap between
        // 20-pixel buttons.
        buttonY += BUTTON_SPACING;
        this.addRenderableWidget(Button.builder(
                Component.translatable("screen.pointblank.settings.configuration"),
                button -> this.minecraft.setScreen(new ConfigurationScreen(this)))
                .bounds(centerX - BUTTON_WIDTH / 2, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT)
                .build());

        buttonY += BUTTON_SPACING;
        this.addRenderableWidget(Button.builder(
                Component.translatable("gui.done"),
                button -> this.onClose())
                .bounds(centerX - BUTTON_WIDTH / 2, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT)
                .build());
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game from pausing while this screen is open.
        return false;
    }
}
