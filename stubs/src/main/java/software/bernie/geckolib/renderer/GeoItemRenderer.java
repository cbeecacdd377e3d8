// Stand-in for GeckoLib 5's renderer of an animatable item: captures a stack's render state (its display context), then runs the render pass.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.base.GeoRenderState;
import software.bernie.geckolib.renderer.base.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class GeoItemRenderer<T extends Item & GeoAnimatable> implements GeoRenderer<T, GeoItemRenderer.RenderData, GeoRenderState> {
    private final GeoModel<T> model;
    private final List<GeoRenderLayer<T, RenderData, GeoRenderState>> renderLayers = new ArrayList<>();

    public GeoItemRenderer(GeoModel<T> model) {
        this.model = model;
    }

    /** The stack being drawn and the context it is drawn in. */
    public record RenderData(ItemStack itemStack, ItemDisplayContext renderPerspective) {
    }

    @Override
    public GeoModel<T> getGeoModel() {
        return model;
    }

    @Override
    public List<GeoRenderLayer<T, RenderData, GeoRenderState>> getRenderLayers() {
        return renderLayers;
    }

    public GeoItemRenderer<T> withRenderLayer(GeoRenderLayer<T, RenderData, GeoRenderState> renderLayer) {
        renderLayers.add(renderLayer);
        return this;
    }

    @Override
    public void captureDefaultRenderState(T animatable, RenderData renderData, GeoRenderState renderState, float partialTick) {
        renderState.addGeckolibData(DataTickets.ITEM_RENDER_PERSPECTIVE, renderData.renderPerspective());
    }

    public void submit(GeoRenderState renderState, PoseStack poseStack, SubmitNodeCollector renderTasks, int outlineColor) {
        performRenderPass(renderState, poseStack, renderTasks, null);
    }

    /**
     * Stand-in only: what GeckoLib's special item model does for a stack of an item this renderer
     * draws: captures the stack's render state, with the light at it, then submits its pass.
     */
    @SuppressWarnings("unchecked")
    public void submitItem(ItemStack itemStack, ItemDisplayContext renderPerspective, PoseStack poseStack,
            SubmitNodeCollector renderTasks, int packedLight) {
        GeoRenderState renderState = new GeoRenderState.Impl();
        renderState.addGeckolibData(DataTickets.PACKED_LIGHT, packedLight);
        fillRenderState((T) itemStack.getItem(), new RenderData(itemStack, renderPerspective), renderState, 0);
        submit(renderState, poseStack, renderTasks, 0);
    }
}
