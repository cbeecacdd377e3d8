/*
 * Builds a settings screen whose scrolling list holds one button per client option. Pressing a
 * button flips or cycles the matching Config value through its setter, then relabels that button
 * from Config. Every label getter reads Config fresh, so syncButtonStates can rebuild all labels
 * and set the f_93623_ flags on the pip scopes, destroy-blocks and both placement buttons. It runs
 * once after the widgets are built and again on every call of m_88315_. The Done button calls
 * m_7379_, which hands the display back to the parent screen, and OptionList with its OptionEntry
 * rows places each button on every draw.
 */
package com.alvavio.pointblank.client.gui;

import com.alvavio.pointblank.Config;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class ConfigurationScreen extends Screen {
    private static final int BUTTON_WIDTH = 200;
    private static final int BUTTON_HEIGHT = 20;
    /**
     * Row height of the option list, 5 pixels more than BUTTON_HEIGHT, so neighbouring buttons
     * have a gap between them.
     */
    private static final int ITEM_HEIGHT = 25;
    /**
     * HEADER_HEIGHT and FOOTER_HEIGHT fix the list's top and bottom edges in m_7856_, leaving room
     * above for the title drawn at TITLE_Y and below for the Done button.
     */
    private static final int HEADER_HEIGHT = 33;
    private static final int FOOTER_HEIGHT = 36;
    private static final int TITLE_Y = 12;

    private final Screen parent;
    /**
     * Created in m_7856_ before any option button, because addOptionButton appends each new button
     * to this list.
     */
    private OptionList optionList;

    /**
     * The buttons are kept as fields so syncButtonStates and the toggle handlers can relabel them
     * or change their flags; they stay null until m_7856_ runs.
     */
    private Button pipScopesButton;
    private Button scopeViewButton;
    private Button crosshairTypeButton;
    private Button goreButton;
    private Button goreSoundsButton;
    private Button shellEjectionButton;
    private Button destroyBlocksButton;
    private Button autoResetRecoilButton;
    private Button ammoIndicatorButton;
    private Button ammoIndicatorPlacementButton;
    private Button heatIndicatorButton;
    private Button heatIndicatorPlacementButton;
    private Button interactionPromptButton;

    /**
     * The parent screen is kept only so m_7379_ can switch back to it.
     */
    public ConfigurationScreen(Screen parent) {
        super(Component.m_237115_("screen.pointblank.configuration.title"));
        this.parent = parent;
    }

    /**
     * Rebuilds all widgets: the list first, then one button per option, then the list is
     * registered, the Done button is added, and a final sync sets labels and flags before anything
     * is drawn.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The list spans from y 33 down to height minus 36; for a screen 240 tall that is 33 to
        // 204.
        this.optionList = new OptionList(f_96541_, f_96543_, f_96544_, HEADER_HEIGHT, f_96544_ - FOOTER_HEIGHT, ITEM_HEIGHT);

        // The order of these calls is the top-to-bottom order of the rows, since each call appends
        // one entry.
        this.pipScopesButton = addOptionButton(getPipScopesButtonText(), this::onPipScopesToggle);
        this.scopeViewButton = addOptionButton(getScopeViewButtonText(), this::onScopeViewToggle);
        this.crosshairTypeButton = addOptionButton(getCrosshairTypeButtonText(), this::onCrosshairTypeToggle);
        this.goreButton = addOptionButton(getGoreButtonText(), this::onGoreToggle);
        this.goreSoundsButton = addOptionButton(getGoreSoundsButtonText(), this::onGoreSoundsToggle);
        this.shellEjectionButton = addOptionButton(getShellEjectionButtonText(), this::onShellEjectionToggle);
        this.destroyBlocksButton = addOptionButton(getDestroyBlocksButtonText(), this::onDestroyBlocksToggle);
        this.autoResetRecoilButton = addOptionButton(getAutoResetRecoilButtonText(), this::onAutoResetRecoilToggle);
        this.ammoIndicatorButton = addOptionButton(getAmmoIndicatorButtonText(), this::onAmmoIndicatorToggle);
        this.ammoIndicatorPlacementButton = addOptionButton(getAmmoIndicatorPlacementButtonText(), this::onAmmoIndicatorPlacementToggle);
        this.heatIndicatorButton = addOptionButton(getHeatIndicatorButtonText(), this::onHeatIndicatorToggle);
        this.heatIndicatorPlacementButton = addOptionButton(getHeatIndicatorPlacementButtonText(), this::onHeatIndicatorPlacementToggle);
        this.interactionPromptButton = addOptionButton(getInteractionPromptButtonText(), this::onInteractionPromptToggle);

        // Only the list is registered here; the option buttons reach the screen through the list's
        // entries, not as separate widgets.
        m_142416_(optionList);

        // Done is centred because 100 is half of BUTTON_WIDTH, and at height minus 27 it sits in
        // the footer: for height 240 it spans y 213 to 233, below the list's bottom at 204.
        m_142416_(Button.m_253074_(
                Component.m_237115_("gui.done"),
                button -> m_7379_())
                .m_252987_(f_96543_ / 2 - 100, f_96544_ - 27, BUTTON_WIDTH, BUTTON_HEIGHT)
                .m_253136_());

        syncButtonStates();
    }

    /**
     * The button gets a width but no position; OptionEntry sets its x and y each time the row is
     * drawn.
     */
    private Button addOptionButton(Component text, Button.OnPress onPress) {
        Button button = Button.m_253074_(text, onPress)
                .m_252780_(BUTTON_WIDTH)
                .m_253136_();
        optionList.addOptionEntry(button);
        return button;
    }

    /**
     * Must run after m_7856_ has created every button, or the field accesses throw. Pip scopes are
     * locked while Config.pipFallbackModDetected holds, destroy blocks while connected to a
     * server, and each placement button follows its indicator's enabled setting, so changes made
     * to Config elsewhere show up here too.
     */
    private void syncButtonStates() {
        pipScopesButton.f_93623_ = !Config.pipFallbackModDetected;
        pipScopesButton.m_93666_(getPipScopesButtonText());
        scopeViewButton.m_93666_(getScopeViewButtonText());
        crosshairTypeButton.m_93666_(getCrosshairTypeButtonText());
        goreButton.m_93666_(getGoreButtonText());
        goreSoundsButton.m_93666_(getGoreSoundsButtonText());
        shellEjectionButton.m_93666_(getShellEjectionButtonText());
        destroyBlocksButton.f_93623_ = !isConnectedToServer();
        destroyBlocksButton.m_93666_(getDestroyBlocksButtonText());
        autoResetRecoilButton.m_93666_(getAutoResetRecoilButtonText());
        ammoIndicatorButton.m_93666_(getAmmoIndicatorButtonText());
        ammoIndicatorPlacementButton.f_93623_ = Config.ammoIndicatorEnabled;
        ammoIndicatorPlacementButton.m_93666_(getAmmoIndicatorPlacementButtonText());
        heatIndicatorButton.m_93666_(getHeatIndicatorButtonText());
        heatIndicatorPlacementButton.f_93623_ = Config.heatIndicatorEnabled;
        heatIndicatorPlacementButton.m_93666_(getHeatIndicatorPlacementButtonText());
        interactionPromptButton.m_93666_(getInteractionPromptButtonText());
    }

    /**
     * The label shows Off whenever the fallback flag is set, whatever pipScopesEnabled holds; for
     * example, with pipScopesEnabled true and pipFallbackModDetected true the text is the title,
     * ": ", Off and then the lock text.
     */
    private Component getPipScopesButtonText() {
        boolean forcedOff = Config.pipFallbackModDetected;
        boolean enabled = Config.pipScopesEnabled && !forcedOff;
        String statusKey = enabled ? "options.on" : "options.off";
        MutableComponent message = Component.m_237115_("screen.pointblank.settings.pip_scopes")
                .m_130946_(": ")
                .m_7220_(Component.m_237115_(statusKey));

        if (forcedOff) {
            message.m_130946_(" ")
                    .m_7220_(Component.m_237115_("screen.pointblank.settings.lock"));
        }

        return message;
    }

    /**
     * The stored value flips even while the fallback flag holds, but the label keeps showing Off
     * with the lock text until the flag clears.
     */
    private void onPipScopesToggle(Button button) {
        Config.setPipScopesEnabled(!Config.pipScopesEnabled);
        button.m_93666_(getPipScopesButtonText());
    }

    private Component getScopeViewButtonText() {
        // The view name is literal text rather than a translation key, and any value other than
        // ROUND, null included, shows Square.
        String viewType = Config.scopeViewType == Config.ScopeViewType.ROUND ? "Round" : "Square";
        return Component.m_237115_("screen.pointblank.settings.scope_view")
                .m_130946_(": ")
                .m_7220_(Component.m_237113_(viewType));
    }

    /**
     * Anything that is not SQUARE, null included, becomes SQUARE, so a null setting turns into
     * SQUARE on the first press.
     */
    private void onScopeViewToggle(Button button) {
        Config.ScopeViewType newType = Config.scopeViewType == Config.ScopeViewType.SQUARE
                ? Config.ScopeViewType.ROUND : Config.ScopeViewType.SQUARE;
        Config.setScopeViewType(newType);
        button.m_93666_(getScopeViewButtonText());
    }

    private Component getCrosshairTypeButtonText() {
        // A null crosshair is treated as DEFAULT, the same fallback the toggle uses, so the label
        // and the cycle agree.
        Config.CrosshairType crosshairType = Config.crosshairType != null ? Config.crosshairType : Config.CrosshairType.DEFAULT;
        return Component.m_237115_("screen.pointblank.configuration.crosshair")
                .m_130946_(": ")
                .m_7220_(Component.m_237115_(getCrosshairTypeTranslationKey(crosshairType)));
    }

    private static String getCrosshairTypeTranslationKey(Config.CrosshairType crosshairType) {
        return switch (crosshairType) {
            case DEFAULT -> "screen.pointblank.configuration.crosshair.default";
            case VANILLA -> "screen.pointblank.configuration.crosshair.vanilla";
            case DISABLED -> "screen.pointblank.configuration.crosshair.disabled";
        };
    }

    private void onCrosshairTypeToggle(Button button) {
        Config.CrosshairType current = Config.crosshairType != null ? Config.crosshairType : Config.CrosshairType.DEFAULT;
        // Cycles DEFAULT to VANILLA to DISABLED and back to DEFAULT, so three presses return to
        // the starting value.
        Config.CrosshairType next = switch (current) {case DEFAULT -> Config.CrosshairType.VANILLA; case VANILLA -> Config.CrosshairType.DISABLED; case DISABLED -> Config.CrosshairType.DEFAULT;};
        Config.setCrosshairType(next);
        button.m_93666_(getCrosshairTypeButtonText());
    }

    private Component getGoreButtonText() {
        String statusKey = Config.goreEnabled ? "options.on" : "options.off";
        return Component.m_237115_("screen.pointblank.configuration.gore")
                .m_130946_(": ")
                .m_7220_(Component.m_237115_(statusKey));
    }

    private void onGoreToggle(Button button) {
        Config.setGoreEnabled(!Config.goreEnabled);
        button.m_93666_(getGoreButtonText());
    }

    private Component getGoreSoundsButtonText() {
        String statusKey = Config.goreSoundsEnabled ? "options.on" : "options.off";
        return Component.m_237115_("screen.pointblank.configuration.gore_sounds")
                .m_130946_(": ")
                .m_7220_(Component.m_237115_(statusKey));
    }

    private void onGoreSoundsToggle(Button button) {
        Config.setGoreSoundsEnabled(!Config.goreSoundsEnabled);
        button.m_93666_(getGoreSoundsButtonText());
    }

    private Component getShellEjectionButtonText() {
        String statusKey = Config.shellEjectionEnabled ? "options.on" : "options.off";
        return Component.m_237115_("screen.pointblank.configuration.shell_ejection")
                .m_130946_(": ")
                .m_7220_(Component.m_237115_(statusKey));
    }

    private void onShellEjectionToggle(Button button) {
        Config.setShellEjectionEnabled(!Config.shellEjectionEnabled);
        button.m_93666_(getShellEjectionButtonText());
    }

    /**
     * The server-only suffix appears under the same isConnectedToServer check that clears the
     * button's flag in syncButtonStates and blocks the toggle.
     */
    private Component getDestroyBlocksButtonText() {
        String statusKey = Config.explosionDestroyBlocksEnabled ? "options.on" : "options.off";
        MutableComponent message = Component.m_237115_("screen.pointblank.configuration.destroy_blocks")
                .m_130946_(": ")
                .m_7220_(Component.m_237115_(statusKey));

        if (isConnectedToServer()) {
            message.m_130946_(" ")
                    .m_7220_(Component.m_237115_("screen.pointblank.configuration.server_only"));
        }

        return message;
    }

    /**
     * While connected to a server the press changes nothing, so the setting can be flipped only
     * when isConnectedToServer is false.
     */
    private void onDestroyBlocksToggle(Button button) {
        if (isConnectedToServer()) {
            return;
        }

        Config.setExplosionDestroyBlocksEnabled(!Config.explosionDestroyBlocksEnabled);
        button.m_93666_(getDestroyBlocksButtonText());
    }

    private Component getAutoResetRecoilButtonText() {
        String statusKey = Config.resetAutoFirePitchEnabled ? "options.on" : "options.off";
        return Component.m_237115_("screen.pointblank.configuration.auto_reset_recoil")
                .m_130946_(": ")
                .m_7220_(Component.m_237115_(statusKey));
    }

    private void onAutoResetRecoilToggle(Button button) {
        Config.setResetAutoFirePitchEnabled(!Config.resetAutoFirePitchEnabled);
        button.m_93666_(getAutoResetRecoilButtonText());
    }

    private Component getAmmoIndicatorButtonText() {
        String statusKey = Config.ammoIndicatorEnabled ? "options.on" : "options.off";
        return Component.m_237115_("screen.pointblank.configuration.ammo_indicator")
                .m_130946_(": ")
                .m_7220_(Component.m_237115_(statusKey));
    }

    /**
     * The placement button's flag is set right after the change, so the placement row follows the
     * new setting without waiting for the next sync.
     */
    private void onAmmoIndicatorToggle(Button button) {
        Config.setAmmoIndicatorEnabled(!Config.ammoIndicatorEnabled);
        button.m_93666_(getAmmoIndicatorButtonText());
        ammoIndicatorPlacementButton.f_93623_ = Config.ammoIndicatorEnabled;
    }

    /**
     * A null placement is shown as RIGHT_OF_HOTBAR, which matches the toggle's fallback.
     */
    private Component getAmmoIndicatorPlacementButtonText() {
        Config.AmmoIndicatorPlacement placement = Config.ammoIndicatorPlacement != null
                ? Config.ammoIndicatorPlacement
                : Config.AmmoIndicatorPlacement.RIGHT_OF_HOTBAR;

        String placementKey = switch (placement) {
            case RIGHT_OF_HOTBAR -> "screen.pointblank.configuration.ammo_indicator_position.right_hotbar";
            case LEFT_OF_HOTBAR -> "screen.pointblank.configuration.ammo_indicator_position.left_hotbar";
            case TOP_LEFT -> "screen.pointblank.configuration.ammo_indicator_position.top_left";
            case TOP_RIGHT -> "screen.pointblank.configuration.ammo_indicator_position.top_right";
        };

        return Component.m_237115_("screen.pointblank.configuration.ammo_indicator_position")
                .m_130946_(": ")
                .m_7220_(Component.m_237115_(placementKey));
    }

    /**
     * Returns early while the button's flag is false, which syncButtonStates sets whenever the
     * ammo indicator is off.
     */
    private void onAmmoIndicatorPlacementToggle(Button button) {
        if (!button.f_93623_) {
            return;
        }

        Config.AmmoIndicatorPlacement current = Config.ammoIndicatorPlacement != null
                ? Config.ammoIndicatorPlacement
                : Config.AmmoIndicatorPlacement.RIGHT_OF_HOTBAR;

        // Cycles RIGHT_OF_HOTBAR, LEFT_OF_HOTBAR, TOP_LEFT, TOP_RIGHT and back, so four presses
        // return to the start; a null value first becomes RIGHT_OF_HOTBAR and then moves on to
        // LEFT_OF_HOTBAR.
        Config.AmmoIndicatorPlacement next = switch (current) {
            case RIGHT_OF_HOTBAR -> Config.AmmoIndicatorPlacement.LEFT_OF_HOTBAR;
            case LEFT_OF_HOTBAR -> Config.AmmoIndicatorPlacement.TOP_LEFT;
            case TOP_LEFT -> Config.AmmoIndicatorPlacement.TOP_RIGHT;
            case TOP_RIGHT -> Config.AmmoIndicatorPlacement.RIGHT_OF_HOTBAR;
        };

        Config.setAmmoIndicatorPlacement(next);
        button.m_93666_(getAmmoIndicatorPlacementButtonText());
    }

    private Component getHeatIndicatorButtonText() {
        String statusKey = Config.heatIndicatorEnabled ? "options.on" : "options.off";
        return Component.m_237115_("screen.pointblank.configuration.heat_indicator")
                .m_130946_(": ")
                .m_7220_(Component.m_237115_(statusKey));
    }

    /**
     * Like the ammo toggle, this updates the heat placement button's flag right away.
     */
    private void onHeatIndicatorToggle(Button button) {
        Config.setHeatIndicatorEnabled(!Config.heatIndicatorEnabled);
        button.m_93666_(getHeatIndicatorButtonText());
        heatIndicatorPlacementButton.f_93623_ = Config.heatIndicatorEnabled;
    }

    /**
     * A null placement is shown as BOTTOM_RIGHT, the same fallback the toggle uses.
     */
    private Component getHeatIndicatorPlacementButtonText() {
        Config.HeatIndicatorPlacement placement = Config.heatIndicatorPlacement != null
                ? Config.heatIndicatorPlacement
                : Config.HeatIndicatorPlacement.BOTTOM_RIGHT;

        String placementKey = switch (placement) {
            case BOTTOM_RIGHT -> "screen.pointblank.configuration.heat_indicator_position.bottom_right";
            case BOTTOM_LEFT -> "screen.pointblank.configuration.heat_indicator_position.bottom_left";
            case TOP_LEFT -> "screen.pointblank.configuration.heat_indicator_position.top_left";
            case TOP_RIGHT -> "screen.pointblank.configuration.heat_indicator_position.top_right";
        };

        return Component.m_237115_("screen.pointblank.configuration.heat_indicator_position")
                .m_130946_(": ")
                .m_7220_(Component.m_237115_(placementKey));
    }

    /**
     * Does nothing while the flag is false, which follows Config.heatIndicatorEnabled.
     */
    private void onHeatIndicatorPlacementToggle(Button button) {
        if (!button.f_93623_) {
            return;
        }

        Config.HeatIndicatorPlacement current = Config.heatIndicatorPlacement != null
                ? Config.heatIndicatorPlacement
                : Config.HeatIndicatorPlacement.BOTTOM_RIGHT;

        // Cycles BOTTOM_RIGHT, BOTTOM_LEFT, TOP_LEFT, TOP_RIGHT and back, so four presses restore
        // the start.
        Config.HeatIndicatorPlacement next = switch (current) {
            case BOTTOM_RIGHT -> Config.HeatIndicatorPlacement.BOTTOM_LEFT;
            case BOTTOM_LEFT -> Config.HeatIndicatorPlacement.TOP_LEFT;
            case TOP_LEFT -> Config.HeatIndicatorPlacement.TOP_RIGHT;
            case TOP_RIGHT -> Config.HeatIndicatorPlacement.BOTTOM_RIGHT;
        };

        Config.setHeatIndicatorPlacement(next);
        button.m_93666_(getHeatIndicatorPlacementButtonText());
    }

    private Component getInteractionPromptButtonText() {
        String statusKey = Config.interactionPromptEnabled ? "options.on" : "options.off";
        return Component.m_237115_("screen.pointblank.configuration.interaction_prompt")
                .m_130946_(": ")
                .m_7220_(Component.m_237115_(statusKey));
    }

    private void onInteractionPromptToggle(Button button) {
        Config.setInteractionPromptEnabled(!Config.interactionPromptEnabled);
        button.m_93666_(getInteractionPromptButtonText());
    }

    /**
     * Every destroy-blocks path goes through this one check, so the suffix, the flag and the
     * toggle guard always agree.
     */
    private static boolean isConnectedToServer() {
        Minecraft minecraft = Minecraft.m_91087_();
        return minecraft.m_91089_() != null && !minecraft.m_257720_();
    }

    /**
     * The background is drawn first, then the sync, then the widgets via super, then the title.
     * Syncing before super means the buttons drawn already carry labels and flags that match
     * Config, and drawing the title last keeps it above everything else, centred at y 12 in white.
     */
    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        this.m_280273_(guiGraphics);
        syncButtonStates();
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTicks);
        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, TITLE_Y, 0xFFFFFF);
    }

    /**
     * The Done button's handler calls this method, so both ways out return to the same parent
     * screen.
     */
    @Override
    public void m_7379_() {
        this.f_96541_.m_91152_(parent);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    private static class OptionList extends ContainerObjectSelectionList<OptionList.OptionEntry> {
        public OptionList(Minecraft minecraft, int width, int height, int top, int bottom, int itemHeight) {
            super(minecraft, width, height, top, bottom, itemHeight);
            this.m_93488_(false);
            this.m_93496_(false);
        }

        /**
         * Each button gets its own entry, so there is one row per button, in call order.
         */
        public void addOptionEntry(Button button) {
            m_7085_(new OptionEntry(button));
        }

        @Override
        public int m_5759_() {
            return 220;
        }

        /**
         * A row that wraps exactly one button; the same button is both its only child, which lets
         * it receive input, and its only narrated element.
         */
        private static class OptionEntry extends ContainerObjectSelectionList.Entry<OptionEntry> {
            private final Button button;
            /**
             * Filled once in the constructor, and the same list is returned on every call.
             */
            private final List<GuiEventListener> children = new ArrayList<>();

            public OptionEntry(Button button) {
                this.button = button;
                this.children.add(button);
            }

            @Override
            public void m_6311_(GuiGraphics guiGraphics, int index, int top, int left, int width, int height,
                              int mouseX, int mouseY, boolean hovering, float partialTick) {
                // Centres the button in the row: for left 50, width 220 and a 200-wide button, x
                // is 50 + 10 = 60. The position is recomputed on every draw, so scrolling moves
                // the button with its row.
                button.m_252865_(left + (width - button.m_5711_()) / 2);
                button.m_253211_(top);
                button.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
            }

            @Override
            public List<? extends GuiEventListener> m_6702_() {
                return children;
            }

            @Override
            public List<? extends NarratableEntry> m_142437_() {
                return List.of(button);
            }
        }
    }
}
