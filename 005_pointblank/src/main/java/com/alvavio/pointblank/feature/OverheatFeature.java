/*
 * Holds heat settings for a weapon that can overheat: a maximum, the heat added per shot, the
 * cooling rate per second, a delay before cooling starts, and a heat UI name. The Builder clamps
 * every number to zero or above and fills the values from JSON, where missing keys give 0, a 500
 * ms delay and "default". A feature counts as configured only when both maximum heat and heat per
 * shot are positive. The static lookups return the first enabled overheat feature that is
 * configured and pass over the others.
 */
package com.alvavio.pointblank.feature;

import com.google.gson.JsonObject;
import com.alvavio.pointblank.util.Conditions;
import com.alvavio.pointblank.util.JsonUtil;

import java.util.function.Predicate;

import net.minecraft.class_1799;

import org.jetbrains.annotations.Nullable;

public final class OverheatFeature extends ConditionalFeature {

    /**
     * Used both as the Builder default and, cast to int, as the JSON fallback for "cooldownDelay".
     */
    public static final long DEFAULT_COOLDOWN_DELAY_MILLIS = 500L;

    private final double maxHeat;
    private final double heatPerShot;
    private final double cooldownPerSecond;
    private final long cooldownDelayMillis;
    private final String heatUi;

    public static class Builder implements FeatureBuilder<Builder, OverheatFeature> {

        private Predicate<ConditionContext> condition = ctx -> true;
        /**
         * maxHeat, heatPerShot and cooldownPerSecond start at 0, so a builder with none of them
         * set yields a feature that isConfigured rejects.
         */
        private double maxHeat;
        private double heatPerShot;
        private double cooldownPerSecond;
        private long cooldownDelayMillis = DEFAULT_COOLDOWN_DELAY_MILLIS;
        private String heatUi = "default";

        public Builder withCondition(Predicate<ConditionContext> condition) {
            this.condition = condition;
            return this;
        }

        public Builder withMaxHeat(double maxHeat) {
            this.maxHeat = Math.max(0d, maxHeat);
            return this;
        }

        public Builder withHeatPerShot(double heatPerShot) {
            this.heatPerShot = Math.max(0d, heatPerShot);
            return this;
        }

        public Builder withCooldownPerSecond(double cooldownPerSecond) {
            this.cooldownPerSecond = Math.max(0d, cooldownPerSecond);
            return this;
        }

        public Builder withCooldownDelayMillis(long cooldownDelayMillis) {
            this.cooldownDelayMillis = Math.max(0L, cooldownDelayMillis);
            return this;
        }

        public Builder withHeatUi(String heatUi) {
            this.heatUi = heatUi;
            return this;
        }

        @Override
        public Builder withJsonObject(JsonObject obj) {
            if (obj.has("condition")) {
                withCondition(Conditions.fromJson(obj.get("condition")));
            }
            withMaxHeat(JsonUtil.getJsonDouble(obj, "maxHeat", 0d));
            withHeatPerShot(JsonUtil.getJsonDouble(obj, "heatPerShot", 0d));
            withCooldownPerSecond(JsonUtil.getJsonDouble(obj, "cooldownPerSecond", 0d));
            // The JSON key is "cooldownDelay", read as an int and widened to a long millisecond
            // value; the setter turns negative values into 0.
            withCooldownDelayMillis(JsonUtil.getJsonInt(obj, "cooldownDelay", (int)DEFAULT_COOLDOWN_DELAY_MILLIS));
            withHeatUi(JsonUtil.getJsonString(obj, "heatUi", "default"));
            return this;
        }

        @Override
        public OverheatFeature build(FeatureProvider featureProvider) {
            return new OverheatFeature(featureProvider, condition, maxHeat, heatPerShot, cooldownPerSecond,
                    cooldownDelayMillis, heatUi);
        }
    }

    private OverheatFeature(FeatureProvider owner, Predicate<ConditionContext> predicate, double maxHeat,
            double heatPerShot, double cooldownPerSecond, long cooldownDelayMillis, String heatUi) {
        super(owner, predicate);
        this.maxHeat = maxHeat;
        this.heatPerShot = heatPerShot;
        this.cooldownPerSecond = cooldownPerSecond;
        this.cooldownDelayMillis = cooldownDelayMillis;
        this.heatUi = heatUi;
    }

    public double getMaxHeat() {
        return maxHeat;
    }

    public double getHeatPerShot() {
        return heatPerShot;
    }

    public double getCooldownPerSecond() {
        return cooldownPerSecond;
    }

    public long getCooldownDelayMillis() {
        return cooldownDelayMillis;
    }

    public String getHeatUi() {
        return heatUi;
    }

    /**
     * cooldownPerSecond plays no part here, so a feature with a zero cooling rate still counts as
     * configured.
     */
    public boolean isConfigured() {
        return maxHeat > 0d && heatPerShot > 0d;
    }

    @Nullable
    public static Features.EnabledFeature getEnabled(class_1799 itemStack) {
        for (Features.EnabledFeature enabledFeature : Features.getEnabledFeatures(itemStack, OverheatFeature.class)) {
            if (enabledFeature.feature() instanceof OverheatFeature overheatFeature && overheatFeature.isConfigured()) {
                return enabledFeature;
            }
        }
        return null;
    }

    @Nullable
    public static OverheatFeature get(class_1799 itemStack) {
        // The cast holds because getEnabled only returns entries whose feature passed the
        // instanceof check.
        Features.EnabledFeature enabledFeature = getEnabled(itemStack);
        return enabledFeature != null ? (OverheatFeature)enabledFeature.feature() : null;
    }
}
