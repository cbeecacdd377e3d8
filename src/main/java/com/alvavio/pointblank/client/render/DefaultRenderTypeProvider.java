/*
 * Maps each rendering request to a RenderType, building custom types on first use and caching them
 * in memoized functions keyed by texture identifier or by RenderTypeKey. Each custom type is
 * registered with StencilStateRegistry, MirroredFrontFaceRegistry or both before it is returned,
 * so those entries are tied to that exact instance. Picture-in-picture types replace the key's
 * texture with a fixed identifier, which is registered on first use and resolves to the auxiliary
 * level renderer's colour target, or with the vignette texture. Requests that need no extra state
 * go to vanilla RenderTypes or to PointBlankRenderPipelines.
 */
package com.alvavio.pointblank.client.render;

import com.mojang.blaze3d.textures.GpuTextureView;
import com.alvavio.pointblank.client.ClientSystem;

import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;

import org.lwjgl.opengl.GL11;

public class DefaultRenderTypeProvider implements RenderTypeProvider {

    /**
     * Built during static initialization before the memoized fields further down are assigned, so
     * the constructor must not call any getter here: those fields would still be null.
     */
    private static final DefaultRenderTypeProvider INSTANCE = new DefaultRenderTypeProvider();
    /**
     * Every PIP main type samples this identifier, whatever texture the caller's key named.
     */
    private static final Identifier PIP_AUX_TEXTURE = Identifier.fromNamespaceAndPath("pointblank", "internal/pip_aux");
    private static boolean pipAuxTextureRegistered = false;

    public static DefaultRenderTypeProvider getInstance() {
        return INSTANCE;
    }

    private DefaultRenderTypeProvider() {
        // Initialize pipelines to ensure they are registered
        PointBlankRenderPipelines.init();
    }

    @Override
    public RenderType getDefaultItemRenderType(RenderTypeKey key) {
        // A copy of the vanilla entity cutout no-cull setup tagged with the fixed MAIN_ITEM state;
        // the key's stencil func, op and value play no part.
        if (key.isStencilEnabled()) {
            return ENTITY_CUTOUT_NO_CULL_STENCIL.apply(key.texture());
        }
        // No registry entry is needed, so the plain vanilla type is enough.
        return RenderTypes.entityCutoutNoCull(key.texture());
    }

    @Override
    public RenderType getMirroredItemRenderType(RenderTypeKey key) {
        // Both branches register the type with MirroredFrontFaceRegistry; only this one also
        // carries MAIN_ITEM.
        if (key.isStencilEnabled()) {
            return ENTITY_CUTOUT_NO_CULL_STENCIL_MIRRORED.apply(key.texture());
        }
        return ENTITY_CUTOUT_NO_CULL_MIRRORED.apply(key.texture());
    }

    @Override
    public RenderType getPipRenderType(RenderTypeKey key) {
        // Must run before the type is handed out, since its Sampler0 binding names
        // PIP_AUX_TEXTURE.
        ensurePipAuxTextureRegistered();

        // Always use the auxiliary RenderTarget texture for Sampler0
        RenderTypeKey normalizedKey = new RenderTypeKey(PIP_AUX_TEXTURE, key.isStencilEnabled(),
                key.stencilFunc(), key.stencilOp(), key.stencilValue());
        // Because the texture is replaced, keys that differ only in texture share one cache entry;
        // two keys with the same func, op and value but different textures return the same
        // RenderType.
        return PIP_MAIN.apply(normalizedKey);
    }

    @Override
    public RenderType getPipOverlayRenderType(RenderTypeKey key) {
        // The key is used unchanged, so each distinct texture and stencil combination gets its own
        // cached type.
        return PIP_OVERLAY.apply(key);
    }

    @Override
    public RenderType getPipMaskRenderType(RenderTypeKey key) {
        // The ALWAYS function (see registerStencilFromKey) selects the first mask pass. Every other
        // func gets the second pass.
        if (key.stencilFunc() == GL11.GL_ALWAYS) {
            // Only the key's texture reaches either cache; the stencil state comes from the fixed
            // MASK_PASS constants.
            return SEE_THROUGH_MASK.apply(key.texture());
        }
        return SEE_THROUGH_MASK_FRONT.apply(key.texture());
    }

