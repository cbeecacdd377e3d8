// Stand-in for GeckoLib 5's render task run when a pass reaches a bone, with the bone's transform on the pass's pose stack.
package software.bernie.geckolib.renderer.base;

import net.minecraft.client.renderer.SubmitNodeCollector;

import software.bernie.geckolib.cache.model.GeoBone;

@FunctionalInterface
public interface PerBoneRender<R extends GeoRenderState> {
    void submitRenderTask(RenderPassInfo<R> renderPassInfo, GeoBone bone, SubmitNodeCollector renderTasks);
}
