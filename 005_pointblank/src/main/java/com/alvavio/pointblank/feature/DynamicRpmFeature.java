/*
 * Ramps a weapon's fire rate from a starting RPM up to a cap over a run of uninterrupted shots.
 * The Builder reads condition, startRpm and shotsToMax from JSON and clamps them. The built
 * feature keeps only the start and the length of the ramp, and callers pass in the cap and the
 * current shot count through getRpm. getEnabled returns the first DynamicRpmFeature that Features
 * reports as enabled on a stack, or null.
 */
package com.alvavio.pointblank.feature;

import com.google.gson.JsonObject;
import com.alvavio.pointblank.util.Conditions;
import com.alvavio.pointblank.util.JsonUtil;

import java.util.function.Predicate;

import net.minecraft.class_1799;

import org.jetbrains.annotations.Nullable;

public final class DynamicRpmFeature extends ConditionalFeature {

    private static final int DEFAULT_START_RPM = 0;
    private static final int DEFAULT_SHOTS_TO_MAX = 1;

    private final int startRpm;
    private final int shotsToMax;

    public static final class Builder implements FeatureBuilder<Builder, DynamicRpmFeature> {

        private Predicate<ConditionContext> condition = ctx -> true;
        private int startRpm = DEFAULT_START_RPM;
        private int shotsToMax = DEFAULT_SHOTS_TO_MAX;

        public Builder withCondition(Predicate<ConditionContext> condition) {
            this.condition = condition;
            return this;
        }

        public Builder withStartRpm(int startRpm) {
            // Negative values become 0, which calculateRpm treats as no ramp.
            this.startRpm = Math.max(0, startRpm);
            return this;
        }

        public Builder withShotsToMax(int shotsToMax) {
            // Kept at 1 or more; a value of 1 means the cap applies from the first shot.
            this.shotsToMax = Math.max(1, shotsToMax);
            return this;
        }

        @Override
        public Builder withJsonObject(JsonObject obj) {
            if (obj.has("condition")) {
                withCondition(Conditions.fromJson(obj.get("condition")));
            }
            withStartRpm(JsonUtil.getJsonInt(obj, "startRpm", DEFAULT_START_RPM));
            withShotsToMax(JsonUtil.getJsonInt(obj, "shotsToMax", DEFAULT_SHOTS_TO_MAX));
            return this;
        }

        @Override
        public DynamicRpmFeature build(FeatureProvider featureProvider) {
            return new DynamicRpmFeature(featureProvider, condition, startRpm, shotsToMax);
        }
    }

    private DynamicRpmFeature(FeatureProvider owner, Predicate<ConditionContext> predicate,
            int startRpm, int shotsToMax) {
        super(owner, predicate);
        this.startRpm = startRpm;
        this.shotsToMax = shotsToMax;
    }

    public int getStartRpm() {
        return startRpm;
    }

    public int getShotsToMax() {
        return shotsToMax;
    }

    public int getRpm(int capRpm, int uninterruptedShots) {
        return calculateRpm(startRpm, capRpm, shotsToMax, uninterruptedShots);
    }

    public static int calculateRpm(int startRpm, int capRpm, int shotsToMax, int uninterruptedShots) {
        // A non-positive cap or start, a start at or above the cap, or a one-shot ramp turns
        // ramping off and returns the cap unchanged.
        if (capRpm <= 0 || startRpm <= 0 || startRpm >= capRpm || shotsToMax <= 1) {
            return capRpm;
        }

        // The first shot counts as zero completed steps, so it fires at startRpm; counts of 0 or
        // below are treated the same way.
        int completedRampSteps = Math.max(0, uninterruptedShots - 1);
        int totalRampSteps = shotsToMax - 1;
        if (completedRampSteps >= totalRampSteps) {
            return capRpm;
        }

        // Linear interpolation, e.g. start 300, cap 600, shotsToMax 4: the third shot has 2 of 3
        // steps done, giving round(300 + 300 * 2/3) = 500.
        double progress = (double)completedRampSteps / (double)totalRampSteps;
        int rpm = (int)Math.round(startRpm + (capRpm - startRpm) * progress);
        // Clamped so that rounding cannot push the result outside the range from start to cap.
        return Math.max(startRpm, Math.min(capRpm, rpm));
    }

    @Nullable
    public static DynamicRpmFeature getEnabled(class_1799 itemStack) {
        for (Features.EnabledFeature enabledFeature : Features.getEnabledFeatures(itemStack, DynamicRpmFeature.class)) {
            if (enabledFeature.feature() instanceof DynamicRpmFeature dynamicRpmFeature) {
                return dynamicRpmFeature;
            }
        }
        return null;
    }
}
