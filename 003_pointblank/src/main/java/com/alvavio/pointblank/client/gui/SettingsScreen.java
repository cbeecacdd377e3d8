package com.alvavio.pointblank.client.gui;

import net.minecraft.class_2561;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7842;

/**
 * Settings screen with buttons.
 */
public class SettingsScreen extends class_437 {
    private static final int BUTTON_WIDTH = 200;
    private static final int BUTTON_HEIGHT = 20;
    private static final int BUTTON_SPACING = 24;
    private static final int TITLE_HEIGHT = 9;
    private static final int TITLE_TO_BUTTON_GAP = 20;

    public SettingsScreen() {
        super(class_2561.method_43471("screen.pointblank.settings.title"));
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        int centerX = this.field_22789 / 2;
        int centerY = this.field_22790 / 2;
        // Must match the number of buttons added below, because it sizes the block that positions
        // the title.
        int buttonCount = 3;
        int buttonBlockHeight = buttonCount * BUTTON_HEIGHT + (buttonCount - 1) * BUTTON_SPACING;
        int fullBlockHeight = TITLE_HEIGHT + TITLE_TO_BUTTON_GAP + buttonBlockHeight;
        // With three buttons the block is 9 + 20 + (3*20 + 2*24) = 137 high, so its top sits 68
        // above centre; integer division drops the odd pixel.
        int blockTopY = centerY - fullBlockHeight / 2;

        int titleY = blockTopY;
        int buttonY = titleY + TITLE_HEIGHT + TITLE_TO_BUTTON_GAP;

        int titleWidth = this.field_22793.method_27525(this.field_22785);
        // The title's width comes from its rendered text, so it stays centred on centerX.
        this.method_37063(new class_7842(centerX - titleWidth / 2, titleY, titleWidth, TITLE_HEIGHT, this.field_22785, this.field_22793));

        this.method_37063(class_4185.method_46430(
                class_2561.method_43471("screen.pointblank.settings.packs"),
                button -> this.field_22787.method_1507(new ExtensionPackScreen(this)))
                .method_46434(centerX - BUTTON_WIDTH / 2, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT)
                .method_46431());

        // Button tops step by 24, leaving a 4-pixel gap under each 20-pixel button.
        buttonY += BUTTON_SPACING;
        this.method_37063(class_4185.method_46430(
                class_2561.method_43471("screen.pointblank.settings.configuration"),
                button -> this.field_22787.method_1507(new ConfigurationScreen(this)))
                .method_46434(centerX - BUTTON_WIDTH / 2, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT)
                .method_46431());

        buttonY += BUTTON_SPACING;
        this.method_37063(class_4185.method_46430(
                class_2561.method_43471("gui.done"),
                button -> this.method_25419())
                .method_46434(centerX - BUTTON_WIDTH / 2, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT)
                .method_46431());
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
