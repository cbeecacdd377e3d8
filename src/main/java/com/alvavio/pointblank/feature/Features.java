package com.alvavio.pointblank.feature;

import com.alvavio.pointblank.item.GunItem;
import com.alvavio.pointblank.util.JsonUtil;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Reads features from item definitions and finds the features a gun stack has.
 */
public final class Features {
    /**
     * The path of the gun itself among the owners of features: the gun and the attachments on it.
     */
    public static final String ROOT_PATH = "/";

    private Features() {
    }

    /**
     * A feature and the path of its owner.
     */
    public record EnabledFeature(Feature feature, String ownerPath) {
    }

    /**
     * The stack's features of that type, in definition order. Guns carry no attachments here, so
     * each is owned by the gun itself; empty for a stack that is not a gun.
     */
    public static List<EnabledFeature> getEnabledFeatures(ItemStack itemStack, Class<? extends Feature> featureType) {
        // A fresh list on each call, so callers may change it without touching the gun's feature
        // list.
        List<EnabledFeature> enabledFeatures = new ArrayList<>();
        if (itemStack != null && itemStack.getItem() instanceof GunItem gunItem) {
            for (Feature feature : gunItem.getFeatures()) {
                if (featureType.isInstance(feature)) {
                    enabledFeatures.add(new EnabledFeature(feature, ROOT_PATH));
                }
            }
        }
        return enabledFeatures;
    }

    /**
     * The feature an entry of a definition's "features" list describes; null for a type this
     * version does not know, so a definition written for more features still loads.
     */
    @Nullable
    public static Feature fromJson(JsonObject obj) {
        return switch (JsonUtil.getJsonString(obj, "type")) {
            case "glow" -> new GlowFeature.Builder().withJsonObject(obj).build();
            case "pip" -> new PipFeature.Builder().withJsonObject(obj).build();
            // A reticle reads nothing else from its entry.
            case "reticle" -> new ReticleFeature();
            case "activeMuzzle" -> new ActiveMuzzleFeature.Builder().withJsonObject(obj).build();
            // GunItem.Builder drops these nulls, so unknown entries leave no trace on the gun.
            default -> null;
        };
    }
}
