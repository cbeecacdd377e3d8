/*
 * Declares the client-side render pipelines under the pointblank namespace and turns them into
 * per-texture class_1921 values. Each pipeline is a static final RenderPipeline, built once when
 * the class initializes and passed through class_10799.method_67887. A caller hands a texture id
 * to a public accessor, which applies a private Function field. That field's lambda binds the
 * texture to Sampler0 on a class_12247 builder for one pipeline and names the result.
 * getSpriteRenderType and getEffectRenderType choose among the accessors from a blend mode, a
 * depth flag and a glow flag, and the glow and reticle factories also register their results with
 * StencilStateRegistry.
 */
package com.alvavio.pointblank.client.render;

import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.alvavio.pointblank.client.effect.Effect;

import java.util.function.Function;

import net.minecraft.class_10799;
import net.minecraft.class_12247;
import net.minecraft.class_1921;
import net.minecraft.class_290;
import net.minecraft.class_2960;

/**
 * Holds only static state and is final, so it cannot be subclassed. Every pipeline and factory
 * field is filled in during class initialization in declaration order, and that initialization
 * completes before any accessor body runs.
 */
public final class PointBlankRenderPipelines {
    /**
     * Lookup key for the glow factory. As a record it gets equals and hashCode over both
     * components, so two keys are equal only when the texture ids are equal and the flags match.
     * The builder in GLOW_EMISSIVE_RENDER_TYPES reads only texture, so shaderPackEnabled serves
     * only to tell keys apart: (tex, true) and (tex, false) are distinct keys for the same
     * texture.
     */
    private record ShaderAwareTextureKey(class_2960 texture, boolean shaderPackEnabled) {
    }

    /**
     * Private so the class cannot be instantiated; all access goes through static members.
     */
    private PointBlankRenderPipelines() {}

    /**
     * Mask pass starting from class_10799.field_56854. Colour and depth writes are both off, so
     * drawing with it leaves both of those buffers unchanged, and only the LEQUAL depth test and
     * the ALPHA_CUTOUT define of 0.1 decide which fragments pass. It samples Sampler1, whereas the
     * factories below bind Sampler0.
     */
    public static final RenderPipeline SEE_THROUGH_MASK = class_10799.method_67887(
        RenderPipeline.builder(class_10799.field_56854)
            .withLocation(class_2960.method_60655("pointblank", "pipeline/see_through_mask"))
            .withShaderDefine("ALPHA_CUTOUT", 0.1F)
            .withSampler("Sampler1")
            .withCull(false)
            .withColorWrite(false)
            .withDepthWrite(false)
            .withDepthTestFunction(DepthTestFunction.LEQUAL_DEPTH_TEST)
            .build()
    );

    /**
     * Position/texture/color pipeline with translucent blending and a low alpha cutout.
     */
    public static final RenderPipeline SEE_THROUGH_OVERLAY = class_10799.method_67887(
        RenderPipeline.builder(class_10799.field_60125)
            .withLocation(class_2960.method_60655("pointblank", "pipeline/see_through_overlay"))
            .withVertexShader("core/position_tex_color")
            .withFragmentShader("core/position_tex_color")
            .withShaderDefine("ALPHA_CUTOUT", 0.01F)
            .withSampler("Sampler0")
            .withBlend(BlendFunction.TRANSLUCENT)
            .withCull(false)
            .withDepthWrite(false)
            .withDepthTestFunction(DepthTestFunction.LEQUAL_DEPTH_TEST)
            .withVertexFormat(class_290.field_1575, VertexFormat.class_5596.field_27382)
            .build()
    );

    /**
     * Cutout pipeline with per-face lighting and backface culling disabled.
     */
    public static final RenderPipeline ENTITY_CUTOUT_NO_CULL_STENCIL = class_10799.method_67887(
        RenderPipeline.builder(class_10799.field_56854)
            .withLocation(class_2960.method_60655("pointblank", "pipeline/entity_cutout_stencil"))
            .withShaderDefine("ALPHA_CUTOUT", 0.1F)
            .withShaderDefine("PER_FACE_LIGHTING")
            .withSampler("Sampler1")
            .withCull(false)
            .build()
    );

