package com.alvavio.pointblank.feature;

import com.alvavio.pointblank.attachment.AttachmentCategory;
import com.alvavio.pointblank.attachment.Attachments;
import com.alvavio.pointblank.client.ClientSystem;
import com.alvavio.pointblank.util.JsonUtil;
import com.google.gson.JsonObject;
import com.mojang.datafixers.util.Pair;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * A scope that shows a picture-in-picture view: the mask texture that shapes the view, the overlay
 * drawn over it, and whether the overlay shifts with the eye (parallax).
 */
public final class PipFeature implements Feature {
    private final @Nullable Identifier maskTexture;
    private final @Nullable Identifier overlayTexture;
    private final boolean parallaxEnabled;

    private PipFeature(@Nullable Identifier maskTexture, @Nullable Identifier overlayTexture, boolean parallaxEnabled) {
        this.maskTexture = maskTexture;
        this.overlayTexture = overlayTexture;
        this.parallaxEnabled = parallaxEnabled;
    }

    @Nullable
    public Identifier getMaskTexture() {
        return maskTexture;
    }

    @Nullable
    public Identifier getOverlayTexture() {
        return overlayTexture;
    }

    public boolean isParallaxEnabled() {
        return parallaxEnabled;
    }

    /**
     * True while scopes cannot show the picture-in-picture view, so it is drawn through the
     * stencil fallback instead.
     */
    public boolean isFallbackRequired() {
        return !ClientSystem.isPipEnabled();
    }

    /**
     * The feature of the scope the stack has selected: the one whose owner is at the selected
     * scope's path; null when that scope has none.
     */
    @Nullable
    public static PipFeature getSelected(ItemStack itemStack) {
        // Without a selected scope, no picture-in-picture feature applies.
        Pair<String, ItemStack> selectedScope = Attachments.getSelectedAttachment(itemStack, AttachmentCategory.SCOPE);
        if (selectedScope == null) {
            return null;
        }
        // Picks the first match in definition order when several features share the path.
        for (Features.EnabledFeature enabledFeature : Features.getEnabledFeatures(itemStack, PipFeature.class)) {
            // Matches on owner path alone, so a feature owned by the gun (ROOT_PATH) counts only
            // when the selected scope's path is ROOT_PATH too.
            if (enabledFeature.ownerPath().equals(selectedScope.getFirst())) {
                return (PipFeature) enabledFeature.feature();
            }
        }
        return null;
    }

    public static final class Builder {
        private @Nullable Identifier maskTexture;
        private @Nullable Identifier overlayTexture;
        /**
         * False unless set.
         */
        private boolean parallaxEnabled;

        public Builder withMaskTexture(Identifier maskTexture) {
            this.maskTexture = maskTexture;
            return this;
        }

        public Builder withOverlayTexture(Identifier overlayTexture) {
            this.overlayTexture = overlayTexture;
            return this;
        }

        public Builder withParallaxEnabled(boolean parallaxEnabled) {
            this.parallaxEnabled = parallaxEnabled;
            return this;
        }

        /**
         * Reads "maskTexture", "overlayTexture" and "parallax" (false when missing).
         */
        public Builder withJsonObject(JsonObject obj) {
            // Both textures are optional. A missing one stays null.
            String mask = JsonUtil.getJsonString(obj, "maskTexture", null);
            if (mask != null) {
                withMaskTexture(Identifier.parse(mask));
            }
            String overlay = JsonUtil.getJsonString(obj, "overlayTexture", null);
            if (overlay != null) {
                withOverlayTexture(Identifier.parse(overlay));
            }
            return withParallaxEnabled(JsonUtil.getJsonBoolean(obj, "parallax", false));
        }

        public PipFeature build() {
            return new PipFeature(maskTexture, overlayTexture, parallaxEnabled);
        }
    }
}
