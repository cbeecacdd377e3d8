package com.alvavio.pointblank.client.controller;

import software.bernie.geckolib.loading.math.MathParser;
import software.bernie.geckolib.loading.math.value.Variable;

/**
 * The Molang query keys a blending gun controller sets in its state for the GeckoLib hooks to read;
 * a positive value turns the hook on.
 */
public final class BlendingAnimationController {
    /**
     * Looked up once when the class loads and shared by every caller.
     */
    private static final Variable LEGACY_TRANSITION_TARGET_SAMPLING =
        MathParser.getVariableFor("query.pointblank_legacy_transition_target_sampling");
    private static final Variable DUAL_WIELD_ARM_SUPPRESSION =
        MathParser.getVariableFor("query.pointblank_dual_wield_arm_suppression");

    /**
     * Holds constants only; no instances.
     */
    private BlendingAnimationController() {
    }

    /**
     * Set while a transition eases toward the target animation sampled without transition.
     */
    public static Variable getLegacyTransitionTargetSamplingQuery() {
        return LEGACY_TRANSITION_TARGET_SAMPLING;
    }

    /**
     * Set while the walking animation of a dual-wielding player must leave the arm bones alone.
     */
    public static Variable getDualWieldArmSuppressionQuery() {
        return DUAL_WIELD_ARM_SUPPRESSION;
    }
}
