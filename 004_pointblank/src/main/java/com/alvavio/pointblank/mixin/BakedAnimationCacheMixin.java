/*
 * Takes over GeckoLib's BakedAnimationCache.getAnimation; the hook always sets a return value, so
 * the original lookup never runs. Files are searched in order, the primary file first and then
 * each fallback. Each file is looked up under its own path and, if absent, under that path with
 * legacy prefixes and suffixes stripped. Within a file, the exact animation name is tried before
 * the name without its dual-wield suffix. The first usable animation is returned, or null if none
 * is found, and optional debug logging switched on by JVM system properties logs each distinct
 * event once.
 */
package com.alvavio.pointblank.mixin;

import com.geckolib.cache.BakedAnimationCache;
import com.geckolib.cache.GeckoLibResources;
import com.geckolib.cache.animation.Animation;
import com.geckolib.cache.animation.BakedAnimations;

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

@Mixin(value = BakedAnimationCache.class, remap = false)
public class BakedAnimationCacheMixin {

    private static final Logger LOGGER = LogManager.getLogger("pointblank");
    /**
     * Keys of debug messages already logged; add returns true only for a new key, so each message
     * is written once per run.
     */
    private static final Set<String> DEBUGGED_RESOLUTION_KEYS = ConcurrentHashMap.newKeySet();
    /**
     * Locomotion animation names whose entries are passed over when they animate no bones, so a
     * later fallback file can supply them.
     */
    private static final Set<String> EMPTY_FALLBACK_LOCOMOTION_ANIMATIONS = Set.of(
        "animation.model.off_ground",
        "animation.model.off_ground_sprinting"
    );
    private static final String DUAL_WIELD_LEFT_SUFFIX = "_dwleft";
    private static final String DUAL_WIELD_RIGHT_SUFFIX = "_dwright";
    /**
     * Both flags are read once when the class loads, for example from
     * -Dpointblank.debug.dualwield=true; changing the property later has no effect.
     */
    private static final boolean DEBUG_DUAL_WIELD =
        Boolean.getBoolean("pointblank.debug.dualwield");
    private static final boolean DEBUG_ANIMATION_RESOLUTION =
        Boolean.getBoolean("pointblank.debug.animresolve");

