// Stand-in for Minecraft's vanilla render types, one per texture.
package net.minecraft.client.renderer.rendertype;

import java.util.function.Function;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;

/**
 * Only the entity cutout-no-cull and entity translucent types exist here; Minecraft's class has
 * many more.
 */
public final class RenderTypes {
    private static final Function<Identifier, RenderType> ENTITY_CUTOUT_NO_CULL = Util.memoize(texture ->
            RenderType.create("entity_cutout_no_cull", RenderSetup.builder(RenderPipelines.ENTITY_CUTOUT_NO_CULL)
                    .withTexture("Sampler0", texture)
                    .useLightmap()
                    .useOverlay()
                    .affectsCrumbling()
                    .createRenderSetup()));
    private static final Function<Identifier, RenderType> ENTITY_TRANSLUCENT = Util.memoize(texture ->
            RenderType.create("entity_translucent", RenderSetup.builder(RenderPipelines.ENTITY_TRANSLUCENT)
                    .withTexture("Sampler0", texture)
                    .useLightmap()
                    .useOverlay()
                    .affectsCrumbling()
                    .sortOnUpload()
                    .createRenderSetup()));

    private RenderTypes() {
    }

    public static RenderType entityCutoutNoCull(Identifier texture) {
        return ENTITY_CUTOUT_NO_CULL.apply(texture);
    }

    public static RenderType entityTranslucent(Identifier texture) {
        return ENTITY_TRANSLUCENT.apply(texture);
    }
}
