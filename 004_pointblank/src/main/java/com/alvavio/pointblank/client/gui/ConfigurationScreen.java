/*
 * Builds a client-side options screen with one button per setting in Config, laid out in a
 * scrolling list between a centred title and a Done button. Each button's label comes from a
 * matching get...ButtonText method that reads the current Config field. Each click handler works
 * out the next value, passes it to a Config setter, and rebuilds that button's label. Every frame,
 * extractRenderState reads Config and the client state again (server connection, guns in both
 * hands, fallback detection) to refresh labels and enabled flags before drawing. Closing the
 * screen returns to the screen that opened it.
 */
package com.alvavio.pointblank.client.gui;

import com.alvavio.pointblank.Config;
import com.alvavio.pointblank.item.GunItem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Holds one field per button so that the per-frame refresh and the cross-button handlers can reach
 * buttons built in init.
 */
public class ConfigurationScreen extends Screen {
    private static final int BUTTON_WIDTH = 200;
    private static final int BUTTON_HEIGHT = 20;
    private static final int ITEM_HEIGHT = 25;
    /**
     * The list gets the screen height minus 33 and 36. On a 240-pixel-tall screen that leaves 171
     * pixels, room for six full 25-pixel rows before the list has to scroll.
     */
    private static final int HEADER_HEIGHT = 33;
    /**
     * BUTTON_HEIGHT is used only for the Done button. The option buttons keep the builder's own
     * height.
     */
    private static final int FOOTER_HEIGHT = 36;

    /**
     * The screen shown again by onClose.
     */
    private final Screen parent;
    /**
     * Stays null until init runs, so mouseScrolled checks it before delegating.
     */
    private OptionList optionList;
    /**
     * These button fields are set in init. extractRenderState checks each one for null, so a frame
     * drawn before init cannot fail.
     */
    private Button pipScopesButton;
    private Button scopeViewButton;
    private Button goreButton;
    private Button goreSoundsButton;
    private Button destroyBlocksButton;
    private Button autoResetRecoilButton;
    private Button ammoIndicatorButton;
    private Button ammoIndicatorPlacementButton;
    private Button heatIndicatorButton;
    private Button heatIndicatorPlacementButton;
    private Button interactionPromptButton;
    private Button crosshairTypeButton;
    private Button shellEjectionButton;