    /**
     * Additive-blended emissive entity pipeline.
     */
    public static final RenderPipeline ADDITIVE_EYES = class_10799.method_67887(
        RenderPipeline.builder(class_10799.field_60127)
            .withLocation(class_2960.method_60655("pointblank", "pipeline/additive_eyes"))
            .withVertexShader("core/entity")
            .withFragmentShader("core/entity")
            .withShaderDefine("ALPHA_CUTOUT", 0.01F)
            .withShaderDefine("EMISSIVE")
            .withShaderDefine("NO_OVERLAY")
            .withShaderDefine("NO_CARDINAL_LIGHTING")
            .withSampler("Sampler0")
            .withBlend(BlendFunction.ADDITIVE)
            .withDepthWrite(false)
            .withVertexFormat(class_290.field_1580, VertexFormat.class_5596.field_27382)
            .build()
    );

    /**
     * Picture-in-picture pipeline using the pointblank_aux shader.
     */
    public static final RenderPipeline PIP_AUX = class_10799.method_67887(
        RenderPipeline.builder(class_10799.field_60125)
            .withLocation(class_2960.method_60655("pointblank", "pipeline/pip_aux"))
            .withVertexShader("core/pointblank_aux")
            .withFragmentShader("core/pointblank_aux")
            .withSampler("Sampler0")
            .withCull(false)
            .withDepthTestFunction(DepthTestFunction.LEQUAL_DEPTH_TEST)
            .withVertexFormat(class_290.field_1575, VertexFormat.class_5596.field_27382)
            .build()
    );

    /**
     * Emissive entity pipeline built on class_10799.field_60127, with the core/entity shaders, the
     * EMISSIVE, NO_OVERLAY and NO_CARDINAL_LIGHTING defines and the LIGHTNING blend function.
     * Culling and depth writes are off while the LEQUAL test stays on, so flash quads are hidden
     * behind nearer geometry but leave no depth behind to reject later draws.
     */
    public static final RenderPipeline MUZZLE_FLASH = class_10799.method_67887(
        RenderPipeline.builder(class_10799.field_60127)
            .withLocation(class_2960.method_60655("pointblank", "pipeline/muzzle_flash"))
            .withVertexShader("core/entity")
            .withFragmentShader("core/entity")
            .withShaderDefine("ALPHA_CUTOUT", 0.01F)
            .withShaderDefine("EMISSIVE")
            .withShaderDefine("NO_OVERLAY")
            .withShaderDefine("NO_CARDINAL_LIGHTING")
            .withSampler("Sampler0")
            .withBlend(BlendFunction.LIGHTNING)
            .withCull(false)
            .withDepthWrite(false)
            .withDepthTestFunction(DepthTestFunction.LEQUAL_DEPTH_TEST)
            .withVertexFormat(class_290.field_1580, VertexFormat.class_5596.field_27382)
            .build()
    );

    /**
     * Same settings as MUZZLE_FLASH, except that it blends with TRANSLUCENT instead of LIGHTNING.
     */
    public static final RenderPipeline MUZZLE_FLASH_COMPAT = class_10799.method_67887(
        RenderPipeline.builder(class_10799.field_60127)
            .withLocation(class_2960.method_60655("pointblank", "pipeline/muzzle_flash_compat"))
            .withVertexShader("core/entity")
            .withFragmentShader("core/entity")
            .withShaderDefine("ALPHA_CUTOUT", 0.01F)
            .withShaderDefine("EMISSIVE")
            .withShaderDefine("NO_OVERLAY")
            .withShaderDefine("NO_CARDINAL_LIGHTING")
            .withSampler("Sampler0")
            .withBlend(BlendFunction.TRANSLUCENT)
            .withCull(false)
            .withDepthWrite(false)
            .withDepthTestFunction(DepthTestFunction.LEQUAL_DEPTH_TEST)
            .withVertexFormat(class_290.field_1580, VertexFormat.class_5596.field_27382)
            .build()
    );

