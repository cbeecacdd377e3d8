/*
 * Chooses the render type for each kind of item, picture-in-picture, mask, vignette and glow draw
 * from a RenderTypeKey or texture, building render types through keyed functions and attaching
 * stencil and mirrored front-face settings to them in side registries. Stencil-enabled keys select
 * variants that register a StencilState for the created render type, either a fixed preset or one
 * derived from the key's function, operation and value. Picture-in-picture and vignette calls
 * replace the caller's texture with their own identifier, registering that texture with the
 * texture manager before first use. The picture-in-picture texture takes its view from the
 * auxiliary level renderer's render target each time it is asked.
 */
package com.alvavio.pointblank.client.render;

import com.mojang.blaze3d.textures.GpuTextureView;
import com.alvavio.pointblank.client.ClientSystem;

import java.util.function.Function;

import net.minecraft.class_1044;
import net.minecraft.class_10799;
import net.minecraft.class_12247;
import net.minecraft.class_12249;
import net.minecraft.class_156;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import org.lwjgl.opengl.GL11;

public class DefaultRenderTypeProvider implements RenderTypeProvider {

    /**
     * Created during class initialization before the static Function fields further down, so the
     * constructor must not read them; they are still null at that point.
     */
    private static final DefaultRenderTypeProvider INSTANCE = new DefaultRenderTypeProvider();

    private static final class_2960 PIP_AUX_TEXTURE = class_2960.method_60655("pointblank", "internal/pip_aux");

    private static boolean pipAuxTextureRegistered = false;

    public static DefaultRenderTypeProvider getInstance() {
        return INSTANCE;
    }

    private DefaultRenderTypeProvider() {
        // Runs once, when the class first initializes INSTANCE, so the pipeline setup happens
        // before any render type is requested.
        PointBlankRenderPipelines.init();
    }

    @Override
    public class_1921 getDefaultItemRenderType(RenderTypeKey key) {
        // Stencil items get their own type registered with StencilState.MAIN_ITEM; otherwise the
        // stock type from class_12249 is returned unchanged.
        if (key.isStencilEnabled()) {
            return ENTITY_CUTOUT_NO_CULL_STENCIL.apply(key.texture());
        }
        return class_12249.method_75994(key.texture());
    }

    @Override
    public class_1921 getMirroredItemRenderType(RenderTypeKey key) {
        // Both branches register the result with MirroredFrontFaceRegistry; only the stencil
        // branch also adds MAIN_ITEM stencil state.
        if (key.isStencilEnabled()) {
            return ENTITY_CUTOUT_NO_CULL_STENCIL_MIRRORED.apply(key.texture());
        }
        return ENTITY_CUTOUT_NO_CULL_MIRRORED.apply(key.texture());
    }

    @Override
    public class_1921 getPipRenderType(RenderTypeKey key) {
        // The texture must be in the texture manager before PIP_MAIN binds PIP_AUX_TEXTURE as
        // Sampler0.
        ensurePipAuxTextureRegistered();
        // The caller's texture is dropped and only the stencil fields are kept, so keys differing
        // only by texture lead to the same PIP_MAIN entry.
        RenderTypeKey normalizedKey = new RenderTypeKey(
                PIP_AUX_TEXTURE,
                key.isStencilEnabled(),
                key.stencilFunc(),
                key.stencilOp(),
                key.stencilValue()
        );
        return PIP_MAIN.apply(normalizedKey);
    }

    @Override
    public class_1921 getPipOverlayRenderType(RenderTypeKey key) {
        return PIP_OVERLAY.apply(key);
    }

    @Override
    public class_1921 getPipMaskRenderType(RenderTypeKey key) {
        // GL_ALWAYS picks the type registered with MASK_PASS_1; any other function picks the one
        // registered with MASK_PASS_2.
        if (key.stencilFunc() == GL11.GL_ALWAYS) {
            return SEE_THROUGH_MASK.apply(key.texture());
        }
        return SEE_THROUGH_MASK_FRONT.apply(key.texture());
    }