    public ConfigurationScreen(Screen parent) {
        super(Component.translatable("screen.pointblank.configuration.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        super.init();

        // Centres the title by hand. With a 320-pixel-wide screen and a 120-pixel title, x = 160 -
        // 60 = 100.
        int titleWidth = this.font.width(this.title);
        this.addRenderableWidget(new StringWidget(this.width / 2 - titleWidth / 2, 12, titleWidth, 9, this.title, 
            this.font));

        // The list starts at y = HEADER_HEIGHT and ends FOOTER_HEIGHT above the bottom, which
        // leaves the title and Done button outside the scrolling area.
        this.optionList = new OptionList(this.minecraft, this.width, this.height - HEADER_HEIGHT - FOOTER_HEIGHT, 
            HEADER_HEIGHT, ITEM_HEIGHT);

        pipScopesButton = Button.builder(getPipScopesButtonText(), this::onPipScopesToggle)
                .width(BUTTON_WIDTH)
                .build();
        // A detected fallback mod locks this option. The button is disabled here and its label
        // adds a lock suffix.
        pipScopesButton.active = !Config.pipFallbackModDetected;
        optionList.addOptionEntry(pipScopesButton);

        scopeViewButton = Button.builder(getScopeViewButtonText(), this::onScopeViewToggle)
                .width(BUTTON_WIDTH)
                .build();
        optionList.addOptionEntry(scopeViewButton);

        crosshairTypeButton = Button.builder(getCrosshairTypeButtonText(), this::onCrosshairTypeToggle)
                .width(BUTTON_WIDTH)
                .build();
        optionList.addOptionEntry(crosshairTypeButton);

        goreButton = Button.builder(getGoreButtonText(), this::onGoreToggle)
                .width(BUTTON_WIDTH)
                .build();
        optionList.addOptionEntry(goreButton);

        goreSoundsButton = Button.builder(getGoreSoundsButtonText(), this::onGoreSoundsToggle)
                .width(BUTTON_WIDTH)
                .build();
        optionList.addOptionEntry(goreSoundsButton);

        destroyBlocksButton = Button.builder(getDestroyBlocksButtonText(), this::onDestroyBlocksToggle)
                .width(BUTTON_WIDTH)
                .build();
        // Must run after destroyBlocksButton is assigned, because the method reads that field. The
        // button is disabled while connected to a remote server.
        updateDestroyBlocksButtonState();
        optionList.addOptionEntry(destroyBlocksButton);

        autoResetRecoilButton = Button.builder(getAutoResetRecoilButtonText(), this::onAutoResetRecoilToggle)
                .width(BUTTON_WIDTH)
                .build();
        optionList.addOptionEntry(autoResetRecoilButton);

        ammoIndicatorButton = Button.builder(getAmmoIndicatorButtonText(), this::onAmmoIndicatorToggle)
                .width(BUTTON_WIDTH)
                .build();
        optionList.addOptionEntry(ammoIndicatorButton);

        ammoIndicatorPlacementButton = Button.builder(getAmmoIndicatorPlacementButtonText(), this::onAmmoIndicatorPlacementToggle)
                .width(BUTTON_WIDTH)
                .build();
        // Placement can be changed only while the ammo indicator is on and the player is not
        // holding guns in both the main and alt slots. The same rule is applied again on toggle
        // and on every frame.
        ammoIndicatorPlacementButton.active = Config.ammoIndicatorEnabled && !isDualWieldingWithGuns();
        optionList.addOptionEntry(ammoIndicatorPlacementButton);

        heatIndicatorButton = Button.builder(getHeatIndicatorButtonText(), this::onHeatIndicatorToggle)
                .width(BUTTON_WIDTH)
                .build();
        optionList.addOptionEntry(heatIndicatorButton);

        heatIndicatorPlacementButton = Button.builder(getHeatIndicatorPlacementButtonText(), this::onHeatIndicatorPlacementToggle)
                .width(BUTTON_WIDTH)
                .build();
        heatIndicatorPlacementButton.active = Config.heatIndicatorEnabled && !isDualWieldingWithGuns();
        optionList.addOptionEntry(heatIndicatorPlacementButton);

        interactionPromptButton = Button.builder(getInteractionPromptButtonText(), this::onInteractionPromptToggle)
                .width(BUTTON_WIDTH)
                .build();
        optionList.addOptionEntry(interactionPromptButton);

        shellEjectionButton = Button.builder(getShellEjectionButtonText(), this::onShellEjectionToggle)
                .width(BUTTON_WIDTH)
                .build();
        optionList.addOptionEntry(shellEjectionButton);

        // The buttons are not added to the screen directly. They receive clicks and focus through
        // each entry's children list, so the list must be registered for them to work.
        this.addRenderableWidget(optionList);

        // Centred 200-pixel button: x = width / 2 - 100, and y = height - 27 sits inside the
        // 36-pixel footer.
        this.addRenderableWidget(Button.builder(Component.translatable("gui.done"), 
                        button -> this.onClose())
                .bounds(this.width / 2 - 100, this.height - 27, 200, BUTTON_HEIGHT)
                .build());
    }

    /**
     * The label shows on only if the stored flag is true and no fallback is detected. For example,
     * with pipScopesEnabled true and the fallback detected, it reads off with the lock suffix,
     * while the stored flag stays true.
     */
    private Component getPipScopesButtonText() {
        boolean forcedOff = Config.pipFallbackModDetected;
        boolean enabled = Config.pipScopesEnabled && !forcedOff;
        
        String statusKey = enabled ? "options.on" : "options.off";
        MutableComponent message = Component.translatable("screen.pointblank.settings.pip_scopes")
                .append(": ")
                .append(Component.translatable(statusKey));
        
        if (forcedOff) {
            message.append(" ").append(Component.translatable("screen.pointblank.settings.lock"));
        }
        
        return message;
    }

    /**
     * Flips the stored flag, not the displayed state. Clicks cannot reach this while the fallback
     * lock disables the button.
     */
    private void onPipScopesToggle(Button button) {
        Config.setPipScopesEnabled(!Config.pipScopesEnabled);
        button.setMessage(getPipScopesButtonText());
    }

    /**
     * Uses literal words rather than translation keys. Any value other than ROUND is shown as
     * Square.
     */
    private Component getScopeViewButtonText() {
        String viewType = Config.scopeViewType == Config.ScopeViewType.ROUND 
                ? "Round" : "Square";
        return Component.translatable("screen.pointblank.settings.scope_view")
                .append(": ")
                .append(Component.literal(viewType));
    }

    /**
     * Two-state cycle: SQUARE becomes ROUND, and every other value, null included, becomes SQUARE.
     */
    private void onScopeViewToggle(Button button) {
        Config.ScopeViewType newType = (Config.scopeViewType == Config.ScopeViewType.SQUARE) 
                ? Config.ScopeViewType.ROUND 
                : Config.ScopeViewType.SQUARE;
        Config.setScopeViewType(newType);
        button.setMessage(getScopeViewButtonText());
    }

    private Component getCrosshairTypeButtonText() {
        // A null crosshair type is shown as DEFAULT. This matches the fallback in
        // onCrosshairTypeToggle, so label and cycle agree.
        Config.CrosshairType crosshairType = Config.crosshairType != null ? Config.crosshairType : Config.CrosshairType.DEFAULT;
        return Component.translatable("screen.pointblank.configuration.crosshair")
            .append(": ")
            .append(Component.translatable(getCrosshairTypeTranslationKey(crosshairType)));
    }

    /**
     * The switch expression must cover every constant to compile, so adding a constant to
     * CrosshairType forces a new key here. Callers replace null with DEFAULT first, because
     * switching on null throws.
     */
    private static String getCrosshairTypeTranslationKey(Config.CrosshairType crosshairType) {
       return switch (crosshairType) {
          case DEFAULT -> "screen.pointblank.configuration.crosshair.default";
          case VANILLA -> "screen.pointblank.configuration.crosshair.vanilla";
          case DISABLED -> "screen.pointblank.configuration.crosshair.disabled";
       };
    }

    private void onCrosshairTypeToggle(Button button) {
        // Cycles DEFAULT to VANILLA to DISABLED and back to DEFAULT. A null current value starts
        // the cycle as DEFAULT, so the first click sets VANILLA.
        Config.CrosshairType current = Config.crosshairType != null ? Config.crosshairType : Config.CrosshairType.DEFAULT;
        Config.CrosshairType next = switch (current) {
            case DEFAULT -> Config.CrosshairType.VANILLA;
            case VANILLA -> Config.CrosshairType.DISABLED;
            case DISABLED -> Config.CrosshairType.DEFAULT;
        };
        Config.setCrosshairType(next);
        button.setMessage(getCrosshairTypeButtonText());
    }

    private Component getGoreButtonText() {
        String statusKey = Config.goreEnabled ? "options.on" : "options.off";
        return Component.translatable("screen.pointblank.configuration.gore")
                .append(": ")
                .append(Component.translatable(statusKey));
    }

    private void onGoreToggle(Button button) {
        Config.setGoreEnabled(!Config.goreEnabled);
        button.setMessage(getGoreButtonText());
    }

    private Component getGoreSoundsButtonText() {
        String statusKey = Config.goreSoundsEnabled ? "options.on" : "options.off";
        return Component.translatable("screen.pointblank.configuration.gore_sounds")
                .append(": ")
                .append(Component.translatable(statusKey));
    }

    private void onGoreSoundsToggle(Button button) {
        Config.setGoreSoundsEnabled(!Config.goreSoundsEnabled);
        button.setMessage(getGoreSoundsButtonText());
    }

    private Component getDestroyBlocksButtonText() {
        String statusKey = Config.explosionDestroyBlocksEnabled ? "options.on" : "options.off";
        MutableComponent message = Component.translatable("screen.pointblank.configuration.destroy_blocks")
                .append(": ")
                .append(Component.translatable(statusKey));
        // When connected to a remote server, the label gets a server-only suffix to match the
        // disabled button.
        if (isConnectedToServer()) {
            message.append(" ").append(Component.translatable("screen.pointblank.configuration.server_only"));
        }
        return message;
    }

    private void onDestroyBlocksToggle(Button button) {
        // Repeats the connection check even though the button is disabled, so a click reaching the
        // handler while connected changes nothing.
        if (!isConnectedToServer()) {
            Config.setExplosionDestroyBlocksEnabled(!Config.explosionDestroyBlocksEnabled);
            button.setMessage(getDestroyBlocksButtonText());
        }
    }

    /**
     * Called from init and from every frame, so the enabled state follows joining or leaving a
     * server while the screen is open.
     */
    private void updateDestroyBlocksButtonState() {
        destroyBlocksButton.active = !isConnectedToServer();
    }

    private static boolean isConnectedToServer() {
        Minecraft mc = Minecraft.getInstance();
        // Counts as remote only when there is server data and the game is not singleplayer. A
        // singleplayer world therefore keeps the option editable.
        return mc.getCurrentServer() != null && !mc.isSingleplayer();
    }

    private static boolean isDualWieldingWithGuns() {
        Minecraft mc = Minecraft.getInstance();
        // Passes the current client player to GunItem, which decides whether both hand slots hold
        // guns.
        return GunItem.hasGunsInMainAndAltSlots(mc.player);
    }

    private Component getAutoResetRecoilButtonText() {
        String statusKey = Config.resetAutoFirePitchEnabled ? "options.on" : "options.off";
        return Component.translatable("screen.pointblank.configuration.auto_reset_recoil")
                .append(": ")
                .append(Component.translatable(statusKey));
    }

    private void onAutoResetRecoilToggle(Button button) {
        Config.setResetAutoFirePitchEnabled(!Config.resetAutoFirePitchEnabled);
        button.setMessage(getAutoResetRecoilButtonText());
    }

    private Component getAmmoIndicatorButtonText() {
        String statusKey = Config.ammoIndicatorEnabled ? "options.on" : "options.off";
        return Component.translatable("screen.pointblank.configuration.ammo_indicator")
                .append(": ")
                .append(Component.translatable(statusKey));
    }

    private void onAmmoIndicatorToggle(Button button) {
        Config.setAmmoIndicatorEnabled(!Config.ammoIndicatorEnabled);
        button.setMessage(getAmmoIndicatorButtonText());
        // Updates the placement button at once, not on the next frame. The null check covers a
        // handler run before init has assigned that field.
        if (ammoIndicatorPlacementButton != null) {
            ammoIndicatorPlacementButton.active = Config.ammoIndicatorEnabled && !isDualWieldingWithGuns();
        }
    }

    private Component getAmmoIndicatorPlacementButtonText() {
        // A null placement is shown as RIGHT_OF_HOTBAR. The toggle uses the same default, so the
        // first click from null moves to LEFT_OF_HOTBAR.
        Config.AmmoIndicatorPlacement placement = Config.ammoIndicatorPlacement != null 
                ? Config.ammoIndicatorPlacement 
                : Config.AmmoIndicatorPlacement.RIGHT_OF_HOTBAR;
        String placementKey = switch (placement) {
            case RIGHT_OF_HOTBAR -> "screen.pointblank.configuration.ammo_indicator_position.right_hotbar";
            case LEFT_OF_HOTBAR -> "screen.pointblank.configuration.ammo_indicator_position.left_hotbar";
            case TOP_LEFT -> "screen.pointblank.configuration.ammo_indicator_position.top_left";
            case TOP_RIGHT -> "screen.pointblank.configuration.ammo_indicator_position.top_right";
        };
        return Component.translatable("screen.pointblank.configuration.ammo_indicator_position")
                .append(": ")
                .append(Component.translatable(placementKey));
    }

    private void onAmmoIndicatorPlacementToggle(Button button) {
        // Ignores clicks while the indicator is off or both hands hold guns, matching the active
        // rule set in init and every frame.
        if (!button.active) {
            return;
        }
        Config.AmmoIndicatorPlacement current = Config.ammoIndicatorPlacement != null 
                ? Config.ammoIndicatorPlacement 
                : Config.AmmoIndicatorPlacement.RIGHT_OF_HOTBAR;
        // Cycles through the four placements: right of hotbar, left of hotbar, top left, top
        // right, then back to right of hotbar.
        Config.AmmoIndicatorPlacement next = switch (current) {
            case RIGHT_OF_HOTBAR -> Config.AmmoIndicatorPlacement.LEFT_OF_HOTBAR;
            case LEFT_OF_HOTBAR -> Config.AmmoIndicatorPlacement.TOP_LEFT;
            case TOP_LEFT -> Config.AmmoIndicatorPlacement.TOP_RIGHT;
            case TOP_RIGHT -> Config.AmmoIndicatorPlacement.RIGHT_OF_HOTBAR;
        };
        Config.setAmmoIndicatorPlacement(next);
        button.setMessage(getAmmoIndicatorPlacementButtonText());
    }

    private Component getHeatIndicatorButtonText() {
        String statusKey = Config.heatIndicatorEnabled ? "options.on" : "options.off";
        return Component.translatable("screen.pointblank.configuration.heat_indicator")
                .append(": ")
                .append(Component.translatable(statusKey));
    }

    private void onHeatIndicatorToggle(Button button) {
        Config.setHeatIndicatorEnabled(!Config.heatIndicatorEnabled);
        button.setMessage(getHeatIndicatorButtonText());
        // Keeps the heat placement button's enabled state in step with the new flag right away,
        // using the same rule as in init.
        if (heatIndicatorPlacementButton != null) {
            heatIndicatorPlacementButton.active = Config.heatIndicatorEnabled && !isDualWieldingWithGuns();
        }
    }

    private Component getHeatIndicatorPlacementButtonText() {
        // A null heat placement is shown as BOTTOM_RIGHT, the same default the toggle handler
        // uses.
        Config.HeatIndicatorPlacement placement = Config.heatIndicatorPlacement != null 
                ? Config.heatIndicatorPlacement 
                : Config.HeatIndicatorPlacement.BOTTOM_RIGHT;
        String placementKey = switch (placement) {
            case BOTTOM_RIGHT -> "screen.pointblank.configuration.heat_indicator_position.bottom_right";
            case BOTTOM_LEFT -> "screen.pointblank.configuration.heat_indicator_position.bottom_left";
            case TOP_LEFT -> "screen.pointblank.configuration.heat_indicator_position.top_left";
            case TOP_RIGHT -> "screen.pointblank.configuration.heat_indicator_position.top_right";
        };
        return Component.translatable("screen.pointblank.configuration.heat_indicator_position")
                .append(": ")
                .append(Component.translatable(placementKey));
    }

    private void onHeatIndicatorPlacementToggle(Button button) {
        // Inactive means the heat indicator is off or guns are in both hands. In that case the
        // placement stays unchanged.
        if (!button.active) {
            return;
        }
        Config.HeatIndicatorPlacement current = Config.heatIndicatorPlacement != null 
                ? Config.heatIndicatorPlacement 
                : Config.HeatIndicatorPlacement.BOTTOM_RIGHT;
        // Cycles bottom right, bottom left, top left, top right, then back to bottom right.
        Config.HeatIndicatorPlacement next = switch (current) {
            case BOTTOM_RIGHT -> Config.HeatIndicatorPlacement.BOTTOM_LEFT;
            case BOTTOM_LEFT -> Config.HeatIndicatorPlacement.TOP_LEFT;
            case TOP_LEFT -> Config.HeatIndicatorPlacement.TOP_RIGHT;
            case TOP_RIGHT -> Config.HeatIndicatorPlacement.BOTTOM_RIGHT;
        };
        Config.setHeatIndicatorPlacement(next);
        button.setMessage(getHeatIndicatorPlacementButtonText());
    }

    private Component getInteractionPromptButtonText() {
        String statusKey = Config.interactionPromptEnabled ? "options.on" : "options.off";
        return Component.translatable("screen.pointblank.configuration.interaction_prompt")
                .append(": ")
                .append(Component.translatable(statusKey));
    }

    private void onInteractionPromptToggle(Button button) {
        Config.setInteractionPromptEnabled(!Config.interactionPromptEnabled);
        button.setMessage(getInteractionPromptButtonText());
    }

    private Component getShellEjectionButtonText() {
        String statusKey = Config.shellEjectionEnabled ? "options.on" : "options.off";
        return Component.translatable("screen.pointblank.configuration.shell_ejection")
                .append(": ")
                .append(Component.translatable(statusKey));
    }

    private void onShellEjectionToggle(Button button) {
        Config.setShellEjectionEnabled(!Config.shellEjectionEnabled);
        button.setMessage(getShellEjectionButtonText());
    }

    /**
     * Before each draw, rebuilds every label and recomputes each enabled flag from Config and the
     * client state, so changes made outside this screen appear without reopening it. It runs
     * before super so the widgets draw the updated state in the same frame.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        if (pipScopesButton != null) {
            pipScopesButton.active = !Config.pipFallbackModDetected;
            pipScopesButton.setMessage(getPipScopesButtonText());
        }
        if (scopeViewButton != null) {
            scopeViewButton.setMessage(getScopeViewButtonText());
        }
        if (crosshairTypeButton != null) {
            crosshairTypeButton.setMessage(getCrosshairTypeButtonText());
        }
        if (goreButton != null) {
            goreButton.setMessage(getGoreButtonText());
        }
        if (goreSoundsButton != null) {
            goreSoundsButton.setMessage(getGoreSoundsButtonText());
        }
        if (destroyBlocksButton != null) {
            // The enabled flag is refreshed before the label, so the disabled state and the
            // server-only suffix come from the same connection check.
            updateDestroyBlocksButtonState();
            destroyBlocksButton.setMessage(getDestroyBlocksButtonText());
        }
        if (autoResetRecoilButton != null) {
            autoResetRecoilButton.setMessage(getAutoResetRecoilButtonText());
        }
        if (ammoIndicatorButton != null) {
            ammoIndicatorButton.setMessage(getAmmoIndicatorButtonText());
        }
        if (ammoIndicatorPlacementButton != null) {
            ammoIndicatorPlacementButton.active = Config.ammoIndicatorEnabled && !isDualWieldingWithGuns();
            ammoIndicatorPlacementButton.setMessage(getAmmoIndicatorPlacementButtonText());
        }
        if (heatIndicatorButton != null) {
            heatIndicatorButton.setMessage(getHeatIndicatorButtonText());
        }
        if (heatIndicatorPlacementButton != null) {
            heatIndicatorPlacementButton.active = Config.heatIndicatorEnabled && !isDualWieldingWithGuns();
            heatIndicatorPlacementButton.setMessage(getHeatIndicatorPlacementButtonText());
        }
        if (interactionPromptButton != null) {
            interactionPromptButton.setMessage(getInteractionPromptButtonText());
        }
        if (shellEjectionButton != null) {
            shellEjectionButton.setMessage(getShellEjectionButtonText());
        }
        
        super.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // The option list gets the scroll first. Only if it does not consume it does the event
        // fall through to Screen.
        if (optionList != null && optionList.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) {
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public void onClose() {
        // Goes back to the screen that opened this one instead of closing all screens.
        this.minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game from pausing while this screen is open.
        return false;
    }

    /**
     * A vertical list that holds one centred button per row, with row height set by the
     * ITEM_HEIGHT passed in from init.
     */
    private static class OptionList extends ContainerObjectSelectionList<OptionList.OptionEntry> {
        public OptionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
            super(minecraft, width, height, y, itemHeight);
            // Rows start at the top of the list area instead of being centred when there are too
            // few to fill it.
            this.centerListVertically = false;
        }

        public void addOptionEntry(Button button) {
            this.addEntry(new OptionEntry(button));
        }

        @Override
        public int getRowWidth() {
            // A fixed row width of 220 leaves 10 pixels on each side of a 200-pixel option button.
            return 220;
        }

        /**
         * A row wrapping a single button. The container reads its children for clicks and focus,
         * and its narratables for narration.
         */
        private static class OptionEntry extends ContainerObjectSelectionList.Entry<OptionEntry> {
            private final Button button;
            private final List<GuiEventListener> children;

            public OptionEntry(Button button) {
                this.button = button;
                // Built once, so every children() call returns the same one-element list holding
                // the button.
                this.children = new ArrayList<>();
                this.children.add(button);
            }

            @Override
            public void extractContent(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, boolean isHovering, 
                                     float partialTick) {
                // Centres the button in the row: x = rowX + (rowWidth - buttonWidth) / 2. For
                // example, with rowWidth 220 and a 200-pixel button, the offset is 10. The
                // position is set on every draw because scrolling moves the rows.
                button.setX(this.getX() + (this.getWidth() - button.getWidth()) / 2);
                button.setY(this.getContentY());
                button.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);
            }

            @Override
            public List<? extends GuiEventListener> children() {
                return children;
            }

            @Override
            public List<? extends NarratableEntry> narratables() {
                // Narration reads the button's current label.
                return List.of(button);
            }
        }
    }
}