    /**
     * Every builder setting here matches MUZZLE_FLASH, including LIGHTNING blending; only the
     * location id differs, so the two are separate pipelines with identical state.
     */
    public static final RenderPipeline FIRST_PERSON_MUZZLE_FLASH_COMPAT = class_10799.method_67887(
        RenderPipeline.builder(class_10799.field_60127)
            .withLocation(class_2960.method_60655("pointblank", "pipeline/first_person_muzzle_flash_compat"))
            .withVertexShader("core/entity")
            .withFragmentShader("core/entity")
            .withShaderDefine("ALPHA_CUTOUT", 0.01F)
            .withShaderDefine("EMISSIVE")
            .withShaderDefine("NO_OVERLAY")
            .withShaderDefine("NO_CARDINAL_LIGHTING")
            .withSampler("Sampler0")
            .withBlend(BlendFunction.LIGHTNING)
            .withCull(false)
            .withDepthWrite(false)
            .withDepthTestFunction(DepthTestFunction.LEQUAL_DEPTH_TEST)
            .withVertexFormat(class_290.field_1580, VertexFormat.class_5596.field_27382)
            .build()
    );

    /**
     * Matches MUZZLE_FLASH_COMPAT setting for setting (TRANSLUCENT blend, no cull, no depth write,
     * LEQUAL test), and only its location differs. The render types built on it are the ones
     * registered under StencilState.GLOW.
     */
    public static final RenderPipeline GLOW_EMISSIVE = class_10799.method_67887(
        RenderPipeline.builder(class_10799.field_60127)
            .withLocation(class_2960.method_60655("pointblank", "pipeline/glow_emissive"))
            .withVertexShader("core/entity")
            .withFragmentShader("core/entity")
            .withShaderDefine("ALPHA_CUTOUT", 0.01F)
            .withShaderDefine("EMISSIVE")
            .withShaderDefine("NO_OVERLAY")
            .withShaderDefine("NO_CARDINAL_LIGHTING")
            .withSampler("Sampler0")
            .withBlend(BlendFunction.TRANSLUCENT)
            .withCull(false)
            .withDepthWrite(false)
            .withDepthTestFunction(DepthTestFunction.LEQUAL_DEPTH_TEST)
            .withVertexFormat(class_290.field_1580, VertexFormat.class_5596.field_27382)
            .build()
    );

    /**
     * Identical state to GLOW_EMISSIVE under its own location, and its render types are likewise
     * registered under StencilState.GLOW.
     */
    public static final RenderPipeline FIRST_PERSON_RETICLE_COMPAT = class_10799.method_67887(
        RenderPipeline.builder(class_10799.field_60127)
            .withLocation(class_2960.method_60655("pointblank", "pipeline/first_person_reticle_compat"))
            .withVertexShader("core/entity")
            .withFragmentShader("core/entity")
            .withShaderDefine("ALPHA_CUTOUT", 0.01F)
            .withShaderDefine("EMISSIVE")
            .withShaderDefine("NO_OVERLAY")
            .withShaderDefine("NO_CARDINAL_LIGHTING")
            .withSampler("Sampler0")
            .withBlend(BlendFunction.TRANSLUCENT)
            .withCull(false)
            .withDepthWrite(false)
            .withDepthTestFunction(DepthTestFunction.LEQUAL_DEPTH_TEST)
            .withVertexFormat(class_290.field_1580, VertexFormat.class_5596.field_27382)
            .build()
    );

    /**
     * Translucent pipeline with depth testing.
     * Overlay and cardinal lighting are disabled.
     */
    public static final RenderPipeline EFFECT_TRANSLUCENT = class_10799.method_67887(
        RenderPipeline.builder(class_10799.field_56854)
            .withLocation(class_2960.method_60655("pointblank", "pipeline/effect_translucent"))
            .withShaderDefine("ALPHA_CUTOUT", 0.01F)
            .withShaderDefine("NO_OVERLAY")
            .withShaderDefine("NO_CARDINAL_LIGHTING")
            .withBlend(BlendFunction.TRANSLUCENT)
            .withCull(false)
            .withDepthWrite(false)
            .withDepthTestFunction(DepthTestFunction.LEQUAL_DEPTH_TEST)
            .build()
    );

    /**
     * Additive pipeline with depth testing.
     * Overlay and cardinal lighting are disabled.
     */
    public static final RenderPipeline EFFECT_ADDITIVE = class_10799.method_67887(
        RenderPipeline.builder(class_10799.field_56854)
            .withLocation(class_2960.method_60655("pointblank", "pipeline/effect_additive"))
            .withShaderDefine("ALPHA_CUTOUT", 0.01F)
            .withShaderDefine("NO_OVERLAY")
            .withShaderDefine("NO_CARDINAL_LIGHTING")
            .withBlend(BlendFunction.LIGHTNING)
            .withCull(false)
            .withDepthWrite(false)
            .withDepthTestFunction(DepthTestFunction.LEQUAL_DEPTH_TEST)
            .build()
    );

