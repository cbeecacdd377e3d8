// Stand-in for GeckoLib 5's state of one render pass: the render state, the pose stack, the baked model, and the light, overlay and colour the model is drawn with.
package software.bernie.geckolib.renderer.base;

import com.mojang.blaze3d.vertex.PoseStack;

import software.bernie.geckolib.cache.model.BakedGeoModel;
import software.bernie.geckolib.constant.dataticket.DataTicket;

public record RenderPassInfo<R extends GeoRenderState>(R renderState, PoseStack poseStack, BakedGeoModel model,
        int packedLight, int packedOverlay, int renderColor, boolean willRender) {
    public <D> D getGeckolibData(DataTicket<D> ticket) {
        return renderState.getGeckolibData(ticket);
    }

    /** Runs the task with the model's bones in this pass's animated pose; no animation poses bones here, so it just runs. */
    public void renderPosed(Runnable task) {
        task.run();
    }
}