    @Inject(method = "getAnimation", at = @At("HEAD"), cancellable = true)
    private void pointblank$silentGetAnimation(
        Identifier animationFile,
        Identifier[] fallbackFiles,
        String animationName,
        CallbackInfoReturnable<Animation> cir) {
        // Mixin code runs with this typed as the mixin class, so the cast is needed to reach the
        // target's cache().
        BakedAnimationCache self = (BakedAnimationCache) (Object) this;

        // Index -1 stands for the primary file and 0 onward for the fallbacks in order; with an
        // empty fallback array only the primary file is searched.
        for (int i = -1; i < fallbackFiles.length; i++) {
            Identifier path = (i == -1) ? animationFile : fallbackFiles[i];
            BakedAnimations animations = self.cache().get(path);
            if (animations == null) {
                // Retry with the legacy prefixes and suffixes stripped from the path.
                Identifier strippedPath = stripLegacyPath(path);
                if (!strippedPath.equals(path)) {
                    animations = self.cache().get(strippedPath);
                }
            }
            if (animations != null) {
                // Set only when the exact name was missing and the name without its suffix was
                // found; it is used for the dual-wield debug message.
                boolean usedDualFallback = false;
                Animation animation = animations.getAnimation(animationName);
                if (animation == null) {
                    // For example, reload_dwleft falls back to reload; a name without a suffix
                    // gives null and is not retried.
                    String baseAnimationName = stripDualWieldSuffix(animationName);
                    if (baseAnimationName != null) {
                        animation = animations.getAnimation(baseAnimationName);
                        usedDualFallback = animation != null;
                    }
                }
                if (animation != null) {
                    // An empty off_ground animation is skipped by moving on to the next file, so a
                    // non-empty one in a later file wins.
                    if (shouldSkipEmptyFallbackAnimation(animationName, animation)) {
                        if (DEBUG_ANIMATION_RESOLUTION) {
                            String key = "skip-empty|" + path + "|" + animationName;
                            if (DEBUGGED_RESOLUTION_KEYS.add(key)) {
                                LOGGER.info(
                                    "[anim-debug] Skipping empty fallback animation '{}' from '{}'",
                                    animationName,
                                    path);
                            }
                        }
                        continue;
                    }
                    if (DEBUG_DUAL_WIELD && usedDualFallback) {
                        String fallbackAnimationName = stripDualWieldSuffix(animationName);
                        String key = "dual-fallback-hit|" + path + "|" + animationName;
                        if (DEBUGGED_RESOLUTION_KEYS.add(key)) {
                            LOGGER.info(
                                "[dual-debug] Animation fallback '{}' -> '{}' from '{}'",
                                animationName,
                                fallbackAnimationName,
                                path);
                        }
                    }
                    if (DEBUG_ANIMATION_RESOLUTION) {
                        String key = "hit|" + path + "|" + animationName;
                        if (DEBUGGED_RESOLUTION_KEYS.add(key)) {
                            LOGGER.info(
                                "[anim-debug] Resolved animation '{}' from '{}'",
                                animationName,
                                path);
                        }
                    }
                    // The first usable animation in search order is returned, and later files are
                    // not checked.
                    cir.setReturnValue(animation);
                    return;
                }
            }
        }

        // Reached only after every file failed; each miss is logged once per primary file and
        // name.
        if (DEBUG_ANIMATION_RESOLUTION) {
            String key = "miss|" + animationFile + "|" + animationName;
            if (DEBUGGED_RESOLUTION_KEYS.add(key)) {
                LOGGER.warn(
                    "[anim-debug] Missing animation '{}' in '{}' (fallbacks={})",
                    animationName,
                    animationFile,
                    Arrays.toString(fallbackFiles));
            }
        }

        if (DEBUG_DUAL_WIELD && stripDualWieldSuffix(animationName) != null) {
            String key = "dual-fallback-miss|" + animationFile + "|" + animationName;
            if (DEBUGGED_RESOLUTION_KEYS.add(key)) {
                LOGGER.warn(
                    "[dual-debug] Missing dual animation '{}' in '{}' (fallbacks={})",
                    animationName,
                    animationFile,
                    Arrays.toString(fallbackFiles));
            }
        }

        // Setting null still cancels the original method, so a miss here is final.
        cir.setReturnValue(null);
    }

    /**
     * A name is normalized before the set check: animation.model.off_ground_dwright becomes
     * animation.model.off_ground, and it is skipped only if it has zero bone animations.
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
     * Removes _dwleft or _dwright, checked in that order, so fire_dwright gives fire; it returns
     * null rather than the input when neither suffix ends the name, and callers read null as a
     * name that is not dual-wield.
     */
    private static String stripDualWieldSuffix(String animationName) {
        if (animationName == null) {
            return null;
        }
        if (animationName.endsWith(DUAL_WIELD_LEFT_SUFFIX)) {
            return animationName.substring(
                0,
                animationName.length() - DUAL_WIELD_LEFT_SUFFIX.length());
        }
        if (animationName.endsWith(DUAL_WIELD_RIGHT_SUFFIX)) {
            return animationName.substring(
                0,
                animationName.length() - DUAL_WIELD_RIGHT_SUFFIX.length());
        }
        return null;
    }

    /**
     * Removes the legacy "geckolib/" and "animations/" prefixes and the ".json", ".animations"
     * and ".animation" suffixes, then applies {@link GeckoLibResources#stripPrefixAndSuffix(Identifier)}.
     */
    private static Identifier stripLegacyPath(Identifier legacyPath) {
        String path = legacyPath.getPath();
        if (path.startsWith("geckolib/")) {
            path = path.substring("geckolib/".length());
        }
        if (path.startsWith("animations/")) {
            path = path.substring("animations/".length());
        }
        if (path.endsWith(".json")) {
            path = path.substring(0, path.length() - ".json".length());
        }
        if (path.endsWith(".animations")) {
            path = path.substring(0, path.length() - ".animations".length());
        }
        if (path.endsWith(".animation")) {
            path = path.substring(0, path.length() - ".animation".length());
        }
        // When nothing changed, the original identifier is reused instead of building a new one.
        Identifier strippedByLegacy = path.equals(legacyPath.getPath())
            ? legacyPath
            : Identifier.fromNamespaceAndPath(legacyPath.getNamespace(), path);
        Identifier strippedByGeckoLib = GeckoLibResources.stripPrefixAndSuffix(strippedByLegacy);
        return strippedByGeckoLib;
    }
}
