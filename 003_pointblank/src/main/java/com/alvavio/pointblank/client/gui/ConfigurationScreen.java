/*
 * Builds a scrollable settings screen where each row holds one button that flips or cycles a
 * static Config value. method_25426 creates the buttons in a fixed order, adds each to an
 * OptionList, and then registers the list and a Done button. Each click handler calls a Config
 * setter and then rebuilds that button's label from the current Config fields. method_25394
 * re-reads Config and the isConnectedToServer and isDualWieldingWithGuns checks before every draw,
 * so labels and enabled flags follow changes made elsewhere. Closing goes back to the parent
 * screen given to the constructor.
 */
package com.alvavio.pointblank.client.gui;

import com.alvavio.pointblank.Config;
import com.alvavio.pointblank.item.GunItem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_4265;
import net.minecraft.class_437;
import net.minecraft.class_5250;
import net.minecraft.class_6379;
import net.minecraft.class_7842;

import org.jspecify.annotations.Nullable;

public class ConfigurationScreen extends class_437 {
	
	/**
	 * Layout sizes: rows are ITEM_HEIGHT apart, which leaves 5 units around each 20-high button,
	 * and the list fills whatever height remains after HEADER_HEIGHT and FOOTER_HEIGHT.
	 */
	private static final int BUTTON_WIDTH = 200;
    private static final int BUTTON_HEIGHT = 20;
    private static final int ITEM_HEIGHT = 25;
    private static final int HEADER_HEIGHT = 33;
    private static final int FOOTER_HEIGHT = 36;

    /**
     * Held only so that method_25419 can return to it.
     */
    private final class_437 parent;
    /**
     * These are fields so method_25394 can refresh them on every draw; they stay null until
     * method_25426 runs, which is why the refresh checks each one.
     */
    private OptionList optionList;
    private class_4185 pipScopesButton;
    private class_4185 scopeViewButton;
    private class_4185 goreButton;
    private class_4185 destroyBlocksButton;
    private class_4185 autoResetRecoilButton;
    private class_4185 ammoIndicatorPlacementButton;
    private class_4185 crosshairTypeButton;