    /**
     * Translucent pipeline with no depth test.
     * Overlay and cardinal lighting are disabled.
     */
    public static final RenderPipeline EFFECT_TRANSLUCENT_NO_DEPTH = class_10799.method_67887(
        RenderPipeline.builder(class_10799.field_56854)
            .withLocation(class_2960.method_60655("pointblank", "pipeline/effect_translucent_no_depth"))
            .withShaderDefine("ALPHA_CUTOUT", 0.01F)
            .withShaderDefine("NO_OVERLAY")
            .withShaderDefine("NO_CARDINAL_LIGHTING")
            .withBlend(BlendFunction.TRANSLUCENT)
            .withCull(false)
            .withDepthWrite(false)
            .withDepthTestFunction(DepthTestFunction.NO_DEPTH_TEST)
            .build()
    );

    /**
     * Translucent sprite pipeline. Unlike EFFECT_TRANSLUCENT, it starts from
     * class_10799.field_60127, uses the core/entity shaders with the EMISSIVE define and sets the
     * vertex format explicitly. getSpriteRenderType selects it for a non-additive blend mode with
     * depth testing on.
     */
    public static final RenderPipeline SPRITE_TRANSLUCENT = class_10799.method_67887(
        RenderPipeline.builder(class_10799.field_60127)
            .withLocation(class_2960.method_60655("pointblank", "pipeline/sprite_translucent"))
            .withVertexShader("core/entity")
            .withFragmentShader("core/entity")
            .withShaderDefine("ALPHA_CUTOUT", 0.01F)
            .withShaderDefine("EMISSIVE")
            .withShaderDefine("NO_OVERLAY")
            .withShaderDefine("NO_CARDINAL_LIGHTING")
            .withSampler("Sampler0")
            .withBlend(BlendFunction.TRANSLUCENT)
            .withCull(false)
            .withDepthWrite(false)
            .withDepthTestFunction(DepthTestFunction.LEQUAL_DEPTH_TEST)
            .withVertexFormat(class_290.field_1580, VertexFormat.class_5596.field_27382)
            .build()
    );

    /**
     * LIGHTNING-blended twin of SPRITE_TRANSLUCENT, which getSpriteRenderType uses for
     * Effect.BlendMode.ADDITIVE with depth testing on.
     */
    public static final RenderPipeline SPRITE_ADDITIVE = class_10799.method_67887(
        RenderPipeline.builder(class_10799.field_60127)
            .withLocation(class_2960.method_60655("pointblank", "pipeline/sprite_additive"))
            .withVertexShader("core/entity")
            .withFragmentShader("core/entity")
            .withShaderDefine("ALPHA_CUTOUT", 0.01F)
            .withShaderDefine("EMISSIVE")
            .withShaderDefine("NO_OVERLAY")
            .withShaderDefine("NO_CARDINAL_LIGHTING")
            .withSampler("Sampler0")
            .withBlend(BlendFunction.LIGHTNING)
            .withCull(false)
            .withDepthWrite(false)
            .withDepthTestFunction(DepthTestFunction.LEQUAL_DEPTH_TEST)
            .withVertexFormat(class_290.field_1580, VertexFormat.class_5596.field_27382)
            .build()
    );

    /**
     * Same as SPRITE_TRANSLUCENT but with NO_DEPTH_TEST, so its fragments are drawn whatever depth
     * is already stored, for example through walls.
     */
    public static final RenderPipeline SPRITE_TRANSLUCENT_NO_DEPTH = class_10799.method_67887(
        RenderPipeline.builder(class_10799.field_60127)
            .withLocation(class_2960.method_60655("pointblank", "pipeline/sprite_translucent_no_depth"))
            .withVertexShader("core/entity")
            .withFragmentShader("core/entity")
            .withShaderDefine("ALPHA_CUTOUT", 0.01F)
            .withShaderDefine("EMISSIVE")
            .withShaderDefine("NO_OVERLAY")
            .withShaderDefine("NO_CARDINAL_LIGHTING")
            .withSampler("Sampler0")
            .withBlend(BlendFunction.TRANSLUCENT)
            .withCull(false)
            .withDepthWrite(false)
            .withDepthTestFunction(DepthTestFunction.NO_DEPTH_TEST)
            .withVertexFormat(class_290.field_1580, VertexFormat.class_5596.field_27382)
            .build()
    );

