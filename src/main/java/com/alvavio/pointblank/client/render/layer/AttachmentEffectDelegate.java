/*
 * Callback that renders an extra effect for one attachment, given the pass info, that attachment's
 * render data and the collector that render tasks are submitted to.
 */
package com.alvavio.pointblank.client.render.layer;

import software.bernie.geckolib.renderer.base.GeoRenderState;
import software.bernie.geckolib.renderer.base.RenderPassInfo;

import net.minecraft.client.renderer.SubmitNodeCollector;

@FunctionalInterface
public interface AttachmentEffectDelegate<R extends GeoRenderState> {
    void renderAttachmentEffect(RenderPassInfo<R> renderPassInfo,
                                AttachmentLayer.AttachmentRenderData renderData,
                                SubmitNodeCollector renderTasks);
}
