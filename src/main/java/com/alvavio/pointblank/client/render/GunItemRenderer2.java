/*
 * Renders GunItem through GeckoLib with a defaulted model built from the given identifier. The
 * capture hook stores the item stack in the render state under the ITEMSTACK data ticket, where
 * later steps such as DeferredRenderHelper's hand-swap logging read it. getRenderType returns the
 * vanilla entity cutout no-cull type for every texture. The other overrides call the parent first
 * or last and print tracing lines to standard output.
 */
package com.alvavio.pointblank.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.alvavio.pointblank.item.GunItem;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemDisplayContext;

import org.jspecify.annotations.Nullable;

import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.model.DefaultedItemGeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;
import software.bernie.geckolib.renderer.base.GeoRenderState;
import software.bernie.geckolib.renderer.base.RenderPassInfo;

/**
 * Test renderer for the gun item, separate from GunItemRenderer.
 */
public class GunItemRenderer2 extends GeoItemRenderer<GunItem> {

    /**
     * Static, so the texture message prints only once for all instances.
     */
    private static boolean debugLogged = false;

    public GunItemRenderer2(Identifier modelId) {
        super(new DefaultedItemGeoModel(modelId));
    }

    /**
     * Uses the vanilla entity cutout render type.
     */
    public @Nullable RenderType getRenderType(GeoRenderState renderState, Identifier texture) {
        if (!debugLogged) {
            System.out.println("[GunItemRenderer2] getRenderType called with texture: " + texture);
            debugLogged = true;
        }
        return RenderTypes.entityCutoutNoCull(texture);
    }

    @Override
    public void captureDefaultRenderState(GunItem animatable, RenderData renderData, GeoRenderState renderState, float partialTick) {
        super.captureDefaultRenderState(animatable, renderData, renderState, partialTick);
        // Preserve the ItemStack in the render state for downstream renderers/layers
        if (renderData != null && renderData.itemStack() != null) {
            renderState.addGeckolibData(com.alvavio.pointblank.constant.PointBlankDataTickets.ITEMSTACK, renderData.itemStack());
        }
    }

    @Override
    public void preRenderPass(RenderPassInfo<GeoRenderState> renderPassInfo, SubmitNodeCollector renderTasks) {
        super.preRenderPass(renderPassInfo, renderTasks);

        // Debug logging to verify renderer is being used
        ItemDisplayContext perspective = renderPassInfo.renderState().getGeckolibData(DataTickets.ITEM_RENDER_PERSPECTIVE);
        // Unlike the texture message, this prints on every pass that has a perspective.
        if (perspective != null) {
            System.out.println("[GunItemRenderer2] preRenderPass - perspective: " + perspective);
        }
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<GeoRenderState> renderPassInfo) {
        // Adds nothing beyond the parent behaviour.
        super.adjustRenderPose(renderPassInfo);
    }

    @Override
    public void submit(GeoRenderState renderState, PoseStack poseStack, SubmitNodeCollector renderTasks, int outlineColor) {
        // Prints on every submit, then delegates unchanged.
        System.out.println("[GunItemRenderer2] submit called");
        super.submit(renderState, poseStack, renderTasks, outlineColor);
    }
}
