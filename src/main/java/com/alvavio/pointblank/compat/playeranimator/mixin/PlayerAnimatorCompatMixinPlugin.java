/*
 * Gates Point Blank's Player Animator mixins. shouldApplyMixin returns true only when the loader
 * lists the playeranimator mod and four library classes these mixins use can be resolved. The
 * answer is computed on the first call and cached. Every other plugin hook does nothing or returns
 * null.
 */
package com.alvavio.pointblank.compat.playeranimator.mixin;

import com.alvavio.pointblank.CommonLoader;
import com.alvavio.pointblank.util.ModInfo;

import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

public class PlayerAnimatorCompatMixinPlugin implements IMixinConfigPlugin {

    private static final Logger LOGGER = LogManager.getLogger("pointblank");

    /**
     * A null value means the check has not run yet; the boxed type gives three states.
     */
    private static volatile Boolean enabled;

    private static boolean isPlayerAnimatorRuntimeAvailable() {
        Boolean enabledValue = enabled;
        if (enabledValue != null) {
            return enabledValue;
        }

        ModInfo modInfo = CommonLoader.getInstance().getModInfo("playeranimator");
        // A missing mod disables the mixins without logging; only a present mod with unresolvable
        // classes logs a warning.
        if (modInfo == null) {
            enabled = false;
            return false;
        }

        String[] requiredClasses = {
            "dev.kosmx.playerAnim.impl.IMutableModel",
            "dev.kosmx.playerAnim.impl.IAnimatedPlayer",
            "dev.kosmx.playerAnim.impl.IPlayerAnimationState",
            "dev.kosmx.playerAnim.impl.animation.AnimationApplier"
        };

        ClassLoader classLoader = PlayerAnimatorCompatMixinPlugin.class.getClassLoader();
        try {
            for (String requiredClass : requiredClasses) {
                // Passing false to forName resolves the class without running its static
                // initializers. Catching LinkageError as well lets a class that exists but fails
                // to load disable the mixins instead of aborting startup.
                Class.forName(requiredClass, false, classLoader);
            }
            enabled = true;
        } catch (ClassNotFoundException | LinkageError e) {
            LOGGER.warn("Player Animator detected but required runtime classes are unavailable; disabling Point Blank Player Animator mixins", e);
            enabled = false;
        }
        return enabled;
    }

    @Override
    public void onLoad(String mixinPackage) {
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // The answer ignores both names, so every mixin governed by this plugin is applied
        // together or none is.
        return isPlayerAnimatorRuntimeAvailable();
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }
}