    public ConfigurationScreen(class_437 parent) {
        super(class_2561.method_43471("screen.pointblank.configuration.title"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        // Center the title by setting its width and x position manually.
        int titleWidth = this.field_22793.method_27525(this.field_22785);
        // Worked example: with a screen width of 400 and a title 100 wide, x = 200 - 50 = 150, so
        // the label spans 150 to 250 at y 12.
        this.method_37063(new class_7842(field_22789 / 2 - titleWidth / 2, 12, titleWidth, 9, this.field_22785,
                this.field_22793));

        // Create the list of options.
        optionList = new OptionList(field_22787, field_22789, 
        		field_22790 - HEADER_HEIGHT - FOOTER_HEIGHT, HEADER_HEIGHT, ITEM_HEIGHT);

        // Create the PiP Scopes button.
        pipScopesButton = class_4185.method_46430(
        		getPipScopesButtonText(),
                this::onPipScopesToggle)
                .method_46432(BUTTON_WIDTH)
                .method_46431();
        // Cleared while Config.pipFallbackModDetected is set; getPipScopesButtonText then shows
        // off plus a lock suffix, whatever pipScopesEnabled holds.
        pipScopesButton.field_22763 = !Config.pipFallbackModDetected;
        optionList.addOptionEntry(pipScopesButton);

        // Create the Scope View button.
        scopeViewButton = class_4185.method_46430(
        		getScopeViewButtonText(),
                this::onScopeViewToggle)
                .method_46432(BUTTON_WIDTH)
                .method_46431();
        optionList.addOptionEntry(scopeViewButton);

        // Create the Crosshair Type button
        crosshairTypeButton = class_4185.method_46430(
                getCrosshairTypeButtonText(),
                this::onCrosshairTypeToggle)
                .method_46432(BUTTON_WIDTH)
                .method_46431();
        optionList.addOptionEntry(crosshairTypeButton);

        // Create the Gore button.
        goreButton = class_4185.method_46430(
        		getGoreButtonText(),
                this::onGoreToggle)
                .method_46432(BUTTON_WIDTH)
                .method_46431();
        optionList.addOptionEntry(goreButton);
        
        // Create the Destroy Blocks button.
        destroyBlocksButton = class_4185.method_46430(
        		getDestroyBlocksButtonText(),
                this::onDestroyBlocksToggle)
                .method_46432(BUTTON_WIDTH)
                .method_46431();
        // Sets the flag from isConnectedToServer before the row is added; onDestroyBlocksToggle
        // also ignores clicks while connected.
        updateDestroyBlocksButtonState();
        optionList.addOptionEntry(destroyBlocksButton);

		// Create the Auto-Reset Recoil button.
		autoResetRecoilButton = class_4185.method_46430(
				getAutoResetRecoilButtonText(),
				this::onAutoResetRecoilToggle)
				.method_46432(BUTTON_WIDTH)
				.method_46431();
		optionList.addOptionEntry(autoResetRecoilButton);

		// Create the Ammo Indicator Placement button.
		ammoIndicatorPlacementButton = class_4185.method_46430(
				getAmmoIndicatorPlacementButtonText(),
				this::onAmmoIndicatorPlacementToggle)
				.method_46432(BUTTON_WIDTH)
				.method_46431();
		// Cleared when GunItem.hasGunsInMainAndAltSlots is true; onAmmoIndicatorPlacementToggle
		// returns early on this same flag.
		ammoIndicatorPlacementButton.field_22763 = !isDualWieldingWithGuns();
		optionList.addOptionEntry(ammoIndicatorPlacementButton);

        // The list is registered only after every row has been added, and ahead of the Done
        // button.
        this.method_37063(optionList);

        // Create the "Done" button.
        this.method_37063(class_4185.method_46430(
        		class_2561.method_43471("gui.done"),
                button -> method_25419())
                .method_46434(field_22789 / 2 - 100, field_22790 - 27, BUTTON_WIDTH, BUTTON_HEIGHT)
                .method_46431()
        );
    }
    
    private class_2561 getPipScopesButtonText() {
        boolean forcedOff = Config.pipFallbackModDetected;
        // The forced-off case wins over the stored flag, so the label reads off even if
        // pipScopesEnabled is true.
        boolean enabled = Config.pipScopesEnabled && !forcedOff;

        String statusKey = enabled
                ? "options.on"
                : "options.off";

        class_5250 message = class_2561.method_43471("screen.pointblank.settings.pip_scopes")
                .method_27693(": ")
                .method_10852(class_2561.method_43471(statusKey));

        if (forcedOff) {
            message = message.method_27693(" ")
                    .method_10852(class_2561.method_43471("screen.pointblank.settings.lock"));
        }

        return message;
    }

    private void onPipScopesToggle(class_4185 button) {
        Config.setPipScopesEnabled(!Config.pipScopesEnabled);
        button.method_25355(getPipScopesButtonText());
    }
    
    private class_2561 getScopeViewButtonText() {
        // Only ROUND shows Round; any other value, including null, shows Square, and the word is a
        // literal rather than a key.
        String viewType = Config.scopeViewType == Config.ScopeViewType.ROUND ? "Round" : "Square";
        return class_2561.method_43471("screen.pointblank.settings.scope_view").method_27693(": ").method_10852(class_2561.method_43470(viewType));
    }

    private void onScopeViewToggle(class_4185 button) {
        // Two-way toggle: SQUARE becomes ROUND, and any other value, null included, becomes
        // SQUARE.
        Config.ScopeViewType newType = Config.scopeViewType == Config.ScopeViewType.SQUARE ? 
                Config.ScopeViewType.ROUND : Config.ScopeViewType.SQUARE;
        Config.setScopeViewType(newType);
        button.method_25355(getScopeViewButtonText());
    }

    private class_2561 getCrosshairTypeButtonText() {
        // A null crosshairType is shown as DEFAULT, the same fallback that onCrosshairTypeToggle
        // uses.
        Config.CrosshairType crosshairType = Config.crosshairType != null
                ? Config.crosshairType
                : Config.CrosshairType.DEFAULT;
        return class_2561.method_43471("screen.pointblank.configuration.crosshair").method_27693(": ")
                .method_10852(class_2561.method_43471(getCrosshairTypeTranslationKey(crosshairType)));
    }

    /**
     * The switch expression lists all three constants with no default, so adding a CrosshairType
     * constant without a case here stops compilation.
     */
    private static String getCrosshairTypeTranslationKey(Config.CrosshairType crosshairType) {
        return switch (crosshairType) {
            case DEFAULT -> "screen.pointblank.configuration.crosshair.default";
            case VANILLA -> "screen.pointblank.configuration.crosshair.vanilla";
            case DISABLED -> "screen.pointblank.configuration.crosshair.disabled";
        };
    }

    private void onCrosshairTypeToggle(class_4185 button) {
        Config.CrosshairType current = Config.crosshairType != null
                ? Config.crosshairType
                : Config.CrosshairType.DEFAULT;
        // Cycles DEFAULT, VANILLA, DISABLED and back to DEFAULT; starting from null, the first
        // click stores VANILLA.
        Config.CrosshairType next = switch (current) {
            case DEFAULT -> Config.CrosshairType.VANILLA;
            case VANILLA -> Config.CrosshairType.DISABLED;
            case DISABLED -> Config.CrosshairType.DEFAULT;
        };
        Config.setCrosshairType(next);
        button.method_25355(getCrosshairTypeButtonText());
    }

    private class_2561 getGoreButtonText() {
        String statusKey = Config.goreEnabled
                ? "options.on"
                : "options.off";

        return class_2561.method_43471("screen.pointblank.configuration.gore")
                .method_27693(": ")
                .method_10852(class_2561.method_43471(statusKey));
    }

    private void onGoreToggle(class_4185 button) {
        Config.setGoreEnabled(!Config.goreEnabled);
        button.method_25355(getGoreButtonText());
    }

    private class_2561 getDestroyBlocksButtonText() {
        String statusKey = Config.explosionDestroyBlocksEnabled
                ? "options.on"
                : "options.off";

        class_5250 message = class_2561.method_43471("screen.pointblank.configuration.destroy_blocks")
                .method_27693(": ")
                .method_10852(class_2561.method_43471(statusKey));

        // When connected, a server_only suffix is appended after the on or off status.
        if (isConnectedToServer()) {
            message.method_27693(" ")
                    .method_10852(class_2561.method_43471("screen.pointblank.configuration.server_only"));
        }

        return message;
    }

	private void onDestroyBlocksToggle(class_4185 button) {
        // Clicks are ignored while connected, which matches the flag set by
        // updateDestroyBlocksButtonState.
        if (!isConnectedToServer()) {
			Config.setExplosionDestroyBlocksEnabled(!Config.explosionDestroyBlocksEnabled);
            button.method_25355(getDestroyBlocksButtonText());
        }
    }

	private void updateDestroyBlocksButtonState() {
        destroyBlocksButton.field_22763 = !isConnectedToServer();
    }

    private static boolean isConnectedToServer() {
        class_310 mc = class_310.method_1551();
        // True only when method_1558 returns non-null and method_47392 is false; both calls use
        // the single instance from method_1551.
        return mc.method_1558() != null && !mc.method_47392();
    }

	private static boolean isDualWieldingWithGuns() {
		class_310 mc = class_310.method_1551();
		// Passes field_1724 of the current instance to GunItem; the result decides whether the
		// ammo placement row is enabled.
		return GunItem.hasGunsInMainAndAltSlots(mc.field_1724);
	}

	private class_2561 getAutoResetRecoilButtonText() {
		String statusKey = Config.resetAutoFirePitchEnabled
				? "options.on"
				: "options.off";

		return class_2561.method_43471("screen.pointblank.configuration.auto_reset_recoil")
				.method_27693(": ")
				.method_10852(class_2561.method_43471(statusKey));
	}

	private void onAutoResetRecoilToggle(class_4185 button) {
		Config.setResetAutoFirePitchEnabled(!Config.resetAutoFirePitchEnabled);
		button.method_25355(getAutoResetRecoilButtonText());
	}

	private class_2561 getAmmoIndicatorPlacementButtonText() {
		// Null falls back to RIGHT_OF_HOTBAR, the same starting point the toggle uses.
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

	private void onAmmoIndicatorPlacementToggle(class_4185 button) {
		// Stops the cycle while the dual-wield check has cleared the flag.
		if (!button.field_22763) {
			return;
		}
		Config.AmmoIndicatorPlacement current = Config.ammoIndicatorPlacement != null
				? Config.ammoIndicatorPlacement
				: Config.AmmoIndicatorPlacement.RIGHT_OF_HOTBAR;
		// Four-step cycle: right of hotbar, left of hotbar, top left, top right, then back;
		// starting from null, the first click stores LEFT_OF_HOTBAR.
		Config.AmmoIndicatorPlacement next = switch (current) {
			case RIGHT_OF_HOTBAR -> Config.AmmoIndicatorPlacement.LEFT_OF_HOTBAR;
			case LEFT_OF_HOTBAR -> Config.AmmoIndicatorPlacement.TOP_LEFT;
			case TOP_LEFT -> Config.AmmoIndicatorPlacement.TOP_RIGHT;
			case TOP_RIGHT -> Config.AmmoIndicatorPlacement.RIGHT_OF_HOTBAR;
		};
		Config.setAmmoIndicatorPlacement(next);
		button.method_25355(getAmmoIndicatorPlacementButtonText());
	}

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Runs before each draw, so Config changes made elsewhere show up without reopening the
        // screen; the null checks cover draws before method_25426.
        if (pipScopesButton != null) {
            pipScopesButton.field_22763 = !Config.pipFallbackModDetected;
            pipScopesButton.method_25355(getPipScopesButtonText());
        }
        if (scopeViewButton != null) {
            scopeViewButton.method_25355(getScopeViewButtonText());
        }
        if (crosshairTypeButton != null) {
            crosshairTypeButton.method_25355(getCrosshairTypeButtonText());
        }
        if (goreButton != null) {
            goreButton.method_25355(getGoreButtonText());
        }
        if (destroyBlocksButton != null) {
            // Connection state is checked again on every frame, so the row's flag and its
            // server-only suffix change together.
            updateDestroyBlocksButtonState();
            destroyBlocksButton.method_25355(getDestroyBlocksButtonText());
        }
        if (autoResetRecoilButton != null) {
            autoResetRecoilButton.method_25355(getAutoResetRecoilButtonText());
        }
        if (ammoIndicatorPlacementButton != null) {
            // Recomputed each frame so the row enables or disables as soon as
            // hasGunsInMainAndAltSlots changes.
            ammoIndicatorPlacementButton.field_22763 = !isDualWieldingWithGuns();
            ammoIndicatorPlacementButton.method_25355(getAmmoIndicatorPlacementButtonText());
        }
        // The super call comes last so widgets draw with the labels just set.
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrolledX, double scrolledY) {
        // Explicitly route mouse scroll events to the option list first
        if(optionList != null && optionList.method_25401(mouseX, mouseY, scrolledX, scrolledY)) {
            return true;
        }

        return super.method_25401(mouseX, mouseY, scrolledX, scrolledY);
    }

    @Override
    public void method_25419() {
        // Returns to the stored parent rather than closing to no screen.
        this.field_22787.method_1507(parent);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Scrolling list with one button per row; rows appear in the order addOptionEntry is called.
     */
    private static class OptionList extends class_4265<OptionList.OptionEntry> {
        public OptionList(class_310 minecraft, int width, int height, int y, int itemHeight) {
            super(minecraft, width, height, y, itemHeight);
            field_22744 = false;
        }

        public void addOptionEntry(class_4185 button) {
            this.method_25321(new OptionEntry(button));
        }

        @Override
        public int method_25322() {
            // Row width is BUTTON_WIDTH + 20 = 220, which leaves 10 on each side of a centred
            // 200-wide button.
            return BUTTON_WIDTH + 20;
        }

        /**
         * Passes super.method_25336 through under the name method_25399 and may return null.
         */
        public @Nullable class_364 method_25399() {
            return super.method_25336();
        }

        private static class OptionEntry extends class_4265.class_4266<OptionEntry> {
            private final class_4185 button;
            /**
             * Holds only the button and is built once, so method_25396 returns the same list every
             * call.
             */
            private final List<class_364> children;

            public OptionEntry(class_4185 button) {
                this.button = button;
                this.children = new ArrayList<>();
                children.add(button);
            }

            /**
             * Places the button on every draw from the row's current position, so it follows
             * scrolling. For example, row x 90, row width 220 and button width 200 give x = 90 +
             * 10 = 100, with y taken from method_73382.
             */
            @Override
            public void method_25343(class_332 guiGraphics, int mouseX, int mouseY,
                                      boolean isHovering, float partialTick) {
                // Center the button horizontally within the row
                button.method_46421(method_46426() + (this.method_25368() - button.method_25368()) / 2);
                button.method_46419(method_73382());
                button.method_25394(guiGraphics, mouseX, mouseY, partialTick);
            }

            @Override
            public List<? extends class_364> method_25396() {
                return children;
            }

            @Override
            public List<? extends class_6379> method_37025() {
                // Builds a new one-element list on each call, unlike method_25396, which reuses
                // children.
                return List.of(button);
            }
        }
    }
}