    /**
     * Same as SPRITE_ADDITIVE but with NO_DEPTH_TEST; getSpriteRenderType selects it for additive
     * sprites when depthTest is false.
     */
    public static final RenderPipeline SPRITE_ADDITIVE_NO_DEPTH = class_10799.method_67887(
        RenderPipeline.builder(class_10799.field_60127)
            .withLocation(class_2960.method_60655("pointblank", "pipeline/sprite_additive_no_depth"))
            .withVertexShader("core/entity")
            .withFragmentShader("core/entity")
            .withShaderDefine("ALPHA_CUTOUT", 0.01F)
            .withShaderDefine("EMISSIVE")
            .withShaderDefine("NO_OVERLAY")
            .withShaderDefine("NO_CARDINAL_LIGHTING")
            .withSampler("Sampler0")
            .withBlend(BlendFunction.LIGHTNING)
            .withCull(false)
            .withDepthWrite(false)
            .withDepthTestFunction(DepthTestFunction.NO_DEPTH_TEST)
            .withVertexFormat(class_290.field_1580, VertexFormat.class_5596.field_27382)
            .build()
    );

    // Additive pipeline with no depth test
    public static final RenderPipeline EFFECT_ADDITIVE_NO_DEPTH = class_10799.method_67887(
        RenderPipeline.builder(class_10799.field_56854)
            .withLocation(class_2960.method_60655("pointblank", "pipeline/effect_additive_no_depth"))
            .withShaderDefine("ALPHA_CUTOUT", 0.01F)
            .withShaderDefine("NO_OVERLAY")
            .withShaderDefine("NO_CARDINAL_LIGHTING")
            .withBlend(BlendFunction.LIGHTNING)
            .withCull(false)
            .withDepthWrite(false)
            .withDepthTestFunction(DepthTestFunction.NO_DEPTH_TEST)
            .build()
    );

    /**
     * The lambda binds the given texture to Sampler0 of ADDITIVE_EYES, calls method_75937 and
     * method_75938 on the builder, and names the result pointblank_additive_eyes. The lambda is
     * handed to class_156.method_34866, and additiveEyes applies the Function that call returns.
     */
    private static final Function<class_2960, class_1921> ADDITIVE_EYES_RENDER_TYPES =
        net.minecraft.class_156.method_34866(texture -> class_1921.method_75940(
            "pointblank_additive_eyes",
            class_12247.method_75927(ADDITIVE_EYES)
                .method_75934("Sampler0", texture)
                .method_75937()
                .method_75938()
        ));

    /**
     * Same construction as ADDITIVE_EYES_RENDER_TYPES over the MUZZLE_FLASH pipeline. The pipeline
     * field is read when the lambda runs, not when this field is initialized.
     */
    private static final Function<class_2960, class_1921> MUZZLE_FLASH_RENDER_TYPES =
        net.minecraft.class_156.method_34866(texture -> class_1921.method_75940(
            "pointblank_muzzle_flash",
            class_12247.method_75927(MUZZLE_FLASH)
                .method_75934("Sampler0", texture)
                .method_75937()
                .method_75938()
        ));

    /**
     * Same construction over MUZZLE_FLASH_COMPAT, named pointblank_muzzle_flash_compat.
     */
    private static final Function<class_2960, class_1921> MUZZLE_FLASH_COMPAT_RENDER_TYPES =
        net.minecraft.class_156.method_34866(texture -> class_1921.method_75940(
            "pointblank_muzzle_flash_compat",
            class_12247.method_75927(MUZZLE_FLASH_COMPAT)
                .method_75934("Sampler0", texture)
                .method_75937()
                .method_75938()
        ));

    /**
     * Same construction over FIRST_PERSON_MUZZLE_FLASH_COMPAT. Its name string differs from
     * pointblank_muzzle_flash even though both pipelines have the same state.
     */
    private static final Function<class_2960, class_1921> FIRST_PERSON_MUZZLE_FLASH_COMPAT_RENDER_TYPES =
        net.minecraft.class_156.method_34866(texture -> class_1921.method_75940(
            "pointblank_first_person_muzzle_flash_compat",
            class_12247.method_75927(FIRST_PERSON_MUZZLE_FLASH_COMPAT)
                .method_75934("Sampler0", texture)
                .method_75937()
                .method_75938()
        ));

