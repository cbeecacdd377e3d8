package com.alvavio.pointblank.client.render.layer;

import com.alvavio.pointblank.client.render.RenderApprover;
import com.alvavio.pointblank.client.render.RenderPass;
import com.alvavio.pointblank.feature.Feature;

import java.util.Set;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.world.item.ItemDisplayContext;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.renderer.base.GeoRenderState;
import software.bernie.geckolib.renderer.base.GeoRenderer;
import software.bernie.geckolib.renderer.base.RenderPassInfo;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * A layer that draws, in a pass of its own, the parts a feature of the gun asks for.
 */
public abstract class FeaturePassLayer<T extends GeoAnimatable, O, R extends GeoRenderState> extends GeoRenderLayer<T, O, R>
        implements RenderApprover {
    /**
     * No part names: the layer may render every part.
     */
    protected static final Set<String> ALL_PARTS = Set.of();

    protected final Class<? extends Feature> featureType;
    protected final RenderPass renderPass;
    /**
     * Empty (ALL_PARTS) means no restriction. See canRenderPart.
     */
    protected final Set<String> partNames;
    /**
     * True for a layer that draws over parts the gun's own pass draws too.
     */
    protected final boolean isEffectLayer;
    /**
     * Tells apart layers of the same feature type on one gun; null for a feature a gun has once.
     */
    protected final @Nullable Integer effectId;

    /**
     * partNames is stored as passed. Pass ALL_PARTS to allow every part.
     */
    protected FeaturePassLayer(GeoRenderer<T, O, R> renderer, Class<? extends Feature> featureType, RenderPass renderPass,
            Set<String> partNames, boolean isEffectLayer, @Nullable Integer effectId) {
        super(renderer);
        this.featureType = featureType;
        this.renderPass = renderPass;
        this.partNames = partNames;
        this.isEffectLayer = isEffectLayer;
        this.effectId = effectId;
    }

    /**
     * The render type the layer draws with, or RenderTypeProvider.NO_RENDER_TYPE when it picks one
     * per sub-pass.
     */
    public abstract RenderType getRenderType();

    /**
     * Whether this layer draws in the given display context. Subclasses decide; there is no
     * default here.
     */
    public abstract boolean isSupportedItemDisplayContext(ItemDisplayContext context);

    /**
     * The display context the pass's render state was captured in; null when it has none.
     */
    @Nullable
    protected ItemDisplayContext getCapturedDisplayContext(RenderPassInfo<R> renderPassInfo) {
        // Null when the pass carries no ITEM_RENDER_PERSPECTIVE entry.
        return renderPassInfo.getGeckolibData(DataTickets.ITEM_RENDER_PERSPECTIVE);
    }

    @Override
    public boolean canRenderPart(String part) {
        // An empty set accepts every part. Otherwise only exact name matches pass.
        return partNames.isEmpty() || partNames.contains(part);
    }

    @Override
    public Class<? extends Feature> getFeatureType() {
        return featureType;
    }
}
