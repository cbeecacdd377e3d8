/*
 * Loader subclasses set the suppliers and call onLoad each time their config loads, so the static
 * copies are null or false until then. Code reads the copies or the lists directly, but only seven
 * options have setters. The loader's config gets each change through Platform, which only exists
 * after a start.
 */
package com.alvavio.pointblank;

import com.alvavio.pointblank.event.ModConfigEvent;

import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

/**
 * The mod's options. Each loader's config stores the supplier of every option in the fields in
 * capitals; onLoad copies the values that the mod reads into the static fields below them. A
 * setter changes the value at once and hands it to the loader's config.
 */
public abstract class Config {
    public enum AutoReload {
        DISABLED,
        CREATIVE,
        ENABLED
    }

    public enum CrosshairType {
        DEFAULT,
        VANILLA,
        DISABLED
    }

    public enum ScopeViewType {
        SQUARE,
        ROUND
    }

    public enum AmmoIndicatorPlacement {
        RIGHT_OF_HOTBAR,
        LEFT_OF_HOTBAR,
        TOP_LEFT,
        TOP_RIGHT
    }

    /**
     * onLoad copies ten of these suppliers. The others get no static copy in this class.
     */
    protected static Supplier<AutoReload> AUTO_RELOAD;
    protected static Supplier<Double> SCOPE_AIMING_MOUSE_SENSITIVITY;
    protected static Supplier<Boolean> RESET_AUTO_FIRE_PITCH_ENABLED;
    protected static Supplier<Double> KNOCKBACK;
    protected static Supplier<Boolean> PARTICLE_EFFECTS_ENABLED;
    protected static Supplier<Integer> ARMS_DEALER_HOUSE_WEIGHT;
    protected static Supplier<Double> EMERALD_EXCHANGE_RATE;
    protected static Supplier<Boolean> THIRD_PERSON_ARM_POSE_ALWAYS_ON;
    protected static Supplier<Integer> PIP_SCOPE_REFRESH_FRAME;
    protected static Supplier<Boolean> PIP_SCOPES_ENABLED;
    protected static Supplier<List<String>> PIP_FALLBACK_MOD_IDS;
    protected static Supplier<List<String>> FIRST_PERSON_EFFECT_FALLBACK_SHADER_PACK_IDS;
    protected static Supplier<Integer> PIP_SCOPE_COLOR_BALANCE_RED;
    protected static Supplier<Integer> PIP_SCOPE_COLOR_BALANCE_GREEN;
    protected static Supplier<Integer> PIP_SCOPE_COLOR_BALANCE_BLUE;
    protected static Supplier<Boolean> CUSTOM_SHADERS_ENABLED;
    protected static Supplier<Boolean> EXPLOSION_DESTROY_BLOCKS_ENABLED;
    protected static Supplier<Double> ITEM_DROP_CHANCE;
    protected static Supplier<Integer> MAX_ITEM_DROP_COUNT;
    protected static Supplier<Boolean> BULLETS_BREAK_GLASS_ENABLED;
    protected static Supplier<Double> HITSCAN_DAMAGE_MODIFIER;
    protected static Supplier<CrosshairType> CROSSHAIR_TYPE;
    protected static Supplier<Double> HEADSHOT_DAMAGE_MODIFIER;
    protected static Supplier<Boolean> GORE_ENABLED;
    protected static Supplier<Boolean> ADVANCED_IRIS_INTEGRATION_ENABLED;
    protected static Supplier<Boolean> FIRST_PERSON_ANIMATIONS_ENABLED;
    protected static Supplier<Boolean> THIRD_PERSON_ANIMATIONS_ENABLED;
    protected static Supplier<ScopeViewType> SCOPE_VIEW_TYPE;
    protected static Supplier<AmmoIndicatorPlacement> AMMO_INDICATOR_PLACEMENT;

