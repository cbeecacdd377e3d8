package com.alvavio.pointblank.compat.iris;

import com.alvavio.pointblank.client.render.AuxBufferSwitchHook;
import com.alvavio.pointblank.client.render.BufferSourceProvider;
import com.alvavio.pointblank.client.render.PointBlankRenderPipelines;
import com.alvavio.pointblank.client.render.RenderTypeKey;
import com.alvavio.pointblank.client.render.RenderTypeProvider;
import com.alvavio.pointblank.event.RenderLevelEvent;
import com.alvavio.pointblank.event.TickEvent;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.Set;

import net.irisshaders.iris.Iris;
import net.irisshaders.iris.shadows.ShadowRenderingState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

/**
 * What the mod asks about Iris while Iris is loaded. Registered on the event bus at client setup,
 * it keeps the aux buffer on the Iris pipeline in use, frame by frame.
 */
final class IrisLoadedCompat extends IrisCompat {

    /**
     * The Iris colour target the aux buffer takes: the last of Iris's sixteen, the one a pack is
     * least likely to use.
     */
    private static final int AUX_INDEX = 15;

    /**
     * A single provider per compat instance, so every caller routes through the same one.
     */
    private final RenderTypeProvider renderTypeProvider = new AuxRenderTypeProvider();

    /**
     * The pipeline the aux buffer is installed on; null while none is.
     */
    private IrisAuxShaderProvider installedOn;

    /**
     * Private, so create() is the only way to build one.
     */
    private IrisLoadedCompat() {
    }

    static IrisCompat create() {
        return new IrisLoadedCompat();
    }

    @Override
    public boolean isShaderPackEnabled() {
        // True only while Iris has a shader pack loaded, not merely because Iris is installed.
        return Iris.getCurrentPack().isPresent();
    }

    @Override
    public boolean isRenderingShadow() {
        return ShadowRenderingState.areShadowsCurrentlyBeingRendered();
    }

    @Override
    public BufferSourceProvider getBufferSourceProvider() {
        return IrisBufferSourceProvider.getInstance();
    }

    @Override
    public RenderTypeProvider getRenderTypeProvider() {
        return renderTypeProvider;
    }

    /**
     * At the start of a frame, on the render thread: installs the aux buffer on a new pipeline (or
     * uninstalls it when there is none) and clears it.
     */
    public void onRenderTick(TickEvent.RenderTickEvent event) {
        // The END phase does nothing.
        if (event.getPhase() == TickEvent.Phase.START) {
            // Read by FinalPassRendererMixin when Iris builds a pipeline on this thread.
            IrisAuxIndexHolder.value.set(AUX_INDEX);
            // A pipeline that is not an IrisAuxShaderProvider counts as none, as does no pipeline
            // at all.
            IrisAuxShaderProvider provider = Iris.getPipelineManager().getPipelineNullable()
                    instanceof IrisAuxShaderProvider p ? p : null;
            // This is a reference comparison. Install or uninstall runs only when the pipeline
            // object changes, not every frame.
            if (provider != installedOn) {
                installedOn = provider;
                if (provider != null) {
                    IrisAuxBufferState.install(AUX_INDEX, provider.getPointblankRenderTargets());
                } else {
                    IrisAuxBufferState.uninstall();
                    IrisAuxCompositor.destroy();
                }
            }
            // Runs every frame after any install, so a freshly installed buffer is cleared as
            // well.
            IrisAuxBufferState.resetFrame();
        }
    }

    /**
     * Once the level and the hands are drawn, before the GUI: composites the buffer onto the main
     * target unless the pack's final pass blended it in, so the guns overwrite the scene but not
     * the HUD or an open screen.
     */
    public void onRenderLevelPost(RenderLevelEvent.Post event) {
        if (IrisAuxBufferState.isAvailable() && !IrisAuxIndexHolder.patchedFinalPass) {
            IrisAuxCompositor.composite(IrisAuxBufferState.getAuxTextureId());
        }
    }

    /**
     * The Iris provider, which also routes the render types drawn with the programs GlDeviceMixin
     * swaps in to the aux buffer.
     */
    private static final class AuxRenderTypeProvider extends IrisRenderTypeProvider {
        /**
         * Only render types on these pipelines are registered for the aux buffer. All others pass
         * through untouched.
         */
        private static final Set<RenderPipeline> AUX_PIPELINES = Set.of(PointBlankRenderPipelines.PIP_AUX,
                PointBlankRenderPipelines.SEE_THROUGH_OVERLAY, PointBlankRenderPipelines.FIRST_PERSON_RETICLE_COMPAT,
                PointBlankRenderPipelines.FIRST_PERSON_MUZZLE_FLASH_COMPAT);

        @Override
        public RenderType getPipRenderType(RenderTypeKey key) {
            return routed(super.getPipRenderType(key));
        }

        @Override
        public RenderType getPipOverlayRenderType(RenderTypeKey key) {
            return routed(super.getPipOverlayRenderType(key));
        }

        @Override
        public RenderType getPipVignetteRenderType(RenderTypeKey key) {
            return routed(super.getPipVignetteRenderType(key));
        }

        @Override
        public RenderType getMuzzleFlashRenderType(Identifier texture, boolean isFirstPerson) {
            return routed(super.getMuzzleFlashRenderType(texture, isFirstPerson));
        }

        @Override
        public RenderType getReticleRenderType(Identifier texture, boolean isParallaxEnabled) {
            return routed(super.getReticleRenderType(texture, isParallaxEnabled));
        }

        /**
         * The same render type is returned either way. Registration is the only effect, and it
         * repeats on every lookup.
         */
        private static RenderType routed(RenderType renderType) {
            if (AUX_PIPELINES.contains(renderType.pipeline())) {
                AuxBufferSwitchHook.register(renderType);
            }
            return renderType;
        }
    }
}