    @Override
    public RenderType getPipVignetteRenderType(RenderTypeKey key) {
        ensureVignetteTextureRegistered();
        // Always use the vignette texture for Sampler0
        RenderTypeKey vignetteKey = new RenderTypeKey(VignetteTexture.TEXTURE_ID, key.isStencilEnabled(),
                key.stencilFunc(), key.stencilOp(), key.stencilValue());
        // As with the PIP main pass, the fixed vignette texture means the cache effectively varies
        // by stencil settings alone.
        return PIP_VIGNETTE.apply(vignetteKey);
    }

    @Override
    public RenderType getPipShutterOverlayRenderType(RenderTypeKey key) {
        // Nothing is registered for this type, so it carries no stencil state.
        return RenderTypes.entityTranslucent(key.texture());
    }

    @Override
    public RenderType getGlowRenderType(Identifier texture) {
        return PointBlankRenderPipelines.glowEmissive(texture, false);
    }

    @Override
    public RenderType getMuzzleFlashRenderType(Identifier texture) {
        return PointBlankRenderPipelines.muzzleFlash(texture);
    }

    @Override
    public RenderType getReticleRenderType(Identifier texture, boolean isParallaxEnabled) {
        // Uses the same glowEmissive call, with the same false argument, as getGlowRenderType and
        // getGlowBlockEntityRenderType.
        return PointBlankRenderPipelines.glowEmissive(texture, false);
    }

    @Override
    public RenderType getGlowBlockEntityRenderType(Identifier texture) {
        return PointBlankRenderPipelines.glowEmissive(texture, false);
    }

    /** See-through mask, first pass. */
    private static final Function<Identifier, RenderType> SEE_THROUGH_MASK = Util.memoize(
            (Identifier identifier) -> {
                // One cached type per texture; the name does not include the texture.
                var rt = RenderType.create(
                    "pointblank_see_through_mask",
                    RenderSetup.builder(PointBlankRenderPipelines.SEE_THROUGH_MASK)
                        .withTexture("Sampler0", identifier)
                        .useLightmap()
                        .useOverlay()
                        .createRenderSetup()
                );
                StencilStateRegistry.register(rt, StencilState.MASK_PASS_1);
                return rt;
            }
    );

    /** See-through mask, second pass. */
    private static final Function<Identifier, RenderType> SEE_THROUGH_MASK_FRONT = Util.memoize(
            (Identifier identifier) -> {
                // Same setup as the first mask pass; only the registered stencil state differs.
                var rt = RenderType.create(
                    "pointblank_see_through_mask_front",
                    RenderSetup.builder(PointBlankRenderPipelines.SEE_THROUGH_MASK)
                        .withTexture("Sampler0", identifier)
                        .useLightmap()
                        .useOverlay()
                        .createRenderSetup()
                );
                StencilStateRegistry.register(rt, StencilState.MASK_PASS_2);
                return rt;
            }
    );

    /**
     * Entry names come from the stencil fields, e.g. func GL_ALWAYS (519), op GL_REPLACE (7681)
     * and value 1 give pointblank_pip_main_519_7681_1.
     */
    private static final Function<RenderTypeKey, RenderType> PIP_MAIN = Util.memoize(
            (RenderTypeKey key) -> {
                var rt = RenderType.create(
                    "pointblank_pip_main_" + key.stencilFunc() + "_" + key.stencilOp() + "_" + key.stencilValue(),
                    RenderSetup.builder(PointBlankRenderPipelines.PIP_AUX)
                        .withTexture("Sampler0", PIP_AUX_TEXTURE)
                        .createRenderSetup()
                );
                registerStencilFromKey(rt, key);
                return rt;
            }
    );

    private static final Function<RenderTypeKey, RenderType> PIP_OVERLAY = Util.memoize(
            (RenderTypeKey key) -> {
                var rt = RenderType.create(
                    "pointblank_overlay_" + key,
                    RenderSetup.builder(PointBlankRenderPipelines.SEE_THROUGH_OVERLAY)
                        .withTexture("Sampler0", key.texture())
                        .sortOnUpload()
                        .createRenderSetup()
                );
                registerStencilFromKey(rt, key);
                return rt;
            }
    );

    /**
     * Built like PIP_OVERLAY but cached separately, so overlay and vignette types for equal keys
     * stay distinct instances with distinct names.
     */
    private static final Function<RenderTypeKey, RenderType> PIP_VIGNETTE = Util.memoize(
            (RenderTypeKey key) -> {
                var rt = RenderType.create(
                    "pointblank_vignette_" + key,
                    RenderSetup.builder(PointBlankRenderPipelines.SEE_THROUGH_OVERLAY)
                        .withTexture("Sampler0", key.texture())
                        .sortOnUpload()
                        .createRenderSetup()
                );
                registerStencilFromKey(rt, key);
                return rt;
            }
    );