    public static boolean resetAutoFirePitchEnabled;
    public static boolean pipScopesEnabled;
    public static boolean explosionDestroyBlocksEnabled;
    public static boolean goreEnabled;
    public static CrosshairType crosshairType;
    public static ScopeViewType scopeViewType;
    public static AmmoIndicatorPlacement ammoIndicatorPlacement;
    public static List<String> pipFallbackModIds;
    /**
     * With a shader pack on, the pack's final pass blends in the mod's aux buffer instead of a
     * separate pass drawing it afterwards.
     */
    public static boolean advancedIrisIntegrationEnabled;
    /**
     * Null until the first load, so isFirstPersonEffectFallbackShaderPack throws if called before
     * it.
     */
    public static List<String> firstPersonEffectFallbackShaderPackIds;
    /**
     * True while a mod that forces the picture-in-picture scopes off is loaded.
     */
    public static boolean pipFallbackModDetected;

    public void onLoad(ModConfigEvent event) {
        // Every supplier read here must be set before the first load, because a null one throws.
        resetAutoFirePitchEnabled = RESET_AUTO_FIRE_PITCH_ENABLED.get();
        pipScopesEnabled = PIP_SCOPES_ENABLED.get();
        explosionDestroyBlocksEnabled = EXPLOSION_DESTROY_BLOCKS_ENABLED.get();
        goreEnabled = GORE_ENABLED.get();
        crosshairType = CROSSHAIR_TYPE.get();
        scopeViewType = SCOPE_VIEW_TYPE.get();
        ammoIndicatorPlacement = AMMO_INDICATOR_PLACEMENT.get();
        pipFallbackModIds = PIP_FALLBACK_MOD_IDS.get();
        // Refreshed on each load through the check each loader supplies.
        pipFallbackModDetected = checkPipFallbackModsLoaded();
        advancedIrisIntegrationEnabled = ADVANCED_IRIS_INTEGRATION_ENABLED.get();
        firstPersonEffectFallbackShaderPackIds = FIRST_PERSON_EFFECT_FALLBACK_SHADER_PACK_IDS.get();
    }

    protected abstract boolean checkPipFallbackModsLoaded();

    /**
     * True when one of the names of the active shader pack (null where it has none) contains one
     * of the configured name fragments, ignoring case: such a pack gets the first-person effect
     * fallback.
     */
    public static boolean isFirstPersonEffectFallbackShaderPack(String... packNames) {
        // For example, the fragment "Bar" with the names (null, "my_BAR_pack.zip") skips the null,
        // then finds "bar" in "my_bar_pack.zip" and returns true. An empty fragment matches any
        // non-null name.
        for (String fragment : firstPersonEffectFallbackShaderPackIds) {
            for (String name : packNames) {
                if (name != null && name.toLowerCase(Locale.ROOT).contains(fragment.toLowerCase(Locale.ROOT))) {
                    return true;
                }
            }
        }
        // This is the result when no fragment is configured or no names are passed.
        return false;
    }

    public static void setResetAutoFirePitchEnabled(boolean value) {
        // The field is set before storing, so reads see the new value even where the loader keeps
        // no config.
        resetAutoFirePitchEnabled = value;
        store("resetAutoFirePitchEnabled", value);
    }

    public static void setPipScopesEnabled(boolean value) {
        pipScopesEnabled = value;
        store("pipScopesEnabled", value);
    }

    public static void setExplosionDestroyBlocksEnabled(boolean value) {
        explosionDestroyBlocksEnabled = value;
        store("explosionDestroyBlocksEnabled", value);
    }

    public static void setGoreEnabled(boolean value) {
        goreEnabled = value;
        store("goreEnabled", value);
    }

    public static void setCrosshairType(CrosshairType value) {
        crosshairType = value;
        // The stored option is named "crosshair", not after the field.
        store("crosshair", value);
    }

    public static void setScopeViewType(ScopeViewType value) {
        scopeViewType = value;
        store("scopeViewType", value);
    }

    public static void setAmmoIndicatorPlacement(AmmoIndicatorPlacement value) {
        ammoIndicatorPlacement = value;
        store("ammoIndicatorPlacement", value);
    }

    private static void store(String optionName, Object value) {
        // The answer is ignored, so a false one leaves the change only in memory until the next
        // load. This throws before any start, because getInstance is then null.
        Platform.getInstance().setCommonConfigValue(optionName, value);
    }
}
