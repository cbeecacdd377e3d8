/*
 * Client settings screen that shows one toggle button per mod option in a scrollable list, with a
 * centred title above and a fixed Done button below. Each button's click handler changes a static
 * Config value through its setter and then rebuilds the label from the matching text method.
 * render re-reads Config before every frame and recomputes all labels and the enabled flags (PiP
 * lock, server connection, dual-wielding), so changes made elsewhere appear without reopening the
 * screen. The button fields stay null until init runs, which is why render checks each one for
 * null.
 */
package com.alvavio.pointblank.client.gui;

import com.alvavio.pointblank.Config;
import com.alvavio.pointblank.item.GunItem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class ConfigurationScreen extends Screen {
    private static final int BUTTON_WIDTH = 200;
    private static final int BUTTON_HEIGHT = 20;
    /**
     * Rows are 25 px tall while buttons are 20 px, which leaves a 5 px gap between stacked
     * buttons.
     */
    private static final int ITEM_HEIGHT = 25; // Height of each option item
    /**
     * Header and footer heights are taken out of the list area: with a screen height of 240, the
     * list is 240 - 33 - 36 = 171 px tall, so about six 25 px rows are visible before scrolling.
     */
    private static final int HEADER_HEIGHT = 33;
    /**
     * The Done button sits at height - 36 + 9, giving 9 px above it inside the footer and 7 px
     * below its 20 px height.
     */
    private static final int FOOTER_HEIGHT = 36;

    /**
     * Screen to return to from onClose.
     */
    private final Screen parent;
    private OptionList optionList;
    /**
     * Buttons are kept as fields so render can refresh their labels and active flags each frame.
     */
    private Button pipScopesButton;
    private Button scopeViewButton;
    private Button goreButton;
    private Button destroyBlocksButton;
    private Button autoResetRecoilButton;
    private Button ammoIndicatorPlacementButton;
    private Button crosshairTypeButton;

    public ConfigurationScreen(Screen parent) {
        super(Component.translatable("screen.pointblank.configuration.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        super.init();

        // Title
        int titleWidth = this.font.width(this.title);

        // Centres the title: with a width of 320 and a title width of 100, x = 160 - 50 = 110,
        // drawn 12 px from the top in a 9 px tall widget.
        addRenderableWidget(new StringWidget(this.width / 2 - titleWidth / 2, 12, titleWidth, 9, this.title, this.font));

        // Create scrollable option list
        this.optionList = new OptionList(this.minecraft, this.width, this.height - HEADER_HEIGHT - FOOTER_HEIGHT, HEADER_HEIGHT, ITEM_HEIGHT);

        // PiP Scopes button
        pipScopesButton = Button.builder(getPipScopesButtonText(), this::onPipScopesToggle)
                .width(BUTTON_WIDTH)
                .build();
        // A detected fallback mod locks PiP scopes off, so the button is disabled and its label
        // adds a lock marker.
        pipScopesButton.active = !Config.pipFallbackModDetected;
        // The order of addOptionEntry calls sets the order of rows in the list.
        optionList.addOptionEntry(pipScopesButton);

        // Scope View Type button
        scopeViewButton = Button.builder(getScopeViewButtonText(), this::onScopeViewToggle)
                .width(BUTTON_WIDTH)
                .build();
        optionList.addOptionEntry(scopeViewButton);

        // Crosshair Type button
        crosshairTypeButton = Button.builder(getCrosshairTypeButtonText(), this::onCrosshairTypeToggle)
                .width(BUTTON_WIDTH)
                .build();
        optionList.addOptionEntry(crosshairTypeButton);

        // Gore button
        goreButton = Button.builder(getGoreButtonText(), this::onGoreToggle)
                .width(BUTTON_WIDTH)
                .build();
        optionList.addOptionEntry(goreButton);

        // Destroy Blocks button (for explosions)
        destroyBlocksButton = Button.builder(getDestroyBlocksButtonText(), this::onDestroyBlocksToggle)
                .width(BUTTON_WIDTH)
                .build();
        // Sets the active flag before the first frame, so the button is already disabled while
        // connected to a server.
        updateDestroyBlocksButtonState();
        optionList.addOptionEntry(destroyBlocksButton);

        // Auto Reset Recoil button
        autoResetRecoilButton = Button.builder(getAutoResetRecoilButtonText(), this::onAutoResetRecoilToggle)
                .width(BUTTON_WIDTH)
                .build();
        optionList.addOptionEntry(autoResetRecoilButton);

        // Ammo Indicator Placement button
        ammoIndicatorPlacementButton = Button.builder(getAmmoIndicatorPlacementButtonText(), this::onAmmoIndicatorPlacementToggle)
                .width(BUTTON_WIDTH)
                .build();
        // Disable button when dual-wielding
        ammoIndicatorPlacementButton.active = !isDualWieldingWithGuns();
        // The active flag set here is only the starting state; render re-evaluates dual-wielding
        // every frame.
        optionList.addOptionEntry(ammoIndicatorPlacementButton);

        // Registering the list makes it draw and receive input; its entries are drawn by
        // OptionEntry, not registered individually.
        addRenderableWidget(optionList);

        // Done button at bottom (fixed position, not scrollable)
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> this.onClose())
                .bounds(this.width / 2 - BUTTON_WIDTH / 2, this.height - FOOTER_HEIGHT + 9, BUTTON_WIDTH, BUTTON_HEIGHT)
                .build());
    }

    private Component getPipScopesButtonText() {
        // If a fallback mod is detected, force OFF
        boolean forcedOff = Config.pipFallbackModDetected;
        // The stored value is kept while the lock applies: pipScopesEnabled = true with a fallback
        // mod detected still shows OFF plus the lock marker.
        boolean effectiveValue = Config.pipScopesEnabled && !forcedOff;
        String onOff = effectiveValue ? "options.on" : "options.off";
        MutableComponent text = Component.translatable("screen.pointblank.settings.pip_scopes")
                .append(": ")
                .append(Component.translatable(onOff));
        if (forcedOff) {
            text.append(" ").append(Component.translatable("screen.pointblank.settings.lock"));
        }
        return text;
    }

    private void onPipScopesToggle(Button button) {
        // Flips the stored preference, not the effective value shown, so the label can stay OFF
        // while the lock is in force.
        Config.setPipScopesEnabled(!Config.pipScopesEnabled);
        button.setMessage(getPipScopesButtonText());
    }

    private Component getScopeViewButtonText() {
        // Any value other than ROUND is shown as "Square", and these labels are literal strings
        // rather than translation keys.
        String viewType = Config.scopeViewType == Config.ScopeViewType.ROUND ? "Round" : "Square";
        return Component.translatable("screen.pointblank.settings.scope_view")
                .append(": ")
                .append(Component.literal(viewType));
    }

    private void onScopeViewToggle(Button button) {
        // Two-way toggle: SQUARE becomes ROUND, and anything else, ROUND included, becomes SQUARE.
        Config.ScopeViewType newType = Config.scopeViewType == Config.ScopeViewType.SQUARE
                ? Config.ScopeViewType.ROUND
                : Config.ScopeViewType.SQUARE;

        Config.setScopeViewType(newType);
        button.setMessage(getScopeViewButtonText());
    }

    private Component getCrosshairTypeButtonText() {
        // A null setting is shown as DEFAULT, matching what the toggle treats as current.
        Config.CrosshairType crosshairType = Config.crosshairType != null
                ? Config.crosshairType
                : Config.CrosshairType.DEFAULT;
        return Component.translatable("screen.pointblank.configuration.crosshair")
                .append(": ")
                .append(Component.translatable(getCrosshairTypeTranslationKey(crosshairType)));
    }

    private static String getCrosshairTypeTranslationKey(Config.CrosshairType crosshairType) {
        // The switch expression covers every constant, so adding a CrosshairType constant will not
        // compile until it gets a key here.
        return switch(crosshairType) {
            case DEFAULT -> "screen.pointblank.configuration.crosshair.default";
            case VANILLA -> "screen.pointblank.configuration.crosshair.vanilla";
            case DISABLED -> "screen.pointblank.configuration.crosshair.disabled";
        };
    }

    private void onCrosshairTypeToggle(Button button) {
        Config.CrosshairType current = Config.crosshairType != null
                ? Config.crosshairType
                : Config.CrosshairType.DEFAULT;

        // Cycles DEFAULT → VANILLA → DISABLED → DEFAULT, so three clicks return to the starting
        // value.
        Config.CrosshairType next = switch(current) {
            case DEFAULT -> Config.CrosshairType.VANILLA;
            case VANILLA -> Config.CrosshairType.DISABLED;
            case DISABLED -> Config.CrosshairType.DEFAULT;
        };

        Config.setCrosshairType(next);
        button.setMessage(getCrosshairTypeButtonText());
    }

    private Component getGoreButtonText() {
        String onOff = Config.goreEnabled ? "options.on" : "options.off";
        return Component.translatable("screen.pointblank.configuration.gore")
                .append(": ")
                .append(Component.translatable(onOff));
    }

    private void onGoreToggle(Button button) {
        Config.setGoreEnabled(!Config.goreEnabled);
        button.setMessage(getGoreButtonText());
    }

    private Component getDestroyBlocksButtonText() {
        // Mark the setting as server-only when connected to a server
        String onOff = Config.explosionDestroyBlocksEnabled ? "options.on" : "options.off";
        MutableComponent text = Component.translatable("screen.pointblank.configuration.destroy_blocks")
                .append(": ")
                .append(Component.translatable(onOff));

        // The server-only suffix is rebuilt on each call, so it appears or disappears as the
        // connection state changes.
        if (isConnectedToServer()) {
            text.append(" ").append(Component.translatable("screen.pointblank.configuration.server_only"));
        }

        return text;
    }

    private void onDestroyBlocksToggle(Button button) {
        // Only allow toggle if not connected to a server
        if (!isConnectedToServer()) {
            Config.setExplosionDestroyBlocksEnabled(!Config.explosionDestroyBlocksEnabled);
            button.setMessage(getDestroyBlocksButtonText());
        }
    }

    private void updateDestroyBlocksButtonState() {
        // Recomputed on every render so the button turns on or off when the connection changes
        // while the screen is open.
        destroyBlocksButton.active = !isConnectedToServer();
    }

    private static boolean isConnectedToServer() {
        Minecraft mc = Minecraft.getInstance();
        // Counts as connected only when server data is present and the game is not in
        // singleplayer, so local worlds keep the toggle usable.
        return mc.getCurrentServer() != null && !mc.isSingleplayer();
    }

    private static boolean isDualWieldingWithGuns() {
        Minecraft mc = Minecraft.getInstance();
        // Passes the local player as it stands, which is the player whose hands are checked for a
        // gun in both slots.
        return GunItem.hasGunsInMainAndAltSlots(mc.player);
    }

    private Component getAutoResetRecoilButtonText() {
        String onOff = Config.resetAutoFirePitchEnabled ? "options.on" : "options.off";
        return Component.translatable("screen.pointblank.configuration.auto_reset_recoil")
                .append(": ")
                .append(Component.translatable(onOff));
    }

    private void onAutoResetRecoilToggle(Button button) {
        Config.setResetAutoFirePitchEnabled(!Config.resetAutoFirePitchEnabled);
        button.setMessage(getAutoResetRecoilButtonText());
    }

    private Component getAmmoIndicatorPlacementButtonText() {
        // Null falls back to RIGHT_OF_HOTBAR, the same default the toggle uses, so label and cycle
        // stay consistent.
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
        // Don't allow change while the button is inactive
        if (!button.active) {
            return;
        }

        Config.AmmoIndicatorPlacement current = Config.ammoIndicatorPlacement != null
                ? Config.ammoIndicatorPlacement
                : Config.AmmoIndicatorPlacement.RIGHT_OF_HOTBAR;

        // Four-step cycle: RIGHT_OF_HOTBAR → LEFT_OF_HOTBAR → TOP_LEFT → TOP_RIGHT →
        // RIGHT_OF_HOTBAR.
        Config.AmmoIndicatorPlacement next = switch (current) {
            case RIGHT_OF_HOTBAR -> Config.AmmoIndicatorPlacement.LEFT_OF_HOTBAR;
            case LEFT_OF_HOTBAR -> Config.AmmoIndicatorPlacement.TOP_LEFT;
            case TOP_LEFT -> Config.AmmoIndicatorPlacement.TOP_RIGHT;
            case TOP_RIGHT -> Config.AmmoIndicatorPlacement.RIGHT_OF_HOTBAR;
        };

        Config.setAmmoIndicatorPlacement(next);
        button.setMessage(getAmmoIndicatorPlacementButtonText());
    }

    /**
     * Refreshes all labels and states before super.render, so any Config change is drawn in the
     * same frame.
     */
    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Refresh button states and labels
        if (pipScopesButton != null) {
            // The fallback flag is read again each frame, so the lock follows its current value
            // rather than its value when the screen opened.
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
        if (destroyBlocksButton != null) {
            updateDestroyBlocksButtonState();
            destroyBlocksButton.setMessage(getDestroyBlocksButtonText());
        }
        if (autoResetRecoilButton != null) {
            autoResetRecoilButton.setMessage(getAutoResetRecoilButtonText());
        }
        if (ammoIndicatorPlacementButton != null) {
            // Update button state based on dual-wield status
            ammoIndicatorPlacementButton.active = !isDualWieldingWithGuns();
            ammoIndicatorPlacementButton.setMessage(getAmmoIndicatorPlacementButtonText());
        }
        // Draws the registered widgets, including the list and the Done button, after the labels
        // have been updated.
        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Gives the list the scroll first; if the list uses it, the event stops here.
        if (optionList != null && optionList.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) {
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public void onClose() {
        // Returns to the screen this one was opened from instead of closing to the game.
        this.minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while this screen is open.
        return false;
    }

    /**
     * Scrollable list of rows, each holding one centred option button.
     */
    private static class OptionList extends ContainerObjectSelectionList<OptionList.OptionEntry> {
        public OptionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
            super(minecraft, width, height, y, itemHeight);
            // Keeps rows packed from the top when they do not fill the list height.
            this.centerListVertically = false;
        }

        public void addOptionEntry(Button button) {
            this.addEntry(new OptionEntry(button));
        }

        public int getRowWidth() {
            // Rows are 220 px wide around 200 px buttons, leaving 10 px on each side.
            return 220;
        }

        /**
         * Row wrapper for a single button; the screen keeps its own reference to the same button
         * for refreshing.
         */
        private static class OptionEntry extends ContainerObjectSelectionList.Entry<OptionEntry> {
            private final Button button;
            private final List<GuiEventListener> children;

            public OptionEntry(Button button) {
                this.button = button;
                this.children = new ArrayList<>();
                // Listing the button as a child lets the container pass clicks and focus on to it.
                this.children.add(button);
            }

            /**
             * Positions the button every frame from the row's current bounds, so scrolling moves
             * it: with a row x of 50 and width 220, a 200 px button is placed at 50 + 10 = 60.
             */
            @Override
            public void renderContent(GuiGraphics guiGraphics, int mouseX, int mouseY, boolean isHovering, float partialTick) {
                // Center the button horizontally within the entry
                button.setX(this.getX() + (this.getWidth() - button.getWidth()) / 2);
                // Aligns the button with the top of the row content.
                button.setY(this.getContentY());
                button.render(guiGraphics, mouseX, mouseY, partialTick);
            }

            @Override
            public List<? extends GuiEventListener> children() {
                return this.children;
            }

            @Override
            public List<? extends NarratableEntry> narratables() {
                // Narration describes only the button, which is the row's only content.
                return List.of(this.button);
            }
        }
    }
}