    /**
     * The four EFFECT factories differ from the sprite and muzzle ones by an extra method_75928
     * call between binding Sampler0 and method_75937; this one wraps the no-depth translucent
     * pipeline.
     */
    private static final Function<class_2960, class_1921> EFFECT_TRANSLUCENT_NO_DEPTH_RENDER_TYPES =
        net.minecraft.class_156.method_34866(texture -> class_1921.method_75940(
            "pointblank_effect_translucent_no_depth",
            class_12247.method_75927(EFFECT_TRANSLUCENT_NO_DEPTH)
                .method_75934("Sampler0", texture)
                .method_75928()
                .method_75937()
                .method_75938()
        ));

    /**
     * Depth-tested translucent effect factory, reached through effectTranslucent when glow is off
     * and the blend mode is not ADDITIVE.
     */
    private static final Function<class_2960, class_1921> EFFECT_TRANSLUCENT_RENDER_TYPES =
        net.minecraft.class_156.method_34866(texture -> class_1921.method_75940(
            "pointblank_effect_translucent",
            class_12247.method_75927(EFFECT_TRANSLUCENT)
                .method_75934("Sampler0", texture)
                .method_75928()
                .method_75937()
                .method_75938()
        ));

    /**
     * Depth-tested additive effect factory; the pipeline behind it uses the LIGHTNING blend
     * function.
     */
    private static final Function<class_2960, class_1921> EFFECT_ADDITIVE_RENDER_TYPES =
        net.minecraft.class_156.method_34866(texture -> class_1921.method_75940(
            "pointblank_effect_additive",
            class_12247.method_75927(EFFECT_ADDITIVE)
                .method_75934("Sampler0", texture)
                .method_75928()
                .method_75937()
                .method_75938()
        ));

    /**
     * No-depth additive effect factory. getEffectRenderType reaches it only for an ADDITIVE blend
     * with both depthTest and glowEnabled false.
     */
    private static final Function<class_2960, class_1921> EFFECT_ADDITIVE_NO_DEPTH_RENDER_TYPES =
        net.minecraft.class_156.method_34866(texture -> class_1921.method_75940(
            "pointblank_effect_additive_no_depth",
            class_12247.method_75927(EFFECT_ADDITIVE_NO_DEPTH)
                .method_75934("Sampler0", texture)
                .method_75928()
                .method_75937()
                .method_75938()
        ));

    /**
     * Keyed by ShaderAwareTextureKey instead of the bare texture id, so the same texture requested
     * with shaderPackEnabled true and false reaches the lambda as two unequal keys.
     */
    private static final Function<ShaderAwareTextureKey, class_1921> GLOW_EMISSIVE_RENDER_TYPES =
        net.minecraft.class_156.method_34866(key -> {
            // Built from key.texture alone; the flag does not change the pipeline, the sampler
            // binding or the name.
            class_1921 renderType = class_1921.method_75940(
                "pointblank_glow_emissive",
                class_12247.method_75927(GLOW_EMISSIVE)
                    .method_75934("Sampler0", key.texture)
                    .method_75937()
                    .method_75938()
            );
            // Registers the new render type with StencilStateRegistry under StencilState.GLOW
            // before it leaves the lambda, so the caller never receives it unregistered. This call
            // runs each time the lambda builds a value.
            StencilStateRegistry.register(renderType, StencilState.GLOW);
            return renderType;
        });

    /**
     * Keyed by the bare texture id, unlike the glow factory, though it also registers its results
     * under StencilState.GLOW.
     */
    private static final Function<class_2960, class_1921> FIRST_PERSON_RETICLE_COMPAT_RENDER_TYPES =
        net.minecraft.class_156.method_34866(texture -> {
            class_1921 renderType = class_1921.method_75940(
                "pointblank_first_person_reticle_compat",
                class_12247.method_75927(FIRST_PERSON_RETICLE_COMPAT)
                    .method_75934("Sampler0", texture)
                    .method_75937()
                    .method_75938()
            );
            // Same registration step as the glow factory, done before returning for the same
            // reason.
            StencilStateRegistry.register(renderType, StencilState.GLOW);
            return renderType;
        });