    /** Main item pass with the main-item stencil state. */
    private static final Function<Identifier, RenderType> ENTITY_CUTOUT_NO_CULL_STENCIL = Util.memoize(
            (Identifier identifier) -> {
                var rt = RenderType.create(
                    "pointblank_stencil_main_item",
                    RenderSetup.builder(RenderPipelines.ENTITY_CUTOUT_NO_CULL)
                        .withTexture("Sampler0", identifier)
                        .useLightmap()
                        .useOverlay()
                        .affectsCrumbling()
                        .createRenderSetup()
                );
                StencilStateRegistry.register(rt, StencilState.MAIN_ITEM);
                return rt;
            }
    );

    private static final Function<Identifier, RenderType> ENTITY_CUTOUT_NO_CULL_STENCIL_MIRRORED = Util.memoize(
            (Identifier identifier) -> {
                var rt = RenderType.create(
                    "pointblank_stencil_main_item_mirrored",
                    RenderSetup.builder(RenderPipelines.ENTITY_CUTOUT_NO_CULL)
                        .withTexture("Sampler0", identifier)
                        .useLightmap()
                        .useOverlay()
                        .affectsCrumbling()
                        .createRenderSetup()
                );
                StencilStateRegistry.register(rt, StencilState.MAIN_ITEM);
                // The same instance ends up in both registries.
                MirroredFrontFaceRegistry.register(rt);
                return rt;
            }
    );

    /**
     * Used for stencil-free mirrored calls; this type is never put in StencilStateRegistry.
     */
    private static final Function<Identifier, RenderType> ENTITY_CUTOUT_NO_CULL_MIRRORED = Util.memoize(
            (Identifier identifier) -> {
                var rt = RenderType.create(
                    "pointblank_item_entity_cutout_no_cull_mirrored",
                    RenderSetup.builder(RenderPipelines.ENTITY_CUTOUT_NO_CULL)
                        .withTexture("Sampler0", identifier)
                        .useLightmap()
                        .useOverlay()
                        .affectsCrumbling()
                        .createRenderSetup()
                );
                MirroredFrontFaceRegistry.register(rt);
                return rt;
            }
    );

    /**
     * Keys with stencil disabled register nothing. Example: func ALWAYS with op REPLACE gives clear
     * bit true and write mask 0xFF. Op KEEP gives write mask 0 and clear bit false. Any other op
     * gives mask 0xFF.
     */
    private static void registerStencilFromKey(RenderType rt, RenderTypeKey key) {
        if (!key.isStencilEnabled()) return;
        int writeMask = (key.stencilOp() == GL11.GL_KEEP) ? 0 : 0xFF;
        // An ALWAYS/REPLACE pass clears the stencil buffer before writing
        boolean clearBit = (key.stencilFunc() == GL11.GL_ALWAYS) && (key.stencilOp() == GL11.GL_REPLACE);
        // Only the func, reference value, last op and write mask come from the key; the 0xFF after
        // the value and the two KEEP ops are fixed.
        StencilStateRegistry.register(rt, new StencilState(
            clearBit,
            key.stencilFunc(), key.stencilValue(), 0xFF,
            GL11.GL_KEEP, GL11.GL_KEEP, key.stencilOp(), writeMask));
    }

    private static void ensurePipAuxTextureRegistered() {
        if (pipAuxTextureRegistered) return;

        Minecraft minecraft = Minecraft.getInstance();
        // Makes PIP_AUX_TEXTURE resolve to PipAuxTexture in the texture manager.
        minecraft.getTextureManager().register(
                PIP_AUX_TEXTURE,
                new PipAuxTexture());
        // Set only after register returns, so a registration that throws is tried again on the
        // next call.
        pipAuxTextureRegistered = true;
    }

    private static void ensureVignetteTextureRegistered() {
        VignetteTexture.ensureRegistered();
    }

    /**
     * Holds no texture of its own; each getTextureView call looks up the auxiliary render target's
     * current colour view, so a recreated target is picked up without registering again.
     */
    private static final class PipAuxTexture extends AbstractTexture {
        @Override
        public GpuTextureView getTextureView() {
            GpuTextureView view = ClientSystem.getInstance().getAuxLevelRenderer().getRenderTarget().getColorTextureView();
            // Throws instead of returning null when the target has no colour view.
            if (view == null) {
                throw new IllegalStateException("PIP auxiliary render target texture view is unavailable");
            }
            return view;
        }
    }

}
