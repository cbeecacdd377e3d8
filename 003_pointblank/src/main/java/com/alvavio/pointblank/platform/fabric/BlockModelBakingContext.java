package com.alvavio.pointblank.platform.fabric;

import net.minecraft.class_4730;
import net.minecraft.class_793;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Nullable;

public class BlockModelBakingContext {
    public final class_793 owner;

    @Nullable
    private ContextualBlockModelBaker customGeometry;

    /**
     * Always true for every model.
     */
    private final boolean gui3d = true;

    @ApiStatus.Internal
    public BlockModelBakingContext(class_793 owner) {
        this.owner = owner;
    }

    @Nullable
    public ContextualBlockModelBaker getCustomGeometry() {
        return customGeometry;
    }

    public void setCustomGeometry(@Nullable ContextualBlockModelBaker geometry) {
        this.customGeometry = geometry;
    }

    // Materials are not resolved; always returns null
    public class_4730 getMaterial(String textureSlot) {
        return null;
    }

    public boolean isGui3d() {
        return gui3d;
    }

    /**
     * False when the owner's value is null.
     */
    public boolean useBlockLight() {
        return owner.comp_3740() != null && owner.comp_3740().method_24299();

    }

    /**
     * Contains this model the ambient occlusion (AO) value as defined in vanilla json?
     * @return a boolean indicating if all quads does apply ambient occlusion
     */
    public boolean useAmbientOcclusion() {
        // A missing value counts as no ambient occlusion.
        Boolean ao = owner.comp_3741();
        return ao != null && ao;
    }
}
