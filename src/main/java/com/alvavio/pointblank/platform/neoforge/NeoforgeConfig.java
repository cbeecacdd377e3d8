/*
 * Each option is defined on one ModConfigSpec builder, and the handle it returns is stored in the
 * inherited field, so the rest of the mod reads current values through those handles; the two list
 * options are exposed through suppliers instead. Building gives SPEC, which setValue searches by
 * option name to change and save a value at run time. The pip fallback check looks up the listed
 * ids in NeoForge's loading mod list.
 */
package com.alvavio.pointblank.platform.neoforge;

import com.alvavio.pointblank.Config;

import java.util.List;

import net.neoforged.fml.loading.LoadingModList;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * NeoForge-side config: the options of the Fabric config, with the same names, defaults and
 * ranges, declared on NeoForge's config spec; each value is stored in the matching field inherited
 * from Config. NeoForge reads the file, then posts the config event that runs onLoad.
 */
public class NeoforgeConfig extends Config {
    /**
     * Keyed by the names passed to the define calls; no option is defined in a section, so each
     * name is a top-level key that setValue can find.
     */
    public final ModConfigSpec SPEC;

    public NeoforgeConfig() {
        // Every define call must run on this builder before build(), or its option is absent from
        // SPEC.
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        builder.comment("Tmp option description updated once")
                .define("tmpOption", false);

        // defineEnum takes its accepted values from the default's enum type, here AutoReload.
        AUTO_RELOAD = builder.comment("Enables auto-reloading of guns")
                .defineEnum("autoReloadEnabled", AutoReload.CREATIVE);

        // defineInRange takes the default, then the minimum and the maximum: 0.4, kept between
        // 0.01 and 0.9.
        SCOPE_AIMING_MOUSE_SENSITIVITY = builder.comment("Adjusts mouse sensitivity when using scopes")
                .defineInRange("scopeAimingMouseSensitivity", 0.4d, 0.01d, 0.9d);

        RESET_AUTO_FIRE_PITCH_ENABLED = builder.comment("Toggle to reset player pitch to original after auto fire")
                .define("resetAutoFirePitchEnabled", true);

        KNOCKBACK = builder.comment("Adjusts the knockback force applied to entities hit by gunfire, with higher values causing greater knockback distance.")
                .defineInRange("knockback", 1.0d, 0.1d, 2.0d);

        PARTICLE_EFFECTS_ENABLED = builder.comment("Enables particle effects")
                .define("particleEffectsEnabled", true);

        ARMS_DEALER_HOUSE_WEIGHT = builder.comment("Sets the likelihood of an 'Arms Dealer' house appearing in new villages, with higher values increasing frequency and lower values making it rarer.")
                .defineInRange("armsDealerHouse", 10, 0, 20);

        EMERALD_EXCHANGE_RATE = builder.comment("Set the exchange rate to determine how many in-game price units are equivalent to one emerald.")
                .defineInRange("emeraldExchangeRate", 100d, 1d, 1000d);

        THIRD_PERSON_ARM_POSE_ALWAYS_ON = builder.comment("Controls whether the player's arm pose is permanently set to the aiming/firing position in third-person view, regardless of their current action with a gun.")
                .define("thirdPersonArmPoseAlwaysOn", true);

        // An integer from 0 to 5 with default 2, which by its description means every other frame.
        PIP_SCOPE_REFRESH_FRAME = builder.comment("Specifies how often the \"picture-in-picture\" scope updates, with 1 being every frame, 2 for every other frame, etc. A higher number may improve performance.")
                .defineInRange("pipScopeRefreshRate", 2, 0, 5);

        PIP_SCOPES_ENABLED = builder.comment("Enables pip scopes")
                .define("pipScopesEnabled", false);

        // Each list element is checked with String.class::isInstance; the default holds the single
        // id "distanthorizons".
        ModConfigSpec.ConfigValue<List<? extends String>> pipFallbackModIds = builder
                .comment("List of mod IDs that trigger automatic PIP scope fallback mode when detected.")
                .defineList("pipFallbackModIds", List.of("distanthorizons"), String.class::isInstance);
        // Each call returns a fresh List.copyOf, an unmodifiable snapshot that callers cannot use
        // to change the config's list; List.copyOf rejects null elements, and the validator keeps
        // them out because isInstance is false for null.
        PIP_FALLBACK_MOD_IDS = () -> List.copyOf(pipFallbackModIds.get());

        ModConfigSpec.ConfigValue<List<? extends String>> shaderPackIds = builder
                .comment("List of shader-pack name fragments that enable reticle/muzzle compatibility fallback (case-insensitive).")
                .defineList("firstPersonEffectFallbackShaderPackIds", List.of("bliss"), String.class::isInstance);
        // The same snapshot supplier as the fallback mod ids, over the shader-pack fragments.
        FIRST_PERSON_EFFECT_FALLBACK_SHADER_PACK_IDS = () -> List.copyOf(shaderPackIds.get());

        // The three colour channels share the 0 to 255 range of one byte, with defaults 90, 105
        // and 110.
        PIP_SCOPE_COLOR_BALANCE_RED = builder.comment("Sets pip scope red color balance. This options works for shaders only.")
                .defineInRange("pipScopeColorBalanceRed", 90, 0, 255);

        PIP_SCOPE_COLOR_BALANCE_GREEN = builder.comment("Sets pip scope green color balance. This options works for shaders only.")
                .defineInRange("pipScopeColorBalanceGreen", 105, 0, 255);

        PIP_SCOPE_COLOR_BALANCE_BLUE = builder.comment("Sets pip scope blue color balance. This options works for shaders only.")
                .defineInRange("pipScopeColorBalanceBlue", 110, 0, 255);

        CUSTOM_SHADERS_ENABLED = builder.comment("Enables custom shaders")
                .define("customShadersEnabled", true);

        EXPLOSION_DESTROY_BLOCKS_ENABLED = builder.comment("Enables explosions to destroy blocks")
                .define("explosionDestroyBlocksEnabled", true);

        // A probability from 0 to 1; the default 0.35 is a 35 percent chance.
        ITEM_DROP_CHANCE = builder.comment("Sets the probability of dropping some item(s) by monster mobs.")
                .defineInRange("itemDropChance", 0.35d, 0d, 1d);

        MAX_ITEM_DROP_COUNT = builder.comment("Sets the max count of items to be dropped by a monster mob.")
                .defineInRange("maxItemDropCount", 7, 2, 64);

        BULLETS_BREAK_GLASS_ENABLED = builder.comment("Enables bullets breaking glass")
                .define("bulletsBreakGlassEnabled", true);

        HITSCAN_DAMAGE_MODIFIER = builder.comment("Modifier to adjust damage dealt by hitscan weapons")
                .defineInRange("hitscanDamageModifier", 1.0d, 0.1d, 10.0d);

        CROSSHAIR_TYPE = builder.comment("Sets the crosshair type.")
                .defineEnum("crosshair", CrosshairType.DEFAULT);

        HEADSHOT_DAMAGE_MODIFIER = builder.comment("Modifier to adjust damage dealt by hitscan weapons")
                .defineInRange("headshotDamageModifier", 3.0d, 1.0d, 10.0d);

        GORE_ENABLED = builder.comment("Enables gore effects")
                .define("goreEnabled", true);

        ADVANCED_IRIS_INTEGRATION_ENABLED = builder.comment("Enables advanced integration with Iris shaders")
                .define("advancedIrisIntegrationEnabled", true);

        FIRST_PERSON_ANIMATIONS_ENABLED = builder.comment("Enables advanced first person animations")
                .define("firstPersonAnimationsEnabled", true);

        THIRD_PERSON_ANIMATIONS_ENABLED = builder.comment("Enables advanced third person animations")
                .define("thirdPersonAnimationsEnabled", true);

        SCOPE_VIEW_TYPE = builder.comment("Sets the scope view shape. SQUARE uses a square mask, ROUND uses a round mask. Only applies to scopes without a custom mask.")
                .defineEnum("scopeViewType", ScopeViewType.SQUARE);

        AMMO_INDICATOR_PLACEMENT = builder.comment("Sets where the ammo counter and fire mode indicator are displayed on screen.")
                .defineEnum("ammoIndicatorPlacement", AmmoIndicatorPlacement.RIGHT_OF_HOTBAR);

        // Built last, after every define call; SPEC is final, so the set of options is fixed for
        // this object.
        SPEC = builder.build();
    }

    /**
     * Stores a value in the named option and saves the config file. False, with nothing stored,
     * for an unknown name.
     */
    @SuppressWarnings("unchecked")
    public boolean setValue(String name, Object value) {
        // The value is looked up by the bare name, which matches because no option sits in a
        // section; an unknown name gives null.
        ModConfigSpec.ConfigValue<Object> option = (ModConfigSpec.ConfigValue<Object>) SPEC.getValues().get(name);
        if (option == null) {
            return false;
        }
        // set changes the value held in memory, and save then writes the config to its file, so
        // the change persists.
        option.set(value);
        option.save();
        return true;
    }

    /**
     * True as soon as any listed mod id is loaded. A null or empty list gives false.
     */
    @Override
    protected boolean checkPipFallbackModsLoaded() {
        // This is the inherited field, not the constructor's local handle of the same name.
        if (pipFallbackModIds == null) {
            return false;
        }
        // anyMatch stops at the first id whose mod file is found, and LoadingModList gives null
        // for an id that no mod file declares. Example: with the default list and that mod
        // installed, the result is true.
        return pipFallbackModIds.stream().anyMatch(modId -> LoadingModList.get().getModFileById(modId) != null);
    }
}
