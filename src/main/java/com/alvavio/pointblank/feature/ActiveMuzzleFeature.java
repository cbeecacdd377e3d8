package com.alvavio.pointblank.feature;

import com.alvavio.pointblank.util.JsonUtil;
import com.google.gson.JsonObject;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Names the muzzle bones that shots and their effects leave from, for a gun whose model has more
 * muzzles than it fires from.
 */
public final class ActiveMuzzleFeature implements Feature {
    private final Set<String> boneNames;

    private ActiveMuzzleFeature(Set<String> boneNames) {
        this.boneNames = boneNames;
    }

    /**
     * Whether the muzzle bone, in the model of the current stack (the gun or an attachment on it),
     * is active: with no active-muzzle feature on the gun every muzzle is, else only those an
     * active-muzzle feature names. No condition limits a feature here, so the display context does
     * not matter.
     */
    public static boolean isActiveMuzzle(ItemStack rootStack, ItemStack currentStack, ItemDisplayContext displayContext, String boneName) {
        List<Features.EnabledFeature> enabledFeatures = Features.getEnabledFeatures(rootStack, ActiveMuzzleFeature.class);
        // An empty list means the gun names no active muzzles, so every bone counts. The lookup
        // uses rootStack alone and never reads currentStack.
        return enabledFeatures.isEmpty() || enabledFeatures.stream()
                .anyMatch(enabledFeature -> ((ActiveMuzzleFeature) enabledFeature.feature()).boneNames.contains(boneName));
    }

    public static final class Builder {
        /**
         * Drops duplicate names and keeps the order in which names were first added.
         */
        private final Set<String> boneNames = new LinkedHashSet<>();

        public Builder withBoneName(String boneName) {
            boneNames.add(boneName);
            return this;
        }

        /**
         * Reads "bones", a list of bone names.
         */
        public Builder withJsonObject(JsonObject obj) {
            JsonUtil.getJsonStrings(obj, "bones").forEach(this::withBoneName);
            return this;
        }

        public ActiveMuzzleFeature build() {
            // The built set is unmodifiable and apart from the builder, so later builder calls
            // leave it unchanged. A null name throws NullPointerException here.
            return new ActiveMuzzleFeature(Set.copyOf(boneNames));
        }
    }
}
