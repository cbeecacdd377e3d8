/*
 * Replaces BakedAnimationCache.getAnimation with a lookup that searches the primary animation file
 * and then each fallback file in order. For each file it tries the identifier as given, then a
 * stripped form. Within a file it tries the exact animation name, then the name without a
 * dual-wield suffix. The off-ground locomotion animations are skipped when they contain no bone
 * animations, so a later file can supply them. The injector always sets a return value, null on a
 * miss, so the original lookup never runs. Optional debug logging, switched on by JVM system
 * properties, emits each distinct hit or miss message once.
 */
package com.alvavio.pointblank.mixin;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2960;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import software.bernie.geckolib.cache.BakedAnimationCache;
import software.bernie.geckolib.cache.GeckoLibResources;
import software.bernie.geckolib.cache.animation.Animation;
import software.bernie.geckolib.loading.object.BakedAnimations;

@Mixin(value = BakedAnimationCache.class, remap = false)
public class BakedAnimationCacheMixin {
    private static final Logger LOGGER = LogManager.getLogger("pointblank");

    /**
     * A key is logged only when add returns true, so each debug message appears once for the life
     * of the process. The concurrent set keeps this correct if several threads resolve animations
     * at once.
     */
    private static final Set<String> DEBUGGED_RESOLUTION_KEYS = ConcurrentHashMap.newKeySet();

    /**
     * These names are skipped when their animation has no bone animations, letting the search
     * continue to a later file.
     */
    private static final Set<String> EMPTY_FALLBACK_LOCOMOTION_ANIMATIONS = Set.of(
            "animation.model.off_ground",
            "animation.model.off_ground_sprinting");

    private static final String DUAL_WIELD_LEFT_SUFFIX = "_dwleft";

    private static final String DUAL_WIELD_RIGHT_SUFFIX = "_dwright";

    /**
     * Boolean.getBoolean reads the JVM system property once when the class loads, so changing it
     * at runtime has no effect.
     */
    private static final boolean DEBUG_DUAL_WIELD = Boolean.getBoolean("pointblank.debug.dualwield");

    private static final boolean DEBUG_ANIMATION_RESOLUTION = Boolean.getBoolean("pointblank.debug.animresolve");

    @Inject(method = "getAnimation", at = @At("HEAD"), cancellable = true)
    private void pointblank$silentGetAnimation(class_2960 animationFile, class_2960[] fallbackFiles, String animationName, CallbackInfoReturnable<Animation> cir) {
        BakedAnimationCache self = (BakedAnimationCache) (Object) this;

        // An index of -1 selects the primary animation file; indices 0 and up walk the fallback
        // files in order.
        for (int i = -1; i < fallbackFiles.length; i++) {
            class_2960 path = i == -1 ? animationFile : fallbackFiles[i];
            BakedAnimations animations = self.cache().get(path);
            if (animations == null) {
                // A file not cached under its given identifier is retried under the stripped
                // identifier, but only when stripping actually changed it.
                class_2960 strippedPath = stripLegacyPath(path);
                if (!strippedPath.equals(path)) {
                    animations = self.cache().get(strippedPath);
                }
            }

            if (animations == null) {
                continue;
            }

            boolean usedDualFallback = false;
            Animation animation = animations.getAnimation(animationName);
            if (animation == null) {
                // For example, "animation.model.fire_dwleft" falls back to "animation.model.fire"
                // in the same file before the search moves on to the next file.
                String baseAnimationName = stripDualWieldSuffix(animationName);
                if (baseAnimationName != null) {
                    animation = animations.getAnimation(baseAnimationName);
                    usedDualFallback = animation != null;
                }
            }

            if (animation != null) {
                // An empty off-ground animation does not end the search, so a later fallback file
                // can still provide a non-empty version.
                if (shouldSkipEmptyFallbackAnimation(animationName, animation)) {
                    if (DEBUG_ANIMATION_RESOLUTION) {
                        String key = "skip-empty|" + path + "|" + animationName;
                        if (DEBUGGED_RESOLUTION_KEYS.add(key)) {
                            LOGGER.info("[anim-debug] Skipping empty fallback animation '{}' from '{}'", animationName, path);
                        }
                    }
                    continue;
                }
                if (DEBUG_DUAL_WIELD && usedDualFallback) {
                    String fallbackAnimationName = stripDualWieldSuffix(animationName);
                    String key = "dual-fallback-hit|" + path + "|" + animationName;
                    if (DEBUGGED_RESOLUTION_KEYS.add(key)) {
                        LOGGER.info("[dual-debug] Animation fallback '{}' -> '{}' from '{}'", animationName, fallbackAnimationName, path);
                    }
                }
                if (DEBUG_ANIMATION_RESOLUTION) {
                    String key = "hit|" + path + "|" + animationName;
                    if (DEBUGGED_RESOLUTION_KEYS.add(key)) {
                        LOGGER.info("[anim-debug] Resolved animation '{}' from '{}'", animationName, path);
                    }
                }
                cir.setReturnValue(animation);
                return;
            }
        }

        if (DEBUG_ANIMATION_RESOLUTION) {
            String key = "miss|" + animationFile + "|" + animationName;
            if (DEBUGGED_RESOLUTION_KEYS.add(key)) {
                LOGGER.warn("[anim-debug] Missing animation '{}' in '{}' (fallbacks={})", animationName, animationFile, Arrays.toString(fallbackFiles));
            }
        }

        if (DEBUG_DUAL_WIELD && stripDualWieldSuffix(animationName) != null) {
            String key = "dual-fallback-miss|" + animationFile + "|" + animationName;
            if (DEBUGGED_RESOLUTION_KEYS.add(key)) {
                LOGGER.warn("[dual-debug] Missing dual animation '{}' in '{}' (fallbacks={})", animationName, animationFile, Arrays.toString(fallbackFiles));
            }
        }

        // A null return value still cancels the original method, so a miss here is final.
        cir.setReturnValue(null);
    }

