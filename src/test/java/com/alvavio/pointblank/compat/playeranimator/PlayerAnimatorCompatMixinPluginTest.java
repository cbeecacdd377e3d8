/*
 * Checks the player animator mixin plugin and config. The PlayerModel mixin must apply only when
 * the mod is marked as loaded and each of four implementation classes can be loaded. The Fabric
 * metadata must name the config, whose plugin and three client mixins must all resolve. Each case
 * builds a fresh copy of the plugin in its own loader, and the loaded flag is cleared after every
 * test so no test sees another's state.
 */
package com.alvavio.pointblank.compat.playeranimator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alvavio.pointblank.compat.playeranimator.mixin.PlayerAnimatorCompatMixinPlugin;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;

class PlayerAnimatorCompatMixinPluginTest {
    private static final String TARGET = "net.minecraft.client.model.player.PlayerModel";
    private static final String MIXIN = "com.alvavio.pointblank.compat.playeranimator.mixin.PlayerModelPlayerAnimatorMixin";

    @AfterEach
    void unloadPlayerAnimator() {
        // A null version marks the mod as absent again, so a test that sets it cannot leave it set
        // for the next.
        FabricLoader.getInstance().setModLoaded("playeranimator", null);
    }

    @Test
    void appliesOnlyWithTheModAndAllFourImplementationClasses() throws Exception {
        // With nothing hidden and the mod absent, the plugin declines.
        assertFalse(freshPlugin(null).shouldApplyMixin(TARGET, MIXIN));
        FabricLoader.getInstance().setModLoaded("playeranimator", "2.0.0");
        assertTrue(freshPlugin(null).shouldApplyMixin(TARGET, MIXIN));
        // Each implementation class is made unloadable in turn while the mod stays marked as
        // loaded; any single one missing must stop the mixin.
        for (String implementationClass : List.of("dev.kosmx.playerAnim.impl.IMutableModel",
                "dev.kosmx.playerAnim.impl.IAnimatedPlayer", "dev.kosmx.playerAnim.impl.IPlayerAnimationState",
                "dev.kosmx.playerAnim.impl.animation.AnimationApplier")) {
            assertFalse(freshPlugin(implementationClass).shouldApplyMixin(TARGET, MIXIN), implementationClass);
        }
    }

    @Test
    void fabricMetadataNamesTheConfigAndItsPluginAndMixinsLoad() throws Exception {
        assertTrue(readJson("fabric.mod.json").getAsJsonArray("mixins").toString().contains("\"pointblank.playeranimator.mixins.json\""));
        JsonObject config = readJson("pointblank.playeranimator.mixins.json");
        assertEquals(PlayerAnimatorCompatMixinPlugin.class.getName(), config.get("plugin").getAsString());
        List<String> mixins = config.getAsJsonArray("client").asList().stream().map(e -> e.getAsString()).toList();
        // The three mixin names must appear in this order.
        assertEquals(List.of("AvatarRendererPlayerAnimatorMixin", "HumanoidModelPlayerAnimatorMixin", "PlayerModelPlayerAnimatorMixin"), mixins);
        for (String mixin : mixins) {
            // Class.forName loads and initialises each mixin class, so a config name with no class
            // behind it fails the test with ClassNotFoundException.
            Class.forName(config.get("package").getAsString() + "." + mixin);
        }
    }

    private static JsonObject readJson(String resource) throws Exception {
        try (Reader reader = new InputStreamReader(
                PlayerAnimatorCompatMixinPluginTest.class.getClassLoader().getResourceAsStream(resource), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /**
     * The plugin decides once per loaded class, so each case loads the mod's classes anew, in a
     * loader where the hidden class is missing.
     */
    private static IMixinConfigPlugin freshPlugin(String hiddenClass) throws Exception {
        URL classes = PlayerAnimatorCompatMixinPlugin.class.getProtectionDomain().getCodeSource().getLocation();
        ClassLoader loader = new URLClassLoader(new URL[] {classes}, PlayerAnimatorCompatMixinPluginTest.class.getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // The hidden name throws before any delegation, so neither this loader nor its
                // parent can supply it.
                if (name.equals(hiddenClass)) {
                    throw new ClassNotFoundException(name);
                }
                // Only the mod's own classes are defined anew here; everything else, the player
                // animator classes included, comes from the parent.
                if (!name.startsWith("com.alvavio.pointblank.")) {
                    return super.loadClass(name, resolve);
                }
                synchronized (getClassLoadingLock(name)) {
                    Class<?> loaded = findLoadedClass(name);
                    return loaded != null ? loaded : findClass(name);
                }
            }
        };
        // The plugin is built through the fresh loader, so every class it looks up resolves there
        // and finds the hidden one missing.
        return (IMixinConfigPlugin) loader.loadClass(PlayerAnimatorCompatMixinPlugin.class.getName()).getConstructor().newInstance();
    }
}
