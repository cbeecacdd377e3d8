package com.alvavio.pointblank.platform.fabric;

import net.minecraft.client.renderer.block.model.BlockModel;
import net.minecraft.client.resources.model.Material;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Nullable;

public class BlockModelBakingContext {
    public final BlockModel owner;

    @Nullable
    private ContextualBlockModelBaker customGeometry;

    /**
     * Always true for every model.
     */
    private final boolean gui3d = true;

    @ApiStatus.Internal
    public BlockModelBakingContext(BlockModel owner) {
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
    public Material getMaterial(String textureSlot) {
        return null;
    }

    public boolean isGui3d() {
        return gui3d;
    }

    /**
     * False when the owner's value is null.
     */
    public boolean useBlockLight() {
        return owner.guiLight() != null && owner.guiLight().lightLikeBlock();

    }

    /**
     * Contains this model the ambient occlusion (AO) value as defined in vanilla json?
     * @return a boolean indicating if all quads does apply ambient occlusion
     */
    public boolean useAmbientOcclusion() {
        // A missing value counts as no ambient occlusion.
        Boolean ao = owner.ambientOcclusion();
        return ao != null && ao;
    }
}