    private static boolean shouldSkipEmptyFallbackAnimation(String animationName, Animation animation) {
        if (animation == null) {
            return false;
        }

        String strippedAnimationName = stripDualWieldSuffix(animationName);
        // Names are compared without their dual-wield suffix, so
        // "animation.model.off_ground_dwright" is treated as "animation.model.off_ground".
        String normalizedAnimationName = strippedAnimationName != null ? strippedAnimationName : animationName;
        return EMPTY_FALLBACK_LOCOMOTION_ANIMATIONS.contains(normalizedAnimationName)
                && animation.boneAnimations().length == 0;
    }

    /**
     * Returns null when neither suffix is present, and callers use that null to tell dual-wield
     * names from plain ones.
     */
    private static String stripDualWieldSuffix(String animationName) {
        if (animationName == null) {
            return null;
        }
        if (animationName.endsWith(DUAL_WIELD_LEFT_SUFFIX)) {
            return animationName.substring(0, animationName.length() - DUAL_WIELD_LEFT_SUFFIX.length());
        }
        if (animationName.endsWith(DUAL_WIELD_RIGHT_SUFFIX)) {
            return animationName.substring(0, animationName.length() - DUAL_WIELD_RIGHT_SUFFIX.length());
        }
        return null;
    }

    /**
     * Example: "geckolib/animations/gun.animation.json" loses the "geckolib/" prefix, then
     * "animations/", then ".json", then ".animation", leaving "gun".
     */
    private static class_2960 stripLegacyPath(class_2960 legacyPath) {
        String path = legacyPath.method_12832();
        if (path.startsWith("geckolib/")) {
            path = path.substring(9);
        }
        if (path.startsWith("animations/")) {
            path = path.substring(11);
        }
        if (path.endsWith(".json")) {
            path = path.substring(0, path.length() - 5);
        }
        if (path.endsWith(".animations")) {
            path = path.substring(0, path.length() - 11);
        }
        if (path.endsWith(".animation")) {
            path = path.substring(0, path.length() - 10);
        }
        // The original identifier is reused when no legacy part was removed. Otherwise a new
        // identifier is built in the same namespace, and the result then passes through GeckoLib's
        // own prefix and suffix stripping.
        class_2960 strippedByLegacy = path.equals(legacyPath.method_12832())
                ? legacyPath
                : class_2960.method_60655(legacyPath.method_12836(), path);
        class_2960 strippedByGeckoLib = GeckoLibResources.stripPrefixAndSuffix(strippedByLegacy);
        return strippedByGeckoLib;
    }
}
