/*
 * A Mixin config plugin that gates the compat mixins on the loader reporting a mod with id "iris".
 * Only shouldApplyMixin decides anything. The other hooks do nothing or return null, so Mixin
 * falls back to the config's own refmap and mixin list.
 */
package com.alvavio.pointblank.compat.iris.mixin;

import com.alvavio.pointblank.CommonLoader;

import java.util.List;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Applies the Iris compat mixins only when Iris is loaded.
 */
public class IrisCompatMixinPlugin implements IMixinConfigPlugin {

    @Override
    public void onLoad(String mixinPackage) {
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // Both class names are ignored, so every mixin under this plugin is applied or skipped
        // together.
        return CommonLoader.getInstance().getModInfo("iris") != null;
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
