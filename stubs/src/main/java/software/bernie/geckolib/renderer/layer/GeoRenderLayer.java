// Stand-in for GeckoLib 5's render layer: adds data to the render state, and takes part in each render pass of its renderer.
package software.bernie.geckolib.renderer.layer;

import java.util.function.BiConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;

import org.jspecify.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.model.GeoBone;
import software.bernie.geckolib.renderer.base.GeoRenderState;
import software.bernie.geckolib.renderer.base.GeoRenderer;
import software.bernie.geckolib.renderer.base.PerBoneRender;
import software.bernie.geckolib.renderer.base.RenderPassInfo;

public abstract class GeoRenderLayer<T extends GeoAnimatable, O, R extends GeoRenderState> {
    protected final GeoRenderer<T, O, R> renderer;

    public GeoRenderLayer(GeoRenderer<T, O, R> renderer) {
        this.renderer = renderer;
    }

    public GeoRenderer<T, O, R> getRenderer() {
        return renderer;
    }

    /** While the render state is captured, after the renderer's own data. */
    public void addRenderData(T animatable, @Nullable O relatedObject, R renderState, float partialTick) {
    }

    /** At the start of a pass, before the model is submitted. */
    public void preRender(RenderPassInfo<R> renderPassInfo, SubmitNodeCollector renderTasks) {
    }

    /** Names the bones to run a task at, and the task, once the model is submitted. */
    public void addPerBoneRender(RenderPassInfo<R> renderPassInfo, BiConsumer<GeoBone, PerBoneRender<R>> consumer) {
    }

    /** At the end of a pass. */
    public void submitRenderTask(RenderPassInfo<R> renderPassInfo, SubmitNodeCollector renderTasks) {
    }
}
