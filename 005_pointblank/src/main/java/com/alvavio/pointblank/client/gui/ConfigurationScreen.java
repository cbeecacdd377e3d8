/*
 * Builds a scrolling settings screen of thirteen setting buttons plus a fixed Done button; each
 * setting button reads a Config value to build its label and, when clicked, writes the next value
 * back through a Config setter. method_25426 creates the widgets, puts the setting rows in
 * settingButtons and works out listBottom; updateSettingsLayout then places those rows from
 * scrollOffset and flags only rows that fit wholly inside the viewport. The mouse wheel and the
 * scrollbar press and drag handlers change scrollOffset and re-run the layout. On every frame,
 * method_25394 calls syncButtonStates to refresh labels and enabled flags from Config, the
 * connection state and whether guns are held in both slots.
 */
package com.alvavio.pointblank.client.gui;

import com.alvavio.pointblank.Config;
import com.alvavio.pointblank.item.GunItem;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5250;

public class ConfigurationScreen extends class_437 {
    private static final int BUTTON_WIDTH = 200;
    private static final int BUTTON_HEIGHT = 20;
    private static final int BUTTON_GAP = 4;
    private static final int TITLE_Y = 12;
    /**
     * Top edge of the scrolling viewport: the first row sits here at scroll 0, and the scrollbar
     * track and thumb math both start from it.
     */
    private static final int FIRST_BUTTON_Y = 33;
    /**
     * The Done button's bottom edge sits this far above the screen's bottom edge, so it is placed
     * at field_22790 - 20 - 8.
     */
    private static final int DONE_BUTTON_BOTTOM_PADDING = 8;
    // Reserve space below the settings list so the final row never gets covered by Done.
    private static final int LIST_BOTTOM_GAP = 8;
    private static final int SCROLLBAR_WIDTH = 6;
    private static final int SCROLLBAR_GAP = 6;

    /**
     * Screen that method_25419 hands back to method_1507 when this one closes.
     */
    private final class_437 parent;
    private class_4185 pipScopesButton;
    private class_4185 scopeViewButton;
    private class_4185 crosshairTypeButton;
    private class_4185 goreButton;
    private class_4185 goreSoundsButton;
    private class_4185 shellEjectionButton;
    private class_4185 destroyBlocksButton;
    private class_4185 autoResetRecoilButton;
    private class_4185 ammoIndicatorButton;
    private class_4185 ammoIndicatorPlacementButton;
    private class_4185 heatIndicatorButton;
    private class_4185 heatIndicatorPlacementButton;
    private class_4185 interactionPromptButton;
    private class_4185 doneButton;
    /**
     * Starts empty, so getSettingsContentHeight gives 0 and the layout loop does nothing until
     * method_25426 fills it.
     */
    private List<class_4185> settingButtons = List.of();

    /**
     * Set from TITLE_Y in method_25426 and used as the y of the centered text drawn last in
     * method_25394.
     */
    private int titleY;
    /**
     * Bottom edge of the viewport; rows reaching past it are flagged off, and it is also the
     * bottom of the scrollbar track and of its hit area.
     */
    private int listBottom;
    /**
     * Pixels the list is shifted up; kept at field level so it survives a re-run of method_25426
     * and is then clamped to the new maximum.
     */
    private int scrollOffset;
    /**
     * Set when a left press lands on the scrollbar and cleared on left release, so a drag keeps
     * scrolling even after the pointer leaves the bar.
     */
    private boolean draggingScrollbar;

