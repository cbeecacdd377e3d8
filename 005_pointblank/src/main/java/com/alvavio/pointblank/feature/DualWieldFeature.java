/*
 * Marks a gun as usable in both hands, subject to an optional condition that the Builder reads
 * from JSON. isEnabledForStack decides for one stack and takes one of two lookup paths, depending
 * on whether MiscUtil.getTag returns a tag for that stack.
 */
package com.alvavio.pointblank.feature;

import com.google.gson.JsonObject;
import com.alvavio.pointblank.util.Conditions;
import com.alvavio.pointblank.util.MiscUtil;

import java.util.function.Predicate;

import net.minecraft.class_1799;

public final class DualWieldFeature extends ConditionalFeature {

    public static final class Builder implements FeatureBuilder<Builder, DualWieldFeature> {

        private Predicate<ConditionContext> condition = ctx -> true;

        public Builder withCondition(Predicate<ConditionContext> condition) {
            this.condition = condition;
            return this;
        }

        @Override
        public Builder withJsonObject(JsonObject obj) {
            if (obj.has("condition")) {
                withCondition(Conditions.fromJson(obj.get("condition")));
            }
            return this;
        }

        @Override
        public DualWieldFeature build(FeatureProvider featureProvider) {
            return new DualWieldFeature(featureProvider, condition);
        }
    }

    private DualWieldFeature(FeatureProvider owner, Predicate<ConditionContext> predicate) {
        super(owner, predicate);
    }

    /**
     * Null stacks, stacks for which method_7960 is true and items that are not FeatureProviders
     * are rejected before any lookup.
     */
    public static boolean isEnabledForStack(class_1799 itemStack) {
        if (itemStack == null || itemStack.method_7960() || !(itemStack.method_7909() instanceof FeatureProvider featureProvider)) {
            return false;
        }

        // With a tag, Features.getFirstEnabledFeature decides; without one, only the feature
        // declared on the item is checked against its condition.
        if (MiscUtil.getTag(itemStack) != null) {
            return Features.getFirstEnabledFeature(itemStack, DualWieldFeature.class) != null;
        }

        DualWieldFeature feature = featureProvider.getFeature(DualWieldFeature.class);
        return feature != null && feature.isEnabled(itemStack);
    }
}
