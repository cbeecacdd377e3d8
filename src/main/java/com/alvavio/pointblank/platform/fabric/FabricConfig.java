/*
 * Builds the Fabric-side common config by declaring options on a ConfigManager.Builder named
 * pointblank-common and storing each option's supplier in a field inherited from Config. Each
 * option carries a name, a description, a default and, for numeric ones, an allowed range. The
 * builder then produces the manager, and its reload callback passes a fresh ModConfigEvent to the
 * inherited onLoad, so Config's load handling runs again on every reload.
 * checkPipFallbackModsLoaded asks the Fabric loader whether any id in the inherited
 * pipFallbackModIds list is installed.
 */
package com.alvavio.pointblank.platform.fabric;

import com.alvavio.pointblank.Config;
import com.alvavio.pointblank.config.ConfigManager;
import com.alvavio.pointblank.event.ModConfigEvent;

import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

public class FabricConfig extends Config {
    /**
     * Manager built from every option declared in the constructor; it holds the reload callback
     * for the life of this config.
     */
    final ConfigManager manager;

    public FabricConfig() {
        // Every option below must be created on this one builder before build() is called.
        ConfigManager.Builder configBuilder = new ConfigManager.Builder("pointblank-common");


        configBuilder.createBooleanOption()
                .withName("tmpOption")
                .withDescription("Tmp option description updated once")
                .withDefault(false)
                .getSupplier();


        // The allowed values are the AutoReload constants, with CREATIVE as the default.
        AUTO_RELOAD = configBuilder.createEnumOption(AutoReload.class)
                .withName("autoReloadEnabled")
                .withDescription("Enables auto-reloading of guns")
                .withDefault(AutoReload.CREATIVE)
                .getSupplier();


        // Scoped sensitivity is limited to 0.01 through 0.9, and the default 0.4 lies inside that
        // range.
        SCOPE_AIMING_MOUSE_SENSITIVITY = configBuilder.createDoubleOption()
                .withName("scopeAimingMouseSensitivity")
                .withDescription("Adjusts mouse sensitivity when using scopes")
                .withRange(0.01d, 0.9d)
                .withDefault(0.4d)
                .getSupplier();

        RESET_AUTO_FIRE_PITCH_ENABLED = configBuilder.createBooleanOption()
                .withName("resetAutoFirePitchEnabled")
                .withDescription("Toggle to reset player pitch to original after auto fire")
                .withDefault(true)
                .getSupplier();

        // Knockback multiplier in the range 0.1 to 2.0; the default 1.0 acts as a neutral factor.
        KNOCKBACK = configBuilder.createDoubleOption()
                .withName("knockback")
                .withDescription("Adjusts the knockback force applied to entities hit by gunfire, with higher values causing greater knockback distance.")
                .withRange(0.1d, 2.0d)
                .withDefault(1.0d)
                .getSupplier();

        PARTICLE_EFFECTS_ENABLED = configBuilder.createBooleanOption()
                .withName("particleEffectsEnabled")
                .withDescription("Enables particle effects")
                .withDefault(true)
                .getSupplier();

        // Village house weight in the range 0 to 20 with default 10; by the description, lower
        // values make the house rarer.
        ARMS_DEALER_HOUSE_WEIGHT = configBuilder.createIntOption()
                .withName("armsDealerHouse")
                .withDescription("Sets the likelihood of an 'Arms Dealer' house appearing in new villages, with higher values increasing frequency and lower values making it rarer.")
                .withRange(0, 20)
                .withDefault(10)
                .getSupplier();

        // Price units per emerald, from 1 to 1000; at the default 100, a price of 250 units equals
        // 2.5 emeralds by the description's rule.
        EMERALD_EXCHANGE_RATE = configBuilder.createDoubleOption()
                .withName("emeraldExchangeRate")
                .withDescription("Set the exchange rate to determine how many in-game price units are equivalent to one emerald.")
                .withRange(1d, 1000d)
                .withDefault(100d)
                .getSupplier();

        THIRD_PERSON_ARM_POSE_ALWAYS_ON = configBuilder.createBooleanOption()
                .withName("thirdPersonArmPoseAlwaysOn")
                .withDescription("Controls whether the player's arm pose is permanently set to the aiming/firing position in third-person view, regardless of their current action with a gun.")
                .withDefault(true)
                .getSupplier();

        // Refresh interval in frames, from 0 to 5 with default 2; by the description, 2 redraws
        // the scope on every other frame and 5 on one frame in five.
        PIP_SCOPE_REFRESH_FRAME = configBuilder.createIntOption()
                .withName("pipScopeRefreshRate")
                .withDescription("Specifies how often the \"picture-in-picture\" scope updates, with 1 being every frame, 2 for every other frame, etc. A higher number may improve performance.")
                .withRange(0, 5)
                .withDefault(2)
                .getSupplier();

        PIP_SCOPES_ENABLED = configBuilder.createBooleanOption()
                .withName("pipScopesEnabled")
                .withDescription("Enables pip scopes")
                .withDefault(false)
                .getSupplier();

        // The default holds one mod id, and List.of makes that default list unmodifiable.
        PIP_FALLBACK_MOD_IDS = configBuilder.createListOption()
                .withName("pipFallbackModIds")
                .withDescription("List of mod IDs that trigger automatic PIP scope fallback mode when detected.")
                .withDefault(List.of("distanthorizons"))
                .getSupplier();

        // Entries are name fragments matched case-insensitively according to the description, so
        // bliss would also cover a pack whose name contains Bliss.
        FIRST_PERSON_EFFECT_FALLBACK_SHADER_PACK_IDS = configBuilder.createListOption()
                .withName("firstPersonEffectFallbackShaderPackIds")
                .withDescription("List of shader-pack name fragments that enable reticle/muzzle compatibility fallback (case-insensitive).")
                .withDefault(List.of("bliss"))
                .getSupplier();

        // The three channel options each take 0 to 255, and their defaults together give the
        // colour (90, 105, 110).
        PIP_SCOPE_COLOR_BALANCE_RED  = configBuilder.createIntOption()
                .withName("pipScopeColorBalanceRed")
                .withDescription("Sets pip scope red color balance. This options works for shaders only.")
                .withRange(0, 255)
                .withDefault(90)
                .getSupplier();

        PIP_SCOPE_COLOR_BALANCE_GREEN  = configBuilder.createIntOption()
                .withName("pipScopeColorBalanceGreen")
                .withDescription("Sets pip scope green color balance. This options works for shaders only.")
                .withRange(0, 255)
                .withDefault(105)
                .getSupplier();

        PIP_SCOPE_COLOR_BALANCE_BLUE  = configBuilder.createIntOption()
                .withName("pipScopeColorBalanceBlue")
                .withDescription("Sets pip scope blue color balance. This options works for shaders only.")
                .withRange(0, 255)
                .withDefault(110)
                .getSupplier();

        CUSTOM_SHADERS_ENABLED = configBuilder.createBooleanOption()
                .withName("customShadersEnabled")
                .withDescription("Enables custom shaders")
                .withDefault(true)
                .getSupplier();

        EXPLOSION_DESTROY_BLOCKS_ENABLED = configBuilder.createBooleanOption()
                .withName("explosionDestroyBlocksEnabled")
                .withDescription("Enables explosions to destroy blocks")
                .withDefault(true)
                .getSupplier();

        // A probability from 0 to 1; the default 0.35 means a 35 percent chance.
        ITEM_DROP_CHANCE = configBuilder.createDoubleOption()
                .withName("itemDropChance")
                .withDescription("Sets the probability of dropping some item(s) by monster mobs.")
                .withRange(0d, 1d)
                .withDefault(0.35d)
                .getSupplier();

        // Upper bound on items dropped per mob, from 2 to 64, with default 7.
        MAX_ITEM_DROP_COUNT = configBuilder.createIntOption()
                .withName("maxItemDropCount")
                .withDescription("Sets the max count of items to be dropped by a monster mob.")
                .withRange(2, 64)
                .withDefault(7)
                .getSupplier();
        
        BULLETS_BREAK_GLASS_ENABLED = configBuilder.createBooleanOption()
                .withName("bulletsBreakGlassEnabled")
                .withDescription("Enables bullets breaking glass")
                .withDefault(true)
                .getSupplier();
        
        // Damage multiplier from 0.1 to 10.0; the default 1.0 leaves hitscan damage unscaled.
        HITSCAN_DAMAGE_MODIFIER = configBuilder.createDoubleOption()
                .withName("hitscanDamageModifier")
                .withDescription("Modifier to adjust damage dealt by hitscan weapons")
                .withRange(0.1d, 10.0d)
                .withDefault(1.0d)
                .getSupplier();
        
        CROSSHAIR_TYPE = configBuilder.createEnumOption(CrosshairType.class)
                .withName("crosshair")
                .withDescription("Sets the crosshair type.")
                .withDefault(CrosshairType.DEFAULT)
                .getSupplier();
        
        // The range starts at 1.0, so a headshot is never scaled below normal damage, and the
        // default 3.0 triples it.
        HEADSHOT_DAMAGE_MODIFIER = configBuilder.createDoubleOption()
                .withName("headshotDamageModifier")
                .withDescription("Modifier to adjust damage dealt by hitscan weapons")
                .withRange(1.0d, 10.0d)
                .withDefault(3.0d)
                .getSupplier();
        
        GORE_ENABLED = configBuilder.createBooleanOption()
                .withName("goreEnabled")
                .withDescription("Enables gore effects")
                .withDefault(true)
                .getSupplier();
        
        ADVANCED_IRIS_INTEGRATION_ENABLED = configBuilder.createBooleanOption()
                .withName("advancedIrisIntegrationEnabled")
                .withDescription("Enables advanced integration with Iris shaders")
                .withDefault(true)
                .getSupplier();
        
        FIRST_PERSON_ANIMATIONS_ENABLED = configBuilder.createBooleanOption()
                .withName("firstPersonAnimationsEnabled")
                .withDescription("Enables advanced first person animations")
                .withDefault(true)
                .getSupplier();

        THIRD_PERSON_ANIMATIONS_ENABLED = configBuilder.createBooleanOption()
                .withName("thirdPersonAnimationsEnabled")
                .withDescription("Enables advanced third person animations")
                .withDefault(true)
                .getSupplier();
        
        // The allowed values are the ScopeViewType constants, and by the description they only
        // affect scopes without their own mask.
        SCOPE_VIEW_TYPE = configBuilder.createEnumOption(ScopeViewType.class)
                .withName("scopeViewType")
                .withDescription("Sets the scope view shape. SQUARE uses a square mask, ROUND uses a round mask. Only applies to scopes without a custom mask.")
                .withDefault(ScopeViewType.SQUARE)
                .getSupplier();
        
        AMMO_INDICATOR_PLACEMENT = configBuilder.createEnumOption(AmmoIndicatorPlacement.class)
                .withName("ammoIndicatorPlacement")
                .withDescription("Sets where the ammo counter and fire mode indicator are displayed on screen.")
                .withDefault(AmmoIndicatorPlacement.RIGHT_OF_HOTBAR)
                .getSupplier();
        
        
        
        // Building comes after all declarations because the manager is created from what the
        // builder has collected.
        manager = configBuilder.build();
        // Each reload runs onLoad with a new ModConfigEvent, so the inherited load logic sees the
        // reloaded values.
        manager.setOnReloadCallback(() -> {
            onLoad(new ModConfigEvent());
        });
    }

    /**
     * Returns false for a null or empty list; otherwise it returns true on the first id the Fabric
     * loader reports as loaded. With the list [distanthorizons], the result is true exactly when
     * that mod is present.
     */
    @Override
    protected boolean checkPipFallbackModsLoaded() {
        // The null check keeps the loop from failing while the inherited list is still unassigned.
        if(pipFallbackModIds == null || pipFallbackModIds.isEmpty()) {
            return false;
        }

        for(String modId : pipFallbackModIds) {
            if(FabricLoader.getInstance().isModLoaded(modId)) {
                return true;
            }
        }

        return false;
    }


}
