/*
 * Decides whether a part may render: passes other than MAIN_ITEM and ATTACHMENTS always pass,
 * otherwise the implementer's part filter must accept it and its feature type, if any, must be
 * enabled on the root stack for the target's owner path.
 */
package com.alvavio.pointblank.client.render;

import com.alvavio.pointblank.feature.Feature;
import com.alvavio.pointblank.feature.Features;

import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public interface RenderApprover {
    boolean canRenderPart(String part);

    Class<? extends Feature> getFeatureType();

    default boolean approveRendering(RenderPass pass, String part, ItemStack rootTargetItemStack,
                                  ItemStack targetItemStack, String targetOwnerPath, ItemDisplayContext transformType) 
    {
        if(pass != RenderPass.MAIN_ITEM && pass != RenderPass.ATTACHMENTS) {
            return true;
        }

        if(!canRenderPart(part)) {
            return false;
        }

        Class<? extends Feature> approvedFeatureType = getFeatureType();

        // A null feature type leaves the part filter as the only check.
        if(approvedFeatureType == null) {
            return true;
        }

        // Approved only if the feature is enabled for the owner at this path
        boolean approved = false;
        for(Features.EnabledFeature enabledFeature : Features.getEnabledFeatures(rootTargetItemStack, approvedFeatureType)) {
            // Paths must match exactly, so no enabled features means refusal.
            if(enabledFeature.ownerPath().equals(targetOwnerPath)) {
                approved = true;
                break;
            }
        }

        return approved;
    }
}