    /**
     * The body is empty, but calling it triggers initialization of this class if that has not
     * happened yet. Initialization runs every static initializer in textual order, so all
     * pipelines and factory fields are built at the time of the call.
     */
    public static void init() {
    }

    /**
     * Factories declared after init() are still built during the same class initialization,
     * because field order rather than method placement decides when they run. This one backs
     * spriteTranslucent.
     */
    private static final Function<class_2960, class_1921> SPRITE_TRANSLUCENT_RENDER_TYPES =
        net.minecraft.class_156.method_34866(texture -> class_1921.method_75940(
            "pointblank_sprite_translucent",
            class_12247.method_75927(SPRITE_TRANSLUCENT)
                .method_75934("Sampler0", texture)
                .method_75937()
                .method_75938()
        ));

    /**
     * Backs spriteAdditive, over the LIGHTNING-blended SPRITE_ADDITIVE pipeline.
     */
    private static final Function<class_2960, class_1921> SPRITE_ADDITIVE_RENDER_TYPES =
        net.minecraft.class_156.method_34866(texture -> class_1921.method_75940(
            "pointblank_sprite_additive",
            class_12247.method_75927(SPRITE_ADDITIVE)
                .method_75934("Sampler0", texture)
                .method_75937()
                .method_75938()
        ));

    /**
     * Backs spriteTranslucentNoDepth.
     */
    private static final Function<class_2960, class_1921> SPRITE_TRANSLUCENT_NO_DEPTH_RENDER_TYPES =
        net.minecraft.class_156.method_34866(texture -> class_1921.method_75940(
            "pointblank_sprite_translucent_no_depth",
            class_12247.method_75927(SPRITE_TRANSLUCENT_NO_DEPTH)
                .method_75934("Sampler0", texture)
                .method_75937()
                .method_75938()
        ));

    /**
     * Backs spriteAdditiveNoDepth, the last of the four sprite combinations of blend and depth.
     */
    private static final Function<class_2960, class_1921> SPRITE_ADDITIVE_NO_DEPTH_RENDER_TYPES =
        net.minecraft.class_156.method_34866(texture -> class_1921.method_75940(
            "pointblank_sprite_additive_no_depth",
            class_12247.method_75927(SPRITE_ADDITIVE_NO_DEPTH)
                .method_75934("Sampler0", texture)
                .method_75937()
                .method_75938()
        ));

    /**
     * Returns the translucent, depth-tested sprite render type for texture by applying the wrapped
     * factory rather than building one here.
     */
    public static class_1921 spriteTranslucent(class_2960 texture) {
        return SPRITE_TRANSLUCENT_RENDER_TYPES.apply(texture);
    }

    /**
     * Additive (LIGHTNING-blended), depth-tested sprite render type.
     */
    public static class_1921 spriteAdditive(class_2960 texture) {
        return SPRITE_ADDITIVE_RENDER_TYPES.apply(texture);
    }

    /**
     * Translucent sprite render type that ignores stored depth.
     */
    public static class_1921 spriteTranslucentNoDepth(class_2960 texture) {
        return SPRITE_TRANSLUCENT_NO_DEPTH_RENDER_TYPES.apply(texture);
    }

    /**
     * Additive sprite render type that ignores stored depth.
     */
    public static class_1921 spriteAdditiveNoDepth(class_2960 texture) {
        return SPRITE_ADDITIVE_NO_DEPTH_RENDER_TYPES.apply(texture);
    }

    /**
     * Chooses one of the four sprite render types from two independent inputs. For example, (tex,
     * ADDITIVE, false) goes to spriteAdditiveNoDepth and yields a type built on
     * SPRITE_ADDITIVE_NO_DEPTH.
     */
    public static class_1921 getSpriteRenderType(class_2960 texture, Effect.BlendMode blendMode, boolean depthTest) {
        // Only ADDITIVE is tested. Every other blend mode falls to the translucent branch, and so
        // does a null blendMode, since null == ADDITIVE is false.
        if (blendMode == Effect.BlendMode.ADDITIVE) {
            // A true depthTest keeps the LEQUAL pipeline; false picks the NO_DEPTH_TEST one.
            return depthTest ? spriteAdditive(texture) : spriteAdditiveNoDepth(texture);
        } else {
            // Translucent branch, split by depthTest in the same way.
            return depthTest ? spriteTranslucent(texture) : spriteTranslucentNoDepth(texture);
        }
    }

