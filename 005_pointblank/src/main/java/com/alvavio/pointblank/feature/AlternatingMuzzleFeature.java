/*
 * Picks which of two muzzle-flash bones a shot uses from the parity of its shot sequence, and
 * decides for each body node whether it is drawn; the feature object itself carries only the
 * condition it passes to ConditionalFeature. The Builder reads an optional "condition" object from
 * JSON. isEnabledFor finds the feature on the stack's item when that item is a FeatureProvider,
 * then checks the feature's own condition against the stack.
 */
package com.alvavio.pointblank.feature;

import com.google.gson.JsonObject;
import com.alvavio.pointblank.util.Conditions;

import java.util.function.Predicate;

import net.minecraft.class_1799;

public final class AlternatingMuzzleFeature extends ConditionalFeature {

    public static final String PRIMARY_MUZZLE_FLASH_BONE = "muzzleflash";
    public static final String ALTERNATE_MUZZLE_FLASH_BONE = "muzzleflashalt";

    public static final class Builder implements FeatureBuilder<Builder, AlternatingMuzzleFeature> {

        /**
         * Defaults to always true, so a definition without "condition" leaves the feature enabled
         * wherever it is attached.
         */
        private Predicate<ConditionContext> condition = ctx -> true;

        public Builder withCondition(Predicate<ConditionContext> condition) {
            this.condition = condition;
            return this;
        }

        @Override
        public Builder withJsonObject(JsonObject obj) {
            if (obj.has("condition")) {
                withCondition(Conditions.fromJson(obj.getAsJsonObject("condition")));
            }
            return this;
        }

        @Override
        public AlternatingMuzzleFeature build(FeatureProvider featureProvider) {
            return new AlternatingMuzzleFeature(featureProvider, condition);
        }
    }

    private AlternatingMuzzleFeature(FeatureProvider owner, Predicate<ConditionContext> predicate) {
        super(owner, predicate);
    }

    /**
     * Even sequences use the primary bone and odd ones the alternate, so shots 0, 1, 2 give
     * muzzleflash, muzzleflashalt, muzzleflash; the bit mask keeps negative values in the same
     * cycle, for example -1 gives the alternate bone.
     */
    public static String getMuzzleFlashBone(long shotSequence) {
        return (shotSequence & 1L) == 0L ? PRIMARY_MUZZLE_FLASH_BONE : ALTERNATE_MUZZLE_FLASH_BONE;
    }

    /**
     * With no active bone, every node except the alternate bone passes, so the primary flash shows
     * by default; otherwise only the node whose name equals the active bone passes.
     */
    public static boolean shouldRenderMuzzleFlashBone(String activeMuzzleFlashBone, String bodyNodeName) {
        if (activeMuzzleFlashBone == null) {
            return !ALTERNATE_MUZZLE_FLASH_BONE.equals(bodyNodeName);
        }

        return activeMuzzleFlashBone.equals(bodyNodeName);
    }

    /**
     * Returns false for a null stack, for an item that is not a FeatureProvider, and for an item
     * that has no such feature.
     */
    public static boolean isEnabledFor(class_1799 itemStack) {
        if (itemStack == null
                || !(itemStack.method_7909() instanceof FeatureProvider featureProvider)) {
            return false;
        }

        AlternatingMuzzleFeature feature = featureProvider.getFeature(AlternatingMuzzleFeature.class);
        return feature != null && feature.isEnabled(itemStack);
    }
}
