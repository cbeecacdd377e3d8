// Stand-in for GeckoLib 5's renderer of an animatable item: captures a stack's render state (its display context and light), then runs the render pass.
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

    /** The stack being drawn, the context it is drawn in and the light at it. */
    public record RenderData(ItemStack itemStack, ItemDisplayContext renderPerspective, int packedLight) {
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
        renderState.addGeckolibData(DataTickets.PACKED_LIGHT, renderData.packedLight());
    }

    public void submit(GeoRenderState renderState, PoseStack poseStack, SubmitNodeCollector renderTasks, int outlineColor) {
        performRenderPass(renderState, poseStack, renderTasks, null);
    }

    /**
     * Stand-in only: what GeckoLib's special item model does for a stack of an item this renderer
     * draws: captures the stack's render state, then submits its pass.
     */
    @SuppressWarnings("unchecked")
    public void submitItem(ItemStack itemStack, ItemDisplayContext renderPerspective, PoseStack poseStack,
            SubmitNodeCollector renderTasks, int packedLight) {
        GeoRenderState renderState = new GeoRenderState.Impl();
        fillRenderState((T) itemStack.getItem(), new RenderData(itemStack, renderPerspective, packedLight), renderState, 0);
        submit(renderState, poseStack, renderTasks, 0);
    }
}
