/*
 * Replaces GeckoLib's baked-animation lookup with one that searches the main animation file and
 * then each fallback file in order, retrying a file that is not cached under its legacy-stripped
 * identifier. Within a file, a name ending in _dwleft or _dwright falls back to its base name when
 * the exact name is missing. The two off-ground locomotion animations are passed over when they
 * have no bone animations, so a later file can supply them. Two system properties turn on debug
 * logging, and each distinct message key is logged once.
 */
package com.alvavio.pointblank.mixin;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;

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
     * Keys of debug messages already logged; add returns true only for a key not seen before, so
     * each message appears once per run.
     */
    private static final Set<String> DEBUGGED_RESOLUTION_KEYS = ConcurrentHashMap.newKeySet();
    /**
     * Base names that shouldSkipEmptyFallbackAnimation checks; a copy of one of these with no
     * bones is treated as absent.
     */
    private static final Set<String> EMPTY_FALLBACK_LOCOMOTION_ANIMATIONS = Set.of(
        "animation.model.off_ground",
        "animation.model.off_ground_sprinting"
    );
    private static final String DUAL_WIELD_LEFT_SUFFIX = "_dwleft";
    private static final String DUAL_WIELD_RIGHT_SUFFIX = "_dwright";
    /**
     * Read once at class load with Boolean.getBoolean, so it is enabled by starting the JVM with
     * -Dpointblank.debug.dualwield=true.
     */
    private static final boolean DEBUG_DUAL_WIELD = Boolean.getBoolean("pointblank.debug.dualwield");
    private static final boolean DEBUG_ANIMATION_RESOLUTION =
        Boolean.getBoolean("pointblank.debug.animresolve");

    /**
     * Resolves an animation across the main and fallback files, also trying legacy paths and the
     * base name of dual-wield animations; returns null without further lookup when nothing matches.
     */
    @Inject(method = "getAnimation", at = @At("HEAD"), cancellable = true)
    private void pointblank$silentGetAnimation(
        Identifier animationFile,
        Identifier[] fallbackFiles,
        String animationName,
        org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable<Animation> cir
    ) {
        // The cast through Object is the standard Mixin way to reach the target instance from
        // inside its mixin class.
        BakedAnimationCache self = (BakedAnimationCache) (Object) this;

        // Index -1 stands for the main file, so it is searched before fallbackFiles[0], [1] and so
        // on; the first file that yields a usable animation wins.
        for (int i = -1; i < fallbackFiles.length; i++) {
            Identifier path = i == -1 ? animationFile : fallbackFiles[i];
            BakedAnimations animations = self.cache().get(path);
            if (animations == null) {
                // On a cache miss, the lookup is retried under the identifier with legacy path
                // parts removed, but only when that identifier differs from the original.
                Identifier strippedPath = stripLegacyPath(path);
                if (!strippedPath.equals(path)) {
                    animations = self.cache().get(strippedPath);
                }
            }
            if (animations != null) {
                boolean usedDualFallback = false;
                // The exact name is tried first; for example, fire_dwleft falls back to fire only
                // when fire_dwleft is missing from this same file.
                Animation animation = animations.getAnimation(animationName);
                if (animation == null) {
                    String baseAnimationName = stripDualWieldSuffix(animationName);
                    if (baseAnimationName != null) {
                        animation = animations.getAnimation(baseAnimationName);
                        usedDualFallback = animation != null;
                    }
                }

                if (animation != null) {
                    // A bone-less off-ground animation is skipped, and the search continues with
                    // the next file instead of returning it.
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
                            LOGGER.info("[dual-debug] Animation fallback '{}' -> '{}' from '{}'",
                                animationName,
                                fallbackAnimationName,
                                path);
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
        }

        // Miss keys name only the main file, so one message covers the whole failed search.
        if (DEBUG_ANIMATION_RESOLUTION) {
        String key = "miss|" + animationFile + "|" + animationName;
            if (DEBUGGED_RESOLUTION_KEYS.add(key)) {
                LOGGER.warn("[anim-debug] Missing animation '{}' in '{}' (fallbacks={})",
                    animationName,
                    animationFile,
                    Arrays.toString(fallbackFiles));
            }
        }

        // Logged only for names that carry a dual-wield suffix.
        if (DEBUG_DUAL_WIELD && stripDualWieldSuffix(animationName) != null) {
            String key = "dual-fallback-miss|" + animationFile + "|" + animationName;
            if (DEBUGGED_RESOLUTION_KEYS.add(key)) {
                LOGGER.warn("[dual-debug] Missing dual animation '{}' in '{}' (fallbacks={})",
                    animationName,
                    animationFile,
                    Arrays.toString(fallbackFiles));
            }
        }

        cir.setReturnValue(null);
    }

    /**
     * A dual-wield name is reduced to its base first, so off_ground_dwleft counts as off_ground.
     * The animation is skipped only when that name is in the set and its boneAnimations array is
     * empty.
     */
    private static boolean shouldSkipEmptyFallbackAnimation(String animationName, Animation animation) {
        if (animation == null) {
            return false;
        }

        String strippedAnimationName = stripDualWieldSuffix(animationName);
        String normalizedAnimationName = strippedAnimationName != null ? strippedAnimationName : animationName;

        return EMPTY_FALLBACK_LOCOMOTION_ANIMATIONS.contains(normalizedAnimationName)
            && animation.boneAnimations().length == 0;
    }

    /**
     * Returns the name without its dual-wield suffix, or null when it has neither suffix, so null
     * also means the name is not a dual-wield name; for example, x_dwright becomes x.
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
     * Removes "geckolib/" and "animations/" prefixes and ".json", ".animations" or ".animation" suffixes,
     * then applies GeckoLib's own prefix and suffix stripping.
     */
    private static Identifier stripLegacyPath(Identifier legacyPath) {
        // Worked example: geckolib/animations/gun.animation.json loses geckolib/, then
        // animations/, then .json, and finally .animation, leaving gun before GeckoLib's own
        // stripping; each step runs at most once, in this order.
        String path = legacyPath.getPath();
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
        // The incoming identifier is reused when no legacy part was removed; otherwise it is
        // rebuilt in the same namespace with the shortened path.
        Identifier strippedByLegacy = path.equals(legacyPath.getPath())
            ? legacyPath
            : Identifier.fromNamespaceAndPath(legacyPath.getNamespace(), path);
        return GeckoLibResources.stripPrefixAndSuffix(strippedByLegacy);
    }
}