    @Override
    public class_1921 getPipVignetteRenderType(RenderTypeKey key) {
        ensureVignetteTextureRegistered();
        // As in getPipRenderType, the caller's texture is replaced, here by
        // VignetteTexture.TEXTURE_ID, while the stencil settings pass through.
        RenderTypeKey vignetteKey = new RenderTypeKey(
                VignetteTexture.TEXTURE_ID,
                key.isStencilEnabled(),
                key.stencilFunc(),
                key.stencilOp(),
                key.stencilValue()
        );
        return PIP_VIGNETTE.apply(vignetteKey);
    }

    @Override
    public class_1921 getPipShutterOverlayRenderType(RenderTypeKey key) {
        return class_12249.method_76000(key.texture());
    }

    @Override
    public class_1921 getGlowRenderType(class_2960 texture) {
        return PointBlankRenderPipelines.glowEmissive(texture, false);
    }

    @Override
    public class_1921 getMuzzleFlashRenderType(class_2960 texture) {
        return PointBlankRenderPipelines.muzzleFlash(texture);
    }

    @Override
    public class_1921 getReticleRenderType(class_2960 texture, boolean isParallaxEnabled) {
        // Returns the same glow type as getGlowRenderType; isParallaxEnabled does not change the
        // result.
        return PointBlankRenderPipelines.glowEmissive(texture, false);
    }

    @Override
    public class_1921 getGlowBlockEntityRenderType(class_2960 texture) {
        return PointBlankRenderPipelines.glowEmissive(texture, false);
    }

    private static final Function<class_2960, class_1921> SEE_THROUGH_MASK =
        class_156.method_34866(identifier -> {
            class_1921 rt = class_1921.method_75940(
                "pointblank_see_through_mask",
                class_12247.method_75927(PointBlankRenderPipelines.SEE_THROUGH_MASK)
                    .method_75934("Sampler0", identifier)
                    .method_75928()
                    .method_75935()
                    .method_75938()
            );
            // The stencil state is keyed by this render type object, so the registry entry applies
            // only to the type built here.
            StencilStateRegistry.register(rt, StencilState.MASK_PASS_1);
            return rt;
        });

    private static final Function<class_2960, class_1921> SEE_THROUGH_MASK_FRONT =
        class_156.method_34866(identifier -> {
            class_1921 rt = class_1921.method_75940(
                "pointblank_see_through_mask_front",
                class_12247.method_75927(PointBlankRenderPipelines.SEE_THROUGH_MASK)
                    .method_75934("Sampler0", identifier)
                    .method_75928()
                    .method_75935()
                    .method_75938()
            );
            StencilStateRegistry.register(rt, StencilState.MASK_PASS_2);
            return rt;
        });

    private static final Function<RenderTypeKey, class_1921> PIP_MAIN =
        class_156.method_34866(key -> {
            // The name encodes function, operation and value but not the texture, since every key
            // reaching here carries PIP_AUX_TEXTURE.
            class_1921 rt = class_1921.method_75940(
                "pointblank_pip_main" + "_" + key.stencilFunc() + "_" + key.stencilOp() + "_" + key.stencilValue(),
                class_12247.method_75927(PointBlankRenderPipelines.PIP_AUX)
                    .method_75934("Sampler0", PIP_AUX_TEXTURE)
                    .method_75938()
            );
            registerStencilFromKey(rt, key);
            return rt;
        });

    private static final Function<RenderTypeKey, class_1921> PIP_OVERLAY =
        class_156.method_34866(key -> {
            // The whole key, texture included, is appended to the name, giving distinct names for
            // distinct keys as far as the key's string form differs.
            class_1921 rt = class_1921.method_75940(
                "pointblank_overlay_" + key,
                class_12247.method_75927(PointBlankRenderPipelines.SEE_THROUGH_OVERLAY)
                    .method_75934("Sampler0", key.texture())
                    .method_75937()
                    .method_75938()
            );
            registerStencilFromKey(rt, key);
            return rt;
        });

    private static final Function<RenderTypeKey, class_1921> PIP_VIGNETTE =
        class_156.method_34866(key -> {
            class_1921 rt = class_1921.method_75940(
                "pointblank_vignette_" + key,
                class_12247.method_75927(PointBlankRenderPipelines.SEE_THROUGH_OVERLAY)
                    .method_75934("Sampler0", key.texture())
                    .method_75937()
                    .method_75938()
            );
            registerStencilFromKey(rt, key);
            return rt;
        });