    public ConfigurationScreen(class_437 parent) {
        super(class_2561.method_43471("screen.pointblank.configuration.title"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Every button is centered with its left edge at centerX - 100; the scrollbar is placed
        // relative to the same center.
        int centerX = this.field_22789 / 2;
        this.titleY = TITLE_Y;
        // Rows are first stacked at 24-pixel steps from 33 (33, 57, 81, ...), but
        // updateSettingsLayout overwrites these y values from scrollOffset before anything is
        // drawn.
        int buttonY = FIRST_BUTTON_Y;

        this.pipScopesButton = this.method_37063(class_4185.method_46430(this.getPipScopesButtonText(),
                this::onPipScopesToggle)
                .method_46434(centerX - BUTTON_WIDTH / 2, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT)
                .method_46431());
        buttonY += BUTTON_HEIGHT + BUTTON_GAP;

        this.scopeViewButton = this.method_37063(class_4185.method_46430(this.getScopeViewButtonText(),
                this::onScopeViewToggle)
                .method_46434(centerX - BUTTON_WIDTH / 2, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT)
                .method_46431());
        buttonY += BUTTON_HEIGHT + BUTTON_GAP;

        this.crosshairTypeButton = this.method_37063(class_4185.method_46430(this.getCrosshairTypeButtonText(),
                this::onCrosshairTypeToggle)
                .method_46434(centerX - BUTTON_WIDTH / 2, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT)
                .method_46431());
        buttonY += BUTTON_HEIGHT + BUTTON_GAP;

        this.goreButton = this.method_37063(class_4185.method_46430(this.getGoreButtonText(), this::onGoreToggle)
                .method_46434(centerX - BUTTON_WIDTH / 2, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT)
                .method_46431());
        buttonY += BUTTON_HEIGHT + BUTTON_GAP;

        this.goreSoundsButton = this.method_37063(class_4185.method_46430(this.getGoreSoundsButtonText(), this::onGoreSoundsToggle)
                .method_46434(centerX - BUTTON_WIDTH / 2, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT)
                .method_46431());
        buttonY += BUTTON_HEIGHT + BUTTON_GAP;

        this.shellEjectionButton = this.method_37063(class_4185.method_46430(this.getShellEjectionButtonText(), this::onShellEjectionToggle)
                .method_46434(centerX - BUTTON_WIDTH / 2, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT)
                .method_46431());
        buttonY += BUTTON_HEIGHT + BUTTON_GAP;

        this.destroyBlocksButton = this.method_37063(class_4185.method_46430(this.getDestroyBlocksButtonText(), this::onDestroyBlocksToggle)
                .method_46434(centerX - BUTTON_WIDTH / 2, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT)
                .method_46431());
        buttonY += BUTTON_HEIGHT + BUTTON_GAP;

        this.autoResetRecoilButton = this.method_37063(class_4185.method_46430(this.getAutoResetRecoilButtonText(), this::onAutoResetRecoilToggle)
                .method_46434(centerX - BUTTON_WIDTH / 2, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT)
                .method_46431());
        buttonY += BUTTON_HEIGHT + BUTTON_GAP;

        this.ammoIndicatorButton = this.method_37063(class_4185.method_46430(this.getAmmoIndicatorButtonText(), this::onAmmoIndicatorToggle)
                .method_46434(centerX - BUTTON_WIDTH / 2, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT)
                .method_46431());
        buttonY += BUTTON_HEIGHT + BUTTON_GAP;

        this.ammoIndicatorPlacementButton = this.method_37063(class_4185.method_46430(this.getAmmoIndicatorPlacementButtonText(),
                this::onAmmoIndicatorPlacementToggle)
                .method_46434(centerX - BUTTON_WIDTH / 2, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT)
                .method_46431());
        buttonY += BUTTON_HEIGHT + BUTTON_GAP;

        this.heatIndicatorButton = this.method_37063(class_4185.method_46430(this.getHeatIndicatorButtonText(), this::onHeatIndicatorToggle)
                .method_46434(centerX - BUTTON_WIDTH / 2, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT)
                .method_46431());
        buttonY += BUTTON_HEIGHT + BUTTON_GAP;

        this.heatIndicatorPlacementButton = this.method_37063(class_4185.method_46430(this.getHeatIndicatorPlacementButtonText(),
                this::onHeatIndicatorPlacementToggle)
                .method_46434(centerX - BUTTON_WIDTH / 2, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT)
                .method_46431());
        buttonY += BUTTON_HEIGHT + BUTTON_GAP;

        this.interactionPromptButton = this.method_37063(class_4185.method_46430(this.getInteractionPromptButtonText(), this::onInteractionPromptToggle)
                .method_46434(centerX - BUTTON_WIDTH / 2, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT)
                .method_46431());
        buttonY += BUTTON_HEIGHT + BUTTON_GAP;

        // The order here is the on-screen row order used by updateSettingsLayout; a new setting
        // button has to be added to this list, or it will neither scroll nor be hidden with the
        // others.
        this.settingButtons = List.of(
                this.pipScopesButton,
                this.scopeViewButton,
                this.crosshairTypeButton,
                this.goreButton,
                this.goreSoundsButton,
                this.shellEjectionButton,
                this.destroyBlocksButton,
                this.autoResetRecoilButton,
                this.ammoIndicatorButton,
                this.ammoIndicatorPlacementButton,
                this.heatIndicatorButton,
                this.heatIndicatorPlacementButton,
                this.interactionPromptButton);

        // Example: with field_22790 = 240 the Done button sits at 240 - 20 - 8 = 212; on a very
        // short screen it never goes above FIRST_BUTTON_Y.
        int doneButtonY = Math.max(FIRST_BUTTON_Y,
                this.field_22790 - BUTTON_HEIGHT - DONE_BUTTON_BOTTOM_PADDING);
        // With Done at 212 the list ends at 204, giving a viewport of 204 - 33 = 171 pixels.
        this.listBottom = doneButtonY - LIST_BOTTOM_GAP;

        // Done is not in settingButtons, so it stays fixed while the list scrolls under it.
        this.doneButton = this.method_37063(class_4185.method_46430(class_2561.method_43471("gui.done"), button -> {
            this.method_25419();
        }).method_46434(centerX - BUTTON_WIDTH / 2, doneButtonY, BUTTON_WIDTH, BUTTON_HEIGHT).method_46431());

        // Layout runs before syncButtonStates so that a scrollOffset kept from an earlier
        // method_25426 call is clamped to the new maximum before the rows are placed.
        this.updateSettingsLayout();
        syncButtonStates();
    }

    /**
     * Height of all rows with no trailing gap: 13 rows give 13 * 24 - 4 = 308 pixels.
     */
    private int getSettingsContentHeight() {
        return this.settingButtons.isEmpty()
                ? 0
                : this.settingButtons.size() * (BUTTON_HEIGHT + BUTTON_GAP) - BUTTON_GAP;
    }

    /**
     * Never negative, so a screen too short for any viewport gives 0 rather than a negative
     * height.
     */
    private int getSettingsViewportHeight() {
        return Math.max(0, this.listBottom - FIRST_BUTTON_Y);
    }

    /**
     * Example: content 308 and viewport 171 give a maximum scroll of 137; when everything fits the
     * result is 0 and scrolling is disabled.
     */
    private int getMaxScroll() {
        return Math.max(0, this.getSettingsContentHeight() - this.getSettingsViewportHeight());
    }

    /**
     * Clamping first keeps the offset valid after a resize or a content change, so no row can be
     * pushed past the allowed range.
     */
    private void updateSettingsLayout() {
        this.scrollOffset = class_3532.method_15340(this.scrollOffset, 0, this.getMaxScroll());

        for (int index = 0; index < this.settingButtons.size(); index++) {
            class_4185 button = this.settingButtons.get(index);
            // Example: with scrollOffset 30, row 3 lands at 33 + 72 - 30 = 75, while row 0 lands
            // at 3.
            int y = FIRST_BUTTON_Y + index * (BUTTON_HEIGHT + BUTTON_GAP) - this.scrollOffset;
            button.method_46419(y);
            // Only rows that lie entirely between FIRST_BUTTON_Y and listBottom get the flag, so a
            // partly scrolled-out row (like row 0 at y = 3) is turned off rather than drawn over
            // the title or the Done button.
            button.field_22764 = y >= FIRST_BUTTON_Y && y + BUTTON_HEIGHT <= this.listBottom;
        }
    }

    /**
     * Right edge of the buttons is centerX + 100; the bar starts SCROLLBAR_GAP pixels past it.
     */
    private int getScrollbarX() {
        return this.field_22789 / 2 + BUTTON_WIDTH / 2 + SCROLLBAR_GAP;
    }

    /**
     * Thumb height is the viewport scaled by the visible fraction of content. Example: 171 * 171 /
     * 308 = 94 after integer division, and the result is bounded to at least 12 and at most the
     * viewport height.
     */
    private int getScrollbarThumbHeight() {
        int viewportHeight = this.getSettingsViewportHeight();
        if (viewportHeight <= 0) {
            return 0;
        }

        int contentHeight = this.getSettingsContentHeight();
        // Empty content gives a thumb filling the whole track, which also avoids dividing by zero
        // below.
        if (contentHeight <= 0) {
            return viewportHeight;
        }

        return class_3532.method_15340(viewportHeight * viewportHeight / contentHeight, 12, viewportHeight);
    }

    /**
     * Maps a pointer y onto scrollOffset so the thumb's middle follows the pointer. The guard
     * covers the case where nothing scrolls or the thumb fills the track, which would make the
     * division meaningless.
     */
    private void updateScrollFromMouse(double mouseY) {
        int maxScroll = this.getMaxScroll();
        int trackRange = this.getSettingsViewportHeight() - this.getScrollbarThumbHeight();
        if (maxScroll <= 0 || trackRange <= 0) {
            this.scrollOffset = 0;
            return;
        }

        // Example: viewport 171, thumb 94, track range 77, maximum scroll 137. A pointer at y =
        // 120 gives relativeY = 120 - 33 - 47 = 40, then 40 * 137 / 77 = 71.2, rounded to an
        // offset of 71.
        double relativeY = mouseY - FIRST_BUTTON_Y - (double) this.getScrollbarThumbHeight() / 2.0D;
        this.scrollOffset = class_3532.method_15340((int) Math.round(relativeY * maxScroll / trackRange), 0, maxScroll);
        this.updateSettingsLayout();
    }

    /**
     * Inverse of updateScrollFromMouse. Example: offset 137 of 137 with track range 77 gives 33 +
     * 77 = 110, and with a 94-pixel thumb its bottom lands exactly on listBottom (204).
     */
    private int getScrollbarThumbY() {
        int maxScroll = this.getMaxScroll();
        int trackRange = this.getSettingsViewportHeight() - this.getScrollbarThumbHeight();
        return maxScroll <= 0 || trackRange <= 0
                ? FIRST_BUTTON_Y
                : FIRST_BUTTON_Y + Math.round((float) this.scrollOffset / maxScroll * trackRange);
    }

    /**
     * Hit area is the 6-pixel-wide track from FIRST_BUTTON_Y to listBottom; it reports false
     * whenever there is nothing to scroll, so clicks there fall through to super.
     */
    private boolean isOverScrollbar(double mouseX, double mouseY) {
        int scrollbarX = this.getScrollbarX();
        return this.getMaxScroll() > 0
                && mouseX >= scrollbarX
                && mouseX < scrollbarX + SCROLLBAR_WIDTH
                && mouseY >= FIRST_BUTTON_Y
                && mouseY < this.listBottom;
    }

    /**
     * Called at the end of method_25426 and again on every frame, so labels and enabled flags
     * follow Config, connection and held-item changes made while the screen is open. Each button
     * is null-checked so the method can run before method_25426 has assigned them.
     */
    private void syncButtonStates() {
        if (this.pipScopesButton != null) {
            // While Config.pipFallbackModDetected is set the flag is cleared, and the label shows
            // off plus a lock note whatever pipScopesEnabled holds.
            this.pipScopesButton.field_22763 = !Config.pipFallbackModDetected;
            this.pipScopesButton.method_25355(this.getPipScopesButtonText());
        }

        if (this.scopeViewButton != null) {
            this.scopeViewButton.method_25355(this.getScopeViewButtonText());
        }

        if (this.crosshairTypeButton != null) {
            this.crosshairTypeButton.method_25355(this.getCrosshairTypeButtonText());
        }

        if (this.goreButton != null) {
            this.goreButton.method_25355(this.getGoreButtonText());
        }

        if (this.goreSoundsButton != null) {
            this.goreSoundsButton.method_25355(this.getGoreSoundsButtonText());
        }

        if (this.shellEjectionButton != null) {
            this.shellEjectionButton.method_25355(this.getShellEjectionButtonText());
        }

        if (this.destroyBlocksButton != null) {
            this.destroyBlocksButton.field_22763 = !isConnectedToServer(); // Disable when connected to server
            this.destroyBlocksButton.method_25355(this.getDestroyBlocksButtonText());
        }

        if (this.autoResetRecoilButton != null) {
            this.autoResetRecoilButton.method_25355(this.getAutoResetRecoilButtonText());
        }

        if (this.ammoIndicatorButton != null) {
            this.ammoIndicatorButton.method_25355(this.getAmmoIndicatorButtonText());
        }

        if (this.ammoIndicatorPlacementButton != null) {
            // The placement button is usable only while its indicator is on and the player is not
            // holding guns in both the main and alternate slots.
            this.ammoIndicatorPlacementButton.field_22763 =
                    Config.ammoIndicatorEnabled && !isDualWieldingWithGuns();
            this.ammoIndicatorPlacementButton.method_25355(this.getAmmoIndicatorPlacementButtonText());
        }

        if (this.heatIndicatorButton != null) {
            this.heatIndicatorButton.method_25355(this.getHeatIndicatorButtonText());
        }

        if (this.heatIndicatorPlacementButton != null) {
            this.heatIndicatorPlacementButton.field_22763 =
                    Config.heatIndicatorEnabled && !isDualWieldingWithGuns();
            this.heatIndicatorPlacementButton.method_25355(this.getHeatIndicatorPlacementButtonText());
        }

        if (this.interactionPromptButton != null) {
            this.interactionPromptButton.method_25355(this.getInteractionPromptButtonText());
        }
    }

    /**
     * The shown status combines the stored flag with the fallback detection, so the label can read
     * off while Config.pipScopesEnabled is true.
     */
    private class_2561 getPipScopesButtonText() {
        boolean forcedOff = Config.pipFallbackModDetected;
        boolean enabled = Config.pipScopesEnabled && !forcedOff;
        String statusKey = enabled ? "options.on" : "options.off";
        class_5250 message = class_2561.method_43471("screen.pointblank.settings.pip_scopes")
                .method_27693(": ")
                .method_10852(class_2561.method_43471(statusKey));

        if (forcedOff) {
            message.method_27693(" ").method_10852(class_2561.method_43471("screen.pointblank.settings.lock"));
        }

        return message;
    }

    /**
     * Flips the stored flag even while the fallback is detected; the label then still reads off
     * because getPipScopesButtonText applies the override.
     */
    private void onPipScopesToggle(class_4185 button) {
        Config.setPipScopesEnabled(!Config.pipScopesEnabled);
        button.method_25355(this.getPipScopesButtonText());
    }
    
    private class_2561 getScopeViewButtonText() {
        // These two words are passed to method_43470 as raw text, unlike the key-based
        // method_43471 calls used for the other labels.
        String viewType = Config.scopeViewType == Config.ScopeViewType.ROUND ? "Round" : "Square";

        return class_2561.method_43471("screen.pointblank.settings.scope_view") // Localized "Scope View"
                .method_27693(": ")
                .method_10852(class_2561.method_43470(viewType));
    }

    /**
     * Any value other than SQUARE, including a null scopeViewType, switches to SQUARE.
     */
    private void onScopeViewToggle(class_4185 button) {
        Config.ScopeViewType newType = (Config.scopeViewType == Config.ScopeViewType.SQUARE)
                ? Config.ScopeViewType.ROUND
                : Config.ScopeViewType.SQUARE;

        Config.setScopeViewType(newType);
        button.method_25355(this.getScopeViewButtonText());
    }

    private class_2561 getCrosshairTypeButtonText() {
        // A null crosshair type is shown as DEFAULT, matching the fallback used by
        // onCrosshairTypeToggle.
        Config.CrosshairType crosshairType = Config.crosshairType != null
                ? Config.crosshairType
                : Config.CrosshairType.DEFAULT;

        return class_2561.method_43471("screen.pointblank.configuration.crosshair")
                .method_27693(": ")
                .method_10852(class_2561.method_43471(getCrosshairTypeTranslationKey(crosshairType)));
    }

    /**
     * The switch covers DEFAULT, VANILLA and DISABLED; a null argument would fail here, which is
     * why both callers substitute DEFAULT first.
     */
    private static String getCrosshairTypeTranslationKey(Config.CrosshairType crosshairType) {
        return switch (crosshairType) {
            case DEFAULT -> "screen.pointblank.configuration.crosshair.default";
            case VANILLA -> "screen.pointblank.configuration.crosshair.vanilla";
            case DISABLED -> "screen.pointblank.configuration.crosshair.disabled";
        };
    }

    /**
     * Cycles DEFAULT -> VANILLA -> DISABLED -> DEFAULT; with a null stored value the first click
     * stores VANILLA.
     */
    private void onCrosshairTypeToggle(class_4185 button) {
        Config.CrosshairType current = Config.crosshairType != null
                ? Config.crosshairType
                : Config.CrosshairType.DEFAULT;

        Config.CrosshairType next = switch (current) {
            case DEFAULT -> Config.CrosshairType.VANILLA;
            case VANILLA -> Config.CrosshairType.DISABLED;
            case DISABLED -> Config.CrosshairType.DEFAULT;
        };

        Config.setCrosshairType(next);
        button.method_25355(this.getCrosshairTypeButtonText());
    }

    private class_2561 getGoreButtonText() {
        String statusKey = Config.goreEnabled ? "options.on" : "options.off";
        return class_2561.method_43471("screen.pointblank.configuration.gore")
                .method_27693(": ")
                .method_10852(class_2561.method_43471(statusKey));
    }

    private void onGoreToggle(class_4185 button) {
        Config.setGoreEnabled(!Config.goreEnabled);
        button.method_25355(this.getGoreButtonText());
    }

    private class_2561 getGoreSoundsButtonText() {
        String statusKey = Config.goreSoundsEnabled ? "options.on" : "options.off";
        return class_2561.method_43471("screen.pointblank.configuration.gore_sounds")
                .method_27693(": ")
                .method_10852(class_2561.method_43471(statusKey));
    }

    private void onGoreSoundsToggle(class_4185 button) {
        Config.setGoreSoundsEnabled(!Config.goreSoundsEnabled);
        button.method_25355(this.getGoreSoundsButtonText());
    }

    private class_2561 getShellEjectionButtonText() {
        String statusKey = Config.shellEjectionEnabled ? "options.on" : "options.off";
        return class_2561.method_43471("screen.pointblank.configuration.shell_ejection")
                .method_27693(": ")
                .method_10852(class_2561.method_43471(statusKey));
    }

    private void onShellEjectionToggle(class_4185 button) {
        Config.setShellEjectionEnabled(!Config.shellEjectionEnabled);
        button.method_25355(this.getShellEjectionButtonText());
    }

    // Adds a "(server only)" note when connected to a server
    private class_2561 getDestroyBlocksButtonText() {
        String statusKey = Config.explosionDestroyBlocksEnabled ? "options.on" : "options.off";
        class_5250 message = class_2561.method_43471("screen.pointblank.configuration.destroy_blocks")
                .method_27693(": ")
                .method_10852(class_2561.method_43471(statusKey));

        // Add warning when connected to server
        if (isConnectedToServer()) {
            message.method_27693(" ").method_10852(class_2561.method_43471("screen.pointblank.configuration.server_only"));
        }

        return message;
    }

    // Prevents toggling while connected to a server
    private void onDestroyBlocksToggle(class_4185 button) {
        // Only allow toggle if NOT connected to a server
        if (!isConnectedToServer()) {
            Config.setExplosionDestroyBlocksEnabled(!Config.explosionDestroyBlocksEnabled);
            button.method_25355(this.getDestroyBlocksButtonText());
        }
        // If connected to server, button is disabled but clicking does nothing
    }

    /**
     * The label is tied to Config.resetAutoFirePitchEnabled, not to a field named after recoil.
     */
    private class_2561 getAutoResetRecoilButtonText() {
        String statusKey = Config.resetAutoFirePitchEnabled ? "options.on" : "options.off";
        return class_2561.method_43471("screen.pointblank.configuration.auto_reset_recoil")
                .method_27693(": ")
                .method_10852(class_2561.method_43471(statusKey));
    }

    private void onAutoResetRecoilToggle(class_4185 button) {
        Config.setResetAutoFirePitchEnabled(!Config.resetAutoFirePitchEnabled);
        button.method_25355(this.getAutoResetRecoilButtonText());
    }

    private class_2561 getAmmoIndicatorButtonText() {
        String statusKey = Config.ammoIndicatorEnabled ? "options.on" : "options.off";
        return class_2561.method_43471("screen.pointblank.configuration.ammo_indicator")
                .method_27693(": ")
                .method_10852(class_2561.method_43471(statusKey));
    }

    /**
     * The placement button's flag is updated at once, so it matches the new state without waiting
     * for the next syncButtonStates in method_25394.
     */
    private void onAmmoIndicatorToggle(class_4185 button) {
        Config.setAmmoIndicatorEnabled(!Config.ammoIndicatorEnabled);
        button.method_25355(this.getAmmoIndicatorButtonText());
        if (this.ammoIndicatorPlacementButton != null) {
            this.ammoIndicatorPlacementButton.field_22763 =
                    Config.ammoIndicatorEnabled && !isDualWieldingWithGuns();
        }
    }

    private class_2561 getAmmoIndicatorPlacementButtonText() {
        // A null placement is shown as RIGHT_OF_HOTBAR, the same fallback
        // onAmmoIndicatorPlacementToggle uses.
        Config.AmmoIndicatorPlacement placement = Config.ammoIndicatorPlacement != null
                ? Config.ammoIndicatorPlacement
                : Config.AmmoIndicatorPlacement.RIGHT_OF_HOTBAR;

        String placementKey = switch (placement) {
            case RIGHT_OF_HOTBAR -> "screen.pointblank.configuration.ammo_indicator_position.right_hotbar";
            case LEFT_OF_HOTBAR -> "screen.pointblank.configuration.ammo_indicator_position.left_hotbar";
            case TOP_LEFT -> "screen.pointblank.configuration.ammo_indicator_position.top_left";
            case TOP_RIGHT -> "screen.pointblank.configuration.ammo_indicator_position.top_right";
        };

        return class_2561.method_43471("screen.pointblank.configuration.ammo_indicator_position")
                .method_27693(": ")
                .method_10852(class_2561.method_43471(placementKey));
    }

    /**
     * Cycles RIGHT_OF_HOTBAR -> LEFT_OF_HOTBAR -> TOP_LEFT -> TOP_RIGHT -> RIGHT_OF_HOTBAR, and
     * does nothing while the button's enabled flag is false (indicator off or guns in both slots).
     */
    private void onAmmoIndicatorPlacementToggle(class_4185 button) {
        if (!button.field_22763) {
            return;
        }

        Config.AmmoIndicatorPlacement current = Config.ammoIndicatorPlacement != null
                ? Config.ammoIndicatorPlacement
                : Config.AmmoIndicatorPlacement.RIGHT_OF_HOTBAR;

        Config.AmmoIndicatorPlacement next = switch (current) {
            case RIGHT_OF_HOTBAR -> Config.AmmoIndicatorPlacement.LEFT_OF_HOTBAR;
            case LEFT_OF_HOTBAR -> Config.AmmoIndicatorPlacement.TOP_LEFT;
            case TOP_LEFT -> Config.AmmoIndicatorPlacement.TOP_RIGHT;
            case TOP_RIGHT -> Config.AmmoIndicatorPlacement.RIGHT_OF_HOTBAR;
        };

        Config.setAmmoIndicatorPlacement(next);
        button.method_25355(this.getAmmoIndicatorPlacementButtonText());
    }

    private class_2561 getHeatIndicatorButtonText() {
        String statusKey = Config.heatIndicatorEnabled ? "options.on" : "options.off";
        return class_2561.method_43471("screen.pointblank.configuration.heat_indicator")
                .method_27693(": ")
                .method_10852(class_2561.method_43471(statusKey));
    }

    /**
     * As with the ammo indicator, the placement button's enabled flag is refreshed at once from
     * the new value and the dual-wield check.
     */
    private void onHeatIndicatorToggle(class_4185 button) {
        Config.setHeatIndicatorEnabled(!Config.heatIndicatorEnabled);
        button.method_25355(this.getHeatIndicatorButtonText());
        if (this.heatIndicatorPlacementButton != null) {
            this.heatIndicatorPlacementButton.field_22763 =
                    Config.heatIndicatorEnabled && !isDualWieldingWithGuns();
        }
    }

    /**
     * A null placement is shown as BOTTOM_RIGHT, the same fallback onHeatIndicatorPlacementToggle
     * uses.
     */
    private class_2561 getHeatIndicatorPlacementButtonText() {
        Config.HeatIndicatorPlacement placement = Config.heatIndicatorPlacement != null
                ? Config.heatIndicatorPlacement
                : Config.HeatIndicatorPlacement.BOTTOM_RIGHT;

        String placementKey = switch (placement) {
            case BOTTOM_RIGHT -> "screen.pointblank.configuration.heat_indicator_position.bottom_right";
            case BOTTOM_LEFT -> "screen.pointblank.configuration.heat_indicator_position.bottom_left";
            case TOP_LEFT -> "screen.pointblank.configuration.heat_indicator_position.top_left";
            case TOP_RIGHT -> "screen.pointblank.configuration.heat_indicator_position.top_right";
        };

        return class_2561.method_43471("screen.pointblank.configuration.heat_indicator_position")
                .method_27693(": ")
                .method_10852(class_2561.method_43471(placementKey));
    }

    /**
     * Cycles BOTTOM_RIGHT -> BOTTOM_LEFT -> TOP_LEFT -> TOP_RIGHT -> BOTTOM_RIGHT, and is a no-op
     * while the button's enabled flag is false.
     */
    private void onHeatIndicatorPlacementToggle(class_4185 button) {
        if (!button.field_22763) {
            return;
        }

        Config.HeatIndicatorPlacement current = Config.heatIndicatorPlacement != null
                ? Config.heatIndicatorPlacement
                : Config.HeatIndicatorPlacement.BOTTOM_RIGHT;

        Config.HeatIndicatorPlacement next = switch (current) {
            case BOTTOM_RIGHT -> Config.HeatIndicatorPlacement.BOTTOM_LEFT;
            case BOTTOM_LEFT -> Config.HeatIndicatorPlacement.TOP_LEFT;
            case TOP_LEFT -> Config.HeatIndicatorPlacement.TOP_RIGHT;
            case TOP_RIGHT -> Config.HeatIndicatorPlacement.BOTTOM_RIGHT;
        };

        Config.setHeatIndicatorPlacement(next);
        button.method_25355(this.getHeatIndicatorPlacementButtonText());
    }

    private class_2561 getInteractionPromptButtonText() {
        String statusKey = Config.interactionPromptEnabled ? "options.on" : "options.off";
        return class_2561.method_43471("screen.pointblank.configuration.interaction_prompt")
                .method_27693(": ")
                .method_10852(class_2561.method_43471(statusKey));
    }

    private void onInteractionPromptToggle(class_4185 button) {
        Config.setInteractionPromptEnabled(!Config.interactionPromptEnabled);
        button.method_25355(this.getInteractionPromptButtonText());
    }

    /**
     * True only when method_1558() is non-null and method_47392() is false; this gates the
     * destroy-blocks button's enabled flag, its label note and its toggle.
     */
    private static boolean isConnectedToServer() {
        class_310 mc = class_310.method_1551();
        return mc.method_1558() != null && !mc.method_47392();
    }

    /**
     * With no player present (field_1724 null) this reports false, so the placement buttons then
     * depend only on their indicator flags.
     */
    private static boolean isDualWieldingWithGuns() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) {
            return false;
        }
        return GunItem.hasGunsInMainAndAltSlots(mc.field_1724);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double delta, double deltaY) {
        int maxScroll = this.getMaxScroll();
        if (maxScroll <= 0 || deltaY == 0.0D) {
            return super.method_25401(mouseX, mouseY, delta, deltaY);
        }

        int scrollStep = BUTTON_HEIGHT + BUTTON_GAP;
        // Example: deltaY = 1 gives 24, so the offset drops by one row; deltaY = -1 raises it by
        // 24.
        int delta2 = (int) Math.round(deltaY * scrollStep);
        if (delta2 == 0) {
            // Small fractional deltas (say 0.01, which rounds to 0) are forced to a full row step
            // in the same direction, so the wheel never appears dead.
            delta2 = deltaY > 0.0D ? scrollStep : -scrollStep;
        }

        this.scrollOffset = class_3532.method_15340(this.scrollOffset - delta2, 0, maxScroll);
        this.updateSettingsLayout();
        return true;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int mouseButton) {
        if (mouseButton == 0 && this.isOverScrollbar(mouseX, mouseY)) {
            this.draggingScrollbar = true;
            this.updateScrollFromMouse(mouseY);
            return true;
        }

        return super.method_25402(mouseX, mouseY, mouseButton);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int mouseButton, double deltaX, double deltaY) {
        // Only a drag that began on the scrollbar is taken over; other drags reach super.
        if (mouseButton == 0 && this.draggingScrollbar) {
            this.updateScrollFromMouse(mouseY);
            return true;
        }

        return super.method_25403(mouseX, mouseY, mouseButton, deltaX, deltaY);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int mouseButton) {
        // Releasing the left button always ends a drag, even when the release happens away from
        // the bar; the event is still passed on to super.
        if (mouseButton == 0) {
            this.draggingScrollbar = false;
        }

        return super.method_25406(mouseX, mouseY, mouseButton);
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Order matters: background first, then syncButtonStates so widgets draw with current
        // labels and flags, then the widgets, then the scrollbar and the text on top.
        this.method_25420(guiGraphics, mouseX, mouseY, partialTick);
        syncButtonStates();
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);

        // The track and thumb are drawn only when something can scroll and the viewport has
        // height, which matches the hit test in isOverScrollbar.
        if (this.getMaxScroll() > 0 && this.getSettingsViewportHeight() > 0) {
            int scrollbarX = this.getScrollbarX();
            int thumbY = this.getScrollbarThumbY();
            guiGraphics.method_25294(scrollbarX, FIRST_BUTTON_Y, scrollbarX + SCROLLBAR_WIDTH, this.listBottom, 0x66000000);
            guiGraphics.method_25294(scrollbarX, thumbY, scrollbarX + SCROLLBAR_WIDTH, thumbY + this.getScrollbarThumbHeight(), 0xFFAAAAAA);
        }

        guiGraphics.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, this.titleY, 0xFFFFFF);
    }

    @Override
    public void method_25419() {
        // The Done button's handler calls this method, so both it and any other caller of
        // method_25419 return to the parent screen through method_1507.
        this.field_22787.method_1507(this.parent);
    }

    public boolean method_25421() {
        return false;
    }
}