    /**
     * Render type over ADDITIVE_EYES. Unlike the other pipelines wrapped here, that one leaves
     * culling on and sets no depth test function of its own.
     */
    public static class_1921 additiveEyes(class_2960 texture) {
        return ADDITIVE_EYES_RENDER_TYPES.apply(texture);
    }

    /**
     * Muzzle flash blended with LIGHTNING.
     */
    public static class_1921 muzzleFlash(class_2960 texture) {
        return MUZZLE_FLASH_RENDER_TYPES.apply(texture);
    }

    /**
     * Muzzle flash blended with TRANSLUCENT.
     */
    public static class_1921 muzzleFlashCompat(class_2960 texture) {
        return MUZZLE_FLASH_COMPAT_RENDER_TYPES.apply(texture);
    }

    /**
     * Its pipeline blends with LIGHTNING like muzzleFlash, not with TRANSLUCENT like
     * muzzleFlashCompat.
     */
    public static class_1921 firstPersonMuzzleFlashCompat(class_2960 texture) {
        return FIRST_PERSON_MUZZLE_FLASH_COMPAT_RENDER_TYPES.apply(texture);
    }

    /**
     * Translucent effect with the LEQUAL depth test, built on class_10799.field_56854 without the
     * EMISSIVE define.
     */
    public static class_1921 effectTranslucent(class_2960 texture) {
        return EFFECT_TRANSLUCENT_RENDER_TYPES.apply(texture);
    }

    /**
     * Additive (LIGHTNING) effect with the LEQUAL depth test.
     */
    public static class_1921 effectAdditive(class_2960 texture) {
        return EFFECT_ADDITIVE_RENDER_TYPES.apply(texture);
    }

    /**
     * Translucent effect drawn with NO_DEPTH_TEST.
     */
    public static class_1921 effectTranslucentNoDepth(class_2960 texture) {
        return EFFECT_TRANSLUCENT_NO_DEPTH_RENDER_TYPES.apply(texture);
    }

    /**
     * Additive effect drawn with NO_DEPTH_TEST.
     */
    public static class_1921 effectAdditiveNoDepth(class_2960 texture) {
        return EFFECT_ADDITIVE_NO_DEPTH_RENDER_TYPES.apply(texture);
    }

    /**
     * Adds a glow switch to getSpriteRenderType. With glowEnabled true it returns a sprite render
     * type built on the EMISSIVE core/entity pipelines; with false it returns one of the four
     * EFFECT types. For example, a non-ADDITIVE mode with depthTest true and glowEnabled false
     * gives effectTranslucent.
     */
    public static class_1921 getEffectRenderType(class_2960 texture, Effect.BlendMode blendMode, boolean depthTest, boolean glowEnabled) {
        // Checked first, so when glowEnabled is true, blendMode and depthTest pass through
        // unchanged and the EFFECT pipelines are never reached.
        if (glowEnabled) {
            return getSpriteRenderType(texture, blendMode, depthTest);
        }
        // Same handling as getSpriteRenderType: anything but ADDITIVE, null included, is treated
        // as translucent.
        if (blendMode == Effect.BlendMode.ADDITIVE) {
            // depthTest picks between the LEQUAL and NO_DEPTH_TEST additive effect types.
            return depthTest ? effectAdditive(texture) : effectAdditiveNoDepth(texture);
        } else {
            // Translucent effect branch, split by depthTest in the same way.
            return depthTest ? effectTranslucent(texture) : effectTranslucentNoDepth(texture);
        }
    }

    /**
     * Wraps both arguments in a new ShaderAwareTextureKey. Equal arguments give equal keys,
     * because the record compares its components rather than object identity.
     */
    public static class_1921 glowEmissive(class_2960 texture, boolean shaderPackEnabled) {
        return GLOW_EMISSIVE_RENDER_TYPES.apply(new ShaderAwareTextureKey(texture, shaderPackEnabled));
    }

    /**
     * Glow-registered first-person reticle render type over FIRST_PERSON_RETICLE_COMPAT, keyed by
     * texture alone.
     */
    public static class_1921 firstPersonReticleCompat(class_2960 texture) {
        return FIRST_PERSON_RETICLE_COMPAT_RENDER_TYPES.apply(texture);
    }

}