    /**
     * Derives a StencilState from the key: read mask 0xFF, stencil-fail and depth-fail kept, the
     * key's operation used on pass. Example: GL_ALWAYS with GL_REPLACE and value 1 gives writeMask
     * 0xFF and clearBefore true; GL_EQUAL with GL_KEEP gives writeMask 0x00 and clearBefore false.
     */
    private static void registerStencilFromKey(class_1921 renderType, RenderTypeKey key) {
        // Keys without stencil leave the render type with no registry entry at all.
        if (!key.isStencilEnabled()) return;
        // A GL_KEEP pass never changes the buffer, so writes are masked off entirely.
        int writeMask = key.stencilOp() == GL11.GL_KEEP ? 0x00 : 0xFF;
        // Only a pass that writes the reference everywhere clears first, so each such pass starts
        // from an empty stencil buffer.
        boolean clearBefore = key.stencilFunc() == GL11.GL_ALWAYS && key.stencilOp() == GL11.GL_REPLACE;
        StencilStateRegistry.register(renderType, new StencilState(
            clearBefore,
            key.stencilFunc(), key.stencilValue(), 0xFF,
            GL11.GL_KEEP, GL11.GL_KEEP, key.stencilOp(),
            writeMask
        ));
    }

    private static final Function<class_2960, class_1921> ENTITY_CUTOUT_NO_CULL_STENCIL =
        class_156.method_34866(identifier -> {
            class_1921 rt = class_1921.method_75940(
                "pointblank_stencil_main_item",
                class_12247.method_75927(class_10799.field_56904)
                    .method_75934("Sampler0", identifier)
                    .method_75928()
                    .method_75935()
                    .method_75936()
                    .method_75938()
            );
            StencilStateRegistry.register(rt, StencilState.MAIN_ITEM);
            return rt;
        });

    /**
     * Same pipeline and settings as the non-mirrored stencil type, plus a mirrored front-face
     * registration.
     */
    private static final Function<class_2960, class_1921> ENTITY_CUTOUT_NO_CULL_STENCIL_MIRRORED =
        class_156.method_34866(identifier -> {
            class_1921 rt = class_1921.method_75940(
                "pointblank_stencil_main_item_mirrored",
                class_12247.method_75927(class_10799.field_56904)
                    .method_75934("Sampler0", identifier)
                    .method_75928()
                    .method_75935()
                    .method_75936()
                    .method_75938()
            );
            StencilStateRegistry.register(rt, StencilState.MAIN_ITEM);
            MirroredFrontFaceRegistry.register(rt);
            return rt;
        });

    private static final Function<class_2960, class_1921> ENTITY_CUTOUT_NO_CULL_MIRRORED =
        class_156.method_34866(identifier -> {
            class_1921 rt = class_1921.method_75940(
                "pointblank_item_entity_cutout_no_cull_mirrored",
                class_12247.method_75927(class_10799.field_56904)
                    .method_75934("Sampler0", identifier)
                    .method_75928()
                    .method_75935()
                    .method_75936()
                    .method_75938()
            );
            MirroredFrontFaceRegistry.register(rt);
            return rt;
        });

    /**
     * The flag is set only after method_4616 returns, so if registration throws, the next call
     * tries again.
     */
    private static void ensurePipAuxTextureRegistered() {
        if (pipAuxTextureRegistered) {
            return;
        }
        // Reads the client instance at call time, so this must run after that instance exists.
        class_310 minecraft = class_310.method_1551();
        minecraft.method_1531().method_4616(PIP_AUX_TEXTURE, new PipAuxTexture());
        pipAuxTextureRegistered = true;
    }

    private static void ensureVignetteTextureRegistered() {
        VignetteTexture.ensureRegistered();
    }

    /**
     * Supplies the auxiliary render target's current texture view rather than owning pixels, so
     * the bound texture follows whatever that target holds when it is sampled.
     */
    private static final class PipAuxTexture extends class_1044 {
        @Override
        public GpuTextureView method_71659() {
            GpuTextureView view = ClientSystem.getInstance()
                .getAuxLevelRenderer()
                .getRenderTarget()
                .method_71639();
            // A missing view fails loudly instead of handing a null view to the renderer.
            if (view == null) {
                throw new IllegalStateException("PIP auxiliary render target texture view is unavailable");
            }
            return view;
        }
    }
}
