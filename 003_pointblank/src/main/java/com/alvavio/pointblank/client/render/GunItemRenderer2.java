/*
 * Renders gun items through GeckoLib with a DefaultedItemGeoModel built from the given model id,
 * and prints diagnostics to standard output. During state capture it stores the item stack in the
 * render state under PointBlankDataTickets.ITEMSTACK, where later code such as
 * DeferredRenderHelper's logging reads it back. The other overrides delegate to GeckoLib after or
 * before printing, and the render type comes from class_12249.method_75994 for the texture.
 */
package com.alvavio.pointblank.client.render;

import com.alvavio.pointblank.item.GunItem;

import net.minecraft.class_11659;
import net.minecraft.class_12249;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_811;

import org.jspecify.annotations.Nullable;

import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.model.DefaultedItemGeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;
import software.bernie.geckolib.renderer.base.GeoRenderState;
import software.bernie.geckolib.renderer.base.RenderPassInfo;

/**
 * GeckoLib item renderer for guns, with debug output.
 */
public class GunItemRenderer2 extends GeoItemRenderer<GunItem> {

    /**
     * Static, so it is shared by every instance: only the first getRenderType call across all gun
     * renderers prints.
     */
    private static boolean debugLogged = false;

    public GunItemRenderer2(class_2960 modelId) {
        super(new DefaultedItemGeoModel(modelId));
    }

    /**
     * Render type for the given texture; the first call is logged.
     */
    @Nullable
    public net.minecraft.class_1921 getRenderType(GeoRenderState renderState, class_2960 texture) {
        if (!debugLogged) {
            System.out.println("[GunItemRenderer2] getRenderType called with texture: " + texture);
            debugLogged = true;
        }
        return class_12249.method_75994(texture);
    }

    /**
     * Capture the ItemStack from RenderData into GeoRenderState.
     */
    @Override
    public void captureDefaultRenderState(GunItem animatable, GeoItemRenderer.RenderData renderData,
                                          GeoRenderState renderState, float partialTick) {
        super.captureDefaultRenderState(animatable, renderData, renderState, partialTick);

        // When the data or its stack is null, nothing is added, and readers of ITEMSTACK must
        // handle a missing value.
        if (renderData != null && renderData.itemStack() != null) {
            renderState.addGeckolibData(com.alvavio.pointblank.constant.PointBlankDataTickets.ITEMSTACK, renderData.itemStack());
        }
    }

    /**
     * Hook: before the render pass begins; logs the item render perspective.
     */
    @Override
    public void preRenderPass(RenderPassInfo<GeoRenderState> renderPassInfo, class_11659 renderTasks) {
        super.preRenderPass(renderPassInfo, renderTasks);

        class_811 perspective = renderPassInfo.renderState().getGeckolibData(DataTickets.ITEM_RENDER_PERSPECTIVE);
        // This prints on every render pass that carries a perspective, not once.
        if (perspective != null) {
            System.out.println("[GunItemRenderer2] preRenderPass - perspective: " + perspective);
        }
    }

    /**
     * Adds no behaviour beyond GeckoLib's default pose adjustment.
     */
    @Override
    public void adjustRenderPose(RenderPassInfo<GeoRenderState> renderPassInfo) {
        super.adjustRenderPose(renderPassInfo);
    }

    /**
     * Logs each submit call, then delegates to GeckoLib.
     */
    @Override
    public void submit(GeoRenderState renderState, class_4587 poseStack, class_11659 renderTasks, int outlineColor) {
        // This prints once per submit call, so the output grows with every rendered frame.
        System.out.println("[GunItemRenderer2] submit called");
        super.submit(renderState, poseStack, renderTasks, outlineColor);
    }
}
