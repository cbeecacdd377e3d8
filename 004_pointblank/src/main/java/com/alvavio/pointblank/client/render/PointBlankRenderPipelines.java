/*
 * Declares the mod's custom render pipelines and builds textured RenderTypes on top of them. Each
 * pipeline is a static final field passed to RenderPipelines.register, so all of them are
 * registered once, when the class initializes. The pipelines are composed from shared snippets
 * (uniform sets, and the entity shader with or without a lightmap sampler), then changed per
 * pipeline through shader defines, blend state, culling and depth state. Several pipelines get a
 * memoized per-texture RenderType factory and a public accessor, and two selector methods map a
 * blend mode plus depth and glow flags onto those accessors. Snippets and shared states must be
 * declared above the pipelines that use them, because static initializers run in textual order.
 */
package com.alvavio.pointblank.client.render;

import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.DepthStencilState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.CompareOp;
import com.mojang.blaze3d.shaders.UniformType;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.alvavio.pointblank.client.effect.Effect;

import java.util.Optional;
import java.util.function.Function;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;

/**
 * Central registry for all PointBlank RenderPipelines and RenderTypes.
 * <p>
 * Per-pipeline variation of the shared entity shader is achieved via shader defines.
 */
public final class PointBlankRenderPipelines {

    /**
     * Cache key for the glow-emissive RenderTypes. The record's generated equals and hashCode
     * compare both components, so one texture asked for with the flag true and then false gives
     * two separate cache entries. The factory itself reads only the texture.
     */
    private record ShaderAwareTextureKey(Identifier texture, boolean shaderPackEnabled) {}

    /**
     * Private and empty, so the class cannot be instantiated and only serves as a holder for
     * static pipelines and factories.
     */
    private PointBlankRenderPipelines() {}

    // ── Shared pipeline snippets ──────────────────────────────────────────────

    /** Uniforms shared by every PointBlank pipeline. */
    private static final RenderPipeline.Snippet MATRICES_PROJECTION_SNIPPET =
        RenderPipeline.builder()
            .withUniform("DynamicTransforms", UniformType.UNIFORM_BUFFER)
            .withUniform("Projection",        UniformType.UNIFORM_BUFFER)
            .buildSnippet();

    /**
     * Adds only the Fog uniform buffer to the projection uniforms, without Lighting. None of the
     * pipelines declared below build on it.
     */
    private static final RenderPipeline.Snippet MATRICES_FOG_SNIPPET =
        RenderPipeline.builder(MATRICES_PROJECTION_SNIPPET)
            .withUniform("Fog", UniformType.UNIFORM_BUFFER)
            .buildSnippet();

    /**
     * Projection uniforms plus Fog and Lighting buffers. Both entity snippets extend it, so every
     * pipeline that runs the core/entity shader declares the Lighting buffer, including those that
     * set NO_CARDINAL_LIGHTING.
     */
    private static final RenderPipeline.Snippet MATRICES_FOG_LIGHT_DIR_SNIPPET =
        RenderPipeline.builder(MATRICES_PROJECTION_SNIPPET)
            .withUniform("Fog",      UniformType.UNIFORM_BUFFER)
            .withUniform("Lighting", UniformType.UNIFORM_BUFFER)
            .buildSnippet();

    /**
     * Base snippet shared by the lit entity-textured PointBlank pipelines.
     * Uses the entity vertex format with a lightmap sampler.
     */
    private static final RenderPipeline.Snippet ENTITY_SNIPPET =
        RenderPipeline.builder(MATRICES_FOG_LIGHT_DIR_SNIPPET)
            .withVertexShader("core/entity")
            .withFragmentShader("core/entity")
            .withSampler("Sampler0")   // diffuse color texture
            .withSampler("Sampler2")   // lightmap
            .withVertexFormat(DefaultVertexFormat.ENTITY, VertexFormat.Mode.QUADS)
            .withDepthStencilState(DepthStencilState.DEFAULT)
            .buildSnippet();

    /**
     * Emissive entity snippet — no lightmap sampler, EMISSIVE define set.
     */
    private static final RenderPipeline.Snippet ENTITY_EMISSIVE_SNIPPET =
        RenderPipeline.builder(MATRICES_FOG_LIGHT_DIR_SNIPPET)
            .withVertexShader("core/entity")
            .withFragmentShader("core/entity")
            .withSampler("Sampler0")
            .withVertexFormat(DefaultVertexFormat.ENTITY, VertexFormat.Mode.QUADS)
            .withShaderDefine("EMISSIVE")
            .withDepthStencilState(DepthStencilState.DEFAULT)
            .buildSnippet();

    // ── Shared depth-stencil states ──────────────────────────────────────────

    private static final DepthStencilState DEPTH_TEST_NO_WRITE =
        new DepthStencilState(CompareOp.LESS_THAN_OR_EQUAL, false);

    /** No depth-stencil state at all: no depth test, no depth write. */
    private static final Optional<DepthStencilState> NO_DEPTH_STENCIL = Optional.empty();

    // ── Shared color-target states ───────────────────────────────────────────

    private static final ColorTargetState TRANSLUCENT_TARGET =
        new ColorTargetState(BlendFunction.TRANSLUCENT);

    /**
     * Used only by ADDITIVE_EYES. Every pipeline that the factories pick for
     * Effect.BlendMode.ADDITIVE uses LIGHTNING_TARGET instead.
     */
    private static final ColorTargetState ADDITIVE_TARGET =
        new ColorTargetState(BlendFunction.ADDITIVE);

    /**
     * Blend state for the muzzle-flash, first-person compat muzzle-flash, effect-additive and
     * sprite-additive pipelines. It is what getSpriteRenderType and getEffectRenderType end up
     * using whenever the blend mode is ADDITIVE.
     */
    private static final ColorTargetState LIGHTNING_TARGET =
        new ColorTargetState(BlendFunction.LIGHTNING);

    /**
     * No blend function and a write mask of 0, so no colour channel is written. SEE_THROUGH_MASK
     * uses it together with DEPTH_TEST_NO_WRITE, so that pass writes neither colour nor depth
     * through this pipeline state.
     */
    private static final ColorTargetState COLOR_WRITE_NONE =
        new ColorTargetState(Optional.empty(), 0);

    // ── Pipelines ────────────────────────────────────────────────────────────

    /**
     * See-through mask pass: no color output, depth test without depth write.
     */
    public static final RenderPipeline SEE_THROUGH_MASK = RenderPipelines.register(
        RenderPipeline.builder(ENTITY_SNIPPET)
            .withLocation(Identifier.fromNamespaceAndPath("pointblank", "pipeline/see_through_mask"))
            .withShaderDefine("ALPHA_CUTOUT", 0.1f)
            .withSampler("Sampler1")
            .withCull(false)
            .withColorTargetState(COLOR_WRITE_NONE)
            .withDepthStencilState(DEPTH_TEST_NO_WRITE)
            .build());

    /**
     * See-through overlay pass: translucent position/texture/color quads,
     * depth test without depth write.
     */
    public static final RenderPipeline SEE_THROUGH_OVERLAY = RenderPipelines.register(
        RenderPipeline.builder(MATRICES_PROJECTION_SNIPPET)
            .withLocation(Identifier.fromNamespaceAndPath("pointblank", "pipeline/see_through_overlay"))
            .withVertexShader("core/position_tex_color")
            .withFragmentShader("core/position_tex_color")
            .withShaderDefine("ALPHA_CUTOUT", 0.01f)
            .withSampler("Sampler0")
            .withColorTargetState(TRANSLUCENT_TARGET)
            .withCull(false)
            .withDepthStencilState(DEPTH_TEST_NO_WRITE)
            .withVertexFormat(DefaultVertexFormat.POSITION_TEX_COLOR, VertexFormat.Mode.QUADS)
            .build());

    /**
     * Heat progress pass: translucent, no depth state.
     */
    public static final RenderPipeline HEAT_PROGRESS = RenderPipelines.register(
        RenderPipeline.builder(MATRICES_PROJECTION_SNIPPET)
            .withLocation(Identifier.fromNamespaceAndPath("pointblank", "pipeline/heat_progress"))
            .withVertexShader("core/pointblank_heat_progress")
            .withFragmentShader("core/pointblank_heat_progress")
            .withSampler("Sampler0")
            .withSampler("Sampler1")
            .withColorTargetState(TRANSLUCENT_TARGET)
            .withCull(false)
            .withDepthStencilState(NO_DEPTH_STENCIL)
            .withVertexFormat(DefaultVertexFormat.POSITION_TEX_COLOR, VertexFormat.Mode.QUADS)
            .build());

    /**
     * Entity cutout pipeline with per-face lighting and culling disabled.
     */
    public static final RenderPipeline ENTITY_CUTOUT_NO_CULL_STENCIL = RenderPipelines.register(
        RenderPipeline.builder(ENTITY_SNIPPET)
            .withLocation(Identifier.fromNamespaceAndPath("pointblank", "pipeline/entity_cutout_stencil"))
            .withShaderDefine("ALPHA_CUTOUT", 0.1f)
            .withShaderDefine("PER_FACE_LIGHTING")
            .withSampler("Sampler1")
            .withCull(false)
            .build());

    /**
     * Emissive entity shader (no lightmap sampler) with ADDITIVE blend and depth test without
     * depth write. Unlike the other emissive pipelines it never calls withCull, so face culling
     * stays at the builder's default. Its RenderTypes come from additiveEyes.
     */
    public static final RenderPipeline ADDITIVE_EYES = RenderPipelines.register(
        RenderPipeline.builder(ENTITY_EMISSIVE_SNIPPET)
            .withLocation(Identifier.fromNamespaceAndPath("pointblank", "pipeline/additive_eyes"))
            .withShaderDefine("ALPHA_CUTOUT", 0.01f)
            .withShaderDefine("NO_OVERLAY")
            .withShaderDefine("NO_CARDINAL_LIGHTING")
            .withColorTargetState(ADDITIVE_TARGET)
            .withDepthStencilState(DEPTH_TEST_NO_WRITE)
            .build());

    /**
     * Picture-in-Picture auxiliary scene pass.
     */
    public static final RenderPipeline PIP_AUX = RenderPipelines.register(
        RenderPipeline.builder(MATRICES_PROJECTION_SNIPPET)
            .withLocation(Identifier.fromNamespaceAndPath("pointblank", "pipeline/pip_aux"))
            .withVertexShader("core/pointblank_aux")
            .withFragmentShader("core/pointblank_aux")
            .withSampler("Sampler0")
            .withCull(false)
            .withDepthStencilState(DepthStencilState.DEFAULT)
            .withVertexFormat(DefaultVertexFormat.POSITION_TEX_COLOR, VertexFormat.Mode.QUADS)
            .build());

    /** Muzzle flash pipeline (LIGHTNING blend, depth test without depth write). */
    public static final RenderPipeline MUZZLE_FLASH = RenderPipelines.register(
        RenderPipeline.builder(ENTITY_EMISSIVE_SNIPPET)
            .withLocation(Identifier.fromNamespaceAndPath("pointblank", "pipeline/muzzle_flash"))
            .withShaderDefine("ALPHA_CUTOUT", 0.01f)
            .withShaderDefine("NO_OVERLAY")
            .withShaderDefine("NO_CARDINAL_LIGHTING")
            .withColorTargetState(LIGHTNING_TARGET)
            .withCull(false)
            .withDepthStencilState(DEPTH_TEST_NO_WRITE)
            .build());

    /**
     * Compat muzzle flash pipeline — same as MUZZLE_FLASH but uses TRANSLUCENT blend instead
     * of LIGHTNING.
     */
    public static final RenderPipeline MUZZLE_FLASH_COMPAT = RenderPipelines.register(
        RenderPipeline.builder(ENTITY_EMISSIVE_SNIPPET)
            .withLocation(Identifier.fromNamespaceAndPath("pointblank", "pipeline/muzzle_flash_compat"))
            .withShaderDefine("ALPHA_CUTOUT", 0.01f)
            .withShaderDefine("NO_OVERLAY")
            .withShaderDefine("NO_CARDINAL_LIGHTING")
            .withColorTargetState(TRANSLUCENT_TARGET)
            .withCull(false)
            .withDepthStencilState(DEPTH_TEST_NO_WRITE)
            .build());

    /**
     * First-person compat muzzle flash pipeline (LIGHTNING blend).
     */
    public static final RenderPipeline FIRST_PERSON_MUZZLE_FLASH_COMPAT = RenderPipelines.register(
        RenderPipeline.builder(ENTITY_EMISSIVE_SNIPPET)
            .withLocation(Identifier.fromNamespaceAndPath("pointblank", "pipeline/first_person_muzzle_flash_compat"))
            .withShaderDefine("ALPHA_CUTOUT", 0.01f)
            .withShaderDefine("NO_OVERLAY")
            .withShaderDefine("NO_CARDINAL_LIGHTING")
            .withColorTargetState(LIGHTNING_TARGET)
            .withCull(false)
            .withDepthStencilState(DEPTH_TEST_NO_WRITE)
            .build());

    /**
     * Emissive glow pipeline — TRANSLUCENT blend, depth test, no depth write.
     * Its render types are registered with {@code StencilState.GLOW}.
     */
    public static final RenderPipeline GLOW_EMISSIVE = RenderPipelines.register(
        RenderPipeline.builder(ENTITY_EMISSIVE_SNIPPET)
            .withLocation(Identifier.fromNamespaceAndPath("pointblank", "pipeline/glow_emissive"))
            .withShaderDefine("ALPHA_CUTOUT", 0.01f)
            .withShaderDefine("NO_OVERLAY")
            .withShaderDefine("NO_CARDINAL_LIGHTING")
            .withColorTargetState(TRANSLUCENT_TARGET)
            .withCull(false)
            .withDepthStencilState(DEPTH_TEST_NO_WRITE)
            .build());

    /**
     * First-person reticle / sight overlay pipeline.
     * Its render types are registered with {@code StencilState.GLOW}.
     */
    public static final RenderPipeline FIRST_PERSON_RETICLE_COMPAT = RenderPipelines.register(
        RenderPipeline.builder(ENTITY_EMISSIVE_SNIPPET)
            .withLocation(Identifier.fromNamespaceAndPath("pointblank", "pipeline/first_person_reticle_compat"))
            .withShaderDefine("ALPHA_CUTOUT", 0.01f)
            .withShaderDefine("NO_OVERLAY")
            .withShaderDefine("NO_CARDINAL_LIGHTING")
            .withColorTargetState(TRANSLUCENT_TARGET)
            .withCull(false)
            .withDepthStencilState(DEPTH_TEST_NO_WRITE)
            .build());

    // ── Effect pipelines ─────────────────────────────────────────────────────

    /** Translucent entity-texture pipeline for effects (TRANSLUCENT blend, cull off, lightmap). */
    public static final RenderPipeline EFFECT_TRANSLUCENT = RenderPipelines.register(
        RenderPipeline.builder(ENTITY_SNIPPET)
            .withLocation(Identifier.fromNamespaceAndPath("pointblank", "pipeline/effect_translucent"))
            .withShaderDefine("ALPHA_CUTOUT", 0.01f)
            .withShaderDefine("NO_OVERLAY")
            .withShaderDefine("NO_CARDINAL_LIGHTING")
            .withColorTargetState(TRANSLUCENT_TARGET)
            .withCull(false)
            .withDepthStencilState(DEPTH_TEST_NO_WRITE)
            .build());

    /** Additive entity-texture pipeline for effects (LIGHTNING blend, cull off, lightmap). */
    public static final RenderPipeline EFFECT_ADDITIVE = RenderPipelines.register(
        RenderPipeline.builder(ENTITY_SNIPPET)
            .withLocation(Identifier.fromNamespaceAndPath("pointblank", "pipeline/effect_additive"))
            .withShaderDefine("ALPHA_CUTOUT", 0.01f)
            .withShaderDefine("NO_OVERLAY")
            .withShaderDefine("NO_CARDINAL_LIGHTING")
            .withColorTargetState(LIGHTNING_TARGET)
            .withCull(false)
            .withDepthStencilState(DEPTH_TEST_NO_WRITE)
            .build());

    /** No-depth variant of EFFECT_TRANSLUCENT. */
    public static final RenderPipeline EFFECT_TRANSLUCENT_NO_DEPTH = RenderPipelines.register(
        RenderPipeline.builder(ENTITY_SNIPPET)
            .withLocation(Identifier.fromNamespaceAndPath("pointblank", "pipeline/effect_translucent_no_depth"))
            .withShaderDefine("ALPHA_CUTOUT", 0.01f)
            .withShaderDefine("NO_OVERLAY")
            .withShaderDefine("NO_CARDINAL_LIGHTING")
            .withColorTargetState(TRANSLUCENT_TARGET)
            .withCull(false)
            .withDepthStencilState(NO_DEPTH_STENCIL)
            .build());

    /** Translucent pipeline for world-space sprite effects (emissive, entity format). */
    public static final RenderPipeline SPRITE_TRANSLUCENT = RenderPipelines.register(
        RenderPipeline.builder(ENTITY_EMISSIVE_SNIPPET)
            .withLocation(Identifier.fromNamespaceAndPath("pointblank", "pipeline/sprite_translucent"))
            .withShaderDefine("ALPHA_CUTOUT", 0.01f)
            .withShaderDefine("NO_OVERLAY")
            .withShaderDefine("NO_CARDINAL_LIGHTING")
            .withColorTargetState(TRANSLUCENT_TARGET)
            .withCull(false)
            .withDepthStencilState(DEPTH_TEST_NO_WRITE)
            .build());

    /** Additive pipeline for world-space sprite effects (emissive, entity format). */
    public static final RenderPipeline SPRITE_ADDITIVE = RenderPipelines.register(
        RenderPipeline.builder(ENTITY_EMISSIVE_SNIPPET)
            .withLocation(Identifier.fromNamespaceAndPath("pointblank", "pipeline/sprite_additive"))
            .withShaderDefine("ALPHA_CUTOUT", 0.01f)
            .withShaderDefine("NO_OVERLAY")
            .withShaderDefine("NO_CARDINAL_LIGHTING")
            .withColorTargetState(LIGHTNING_TARGET)
            .withCull(false)
            .withDepthStencilState(DEPTH_TEST_NO_WRITE)
            .build());

    /** No-depth translucent pipeline for world-space sprite effects. */
    public static final RenderPipeline SPRITE_TRANSLUCENT_NO_DEPTH = RenderPipelines.register(
        RenderPipeline.builder(ENTITY_EMISSIVE_SNIPPET)
            .withLocation(Identifier.fromNamespaceAndPath("pointblank", "pipeline/sprite_translucent_no_depth"))
            .withShaderDefine("ALPHA_CUTOUT", 0.01f)
            .withShaderDefine("NO_OVERLAY")
            .withShaderDefine("NO_CARDINAL_LIGHTING")
            .withColorTargetState(TRANSLUCENT_TARGET)
            .withCull(false)
            .withDepthStencilState(NO_DEPTH_STENCIL)
            .build());

    /** No-depth additive pipeline for world-space sprite effects. */
    public static final RenderPipeline SPRITE_ADDITIVE_NO_DEPTH = RenderPipelines.register(
        RenderPipeline.builder(ENTITY_EMISSIVE_SNIPPET)
            .withLocation(Identifier.fromNamespaceAndPath("pointblank", "pipeline/sprite_additive_no_depth"))
            .withShaderDefine("ALPHA_CUTOUT", 0.01f)
            .withShaderDefine("NO_OVERLAY")
            .withShaderDefine("NO_CARDINAL_LIGHTING")
            .withColorTargetState(LIGHTNING_TARGET)
            .withCull(false)
            .withDepthStencilState(NO_DEPTH_STENCIL)
            .build());

    /** No-depth variant of EFFECT_ADDITIVE. */
    public static final RenderPipeline EFFECT_ADDITIVE_NO_DEPTH = RenderPipelines.register(
        RenderPipeline.builder(ENTITY_SNIPPET)
            .withLocation(Identifier.fromNamespaceAndPath("pointblank", "pipeline/effect_additive_no_depth"))
            .withShaderDefine("ALPHA_CUTOUT", 0.01f)
            .withShaderDefine("NO_OVERLAY")
            .withShaderDefine("NO_CARDINAL_LIGHTING")
            .withColorTargetState(LIGHTNING_TARGET)
            .withCull(false)
            .withDepthStencilState(NO_DEPTH_STENCIL)
            .build());

    // ── RenderType factory methods (memoized) ────────────────────────────────

    private static final Function<Identifier, RenderType> ADDITIVE_EYES_RENDER_TYPES =
        Util.memoize(texture -> RenderType.create("pointblank_additive_eyes",
            RenderSetup.builder(ADDITIVE_EYES)
                .withTexture("Sampler0", texture)
                .sortOnUpload()
                .createRenderSetup()));

    /**
     * Memoized: the first call with a given texture Identifier creates a RenderType bound to
     * MUZZLE_FLASH with that texture in Sampler0, and later calls with an equal Identifier return
     * the same instance. sortOnUpload requests sorting of the quads when the buffer is uploaded.
     * Every RenderType from this factory shares the name pointblank_muzzle_flash, so the name does
     * not tell textures apart.
     */
    private static final Function<Identifier, RenderType> MUZZLE_FLASH_RENDER_TYPES =
        Util.memoize(texture -> RenderType.create("pointblank_muzzle_flash",
            RenderSetup.builder(MUZZLE_FLASH)
                .withTexture("Sampler0", texture)
                .sortOnUpload()
                .createRenderSetup()));

    /**
     * Same shape as the muzzle-flash factory, but bound to MUZZLE_FLASH_COMPAT, which differs only
     * in using TRANSLUCENT rather than LIGHTNING blend.
     */
    private static final Function<Identifier, RenderType> MUZZLE_FLASH_COMPAT_RENDER_TYPES =
        Util.memoize(texture -> RenderType.create("pointblank_muzzle_flash_compat",
            RenderSetup.builder(MUZZLE_FLASH_COMPAT)
                .withTexture("Sampler0", texture)
                .sortOnUpload()
                .createRenderSetup()));

    /**
     * Per-texture cache for FIRST_PERSON_MUZZLE_FLASH_COMPAT. That pipeline has the same settings
     * as MUZZLE_FLASH under its own location, so the two cannot be swapped in RenderType identity
     * even though they render alike.
     */
    private static final Function<Identifier, RenderType> FIRST_PERSON_MUZZLE_FLASH_COMPAT_RENDER_TYPES =
        Util.memoize(texture -> RenderType.create("pointblank_first_person_muzzle_flash_compat",
            RenderSetup.builder(FIRST_PERSON_MUZZLE_FLASH_COMPAT)
                .withTexture("Sampler0", texture)
                .sortOnUpload()
                .createRenderSetup()));

    /**
     * The four effect factories call useLightmap because their pipelines come from ENTITY_SNIPPET,
     * which declares the Sampler2 lightmap. The sprite factories leave it out, since the emissive
     * snippet has no lightmap sampler. This one serves translucent effects with no depth state at
     * all, so they draw over geometry whatever its depth.
     */
    private static final Function<Identifier, RenderType> EFFECT_TRANSLUCENT_NO_DEPTH_RENDER_TYPES =
        Util.memoize(texture -> RenderType.create("pointblank_effect_translucent_no_depth",
            RenderSetup.builder(EFFECT_TRANSLUCENT_NO_DEPTH)
                .withTexture("Sampler0", texture)
                .useLightmap()
                .sortOnUpload()
                .createRenderSetup()));

    /**
     * Lightmapped translucent effect types, with depth test but no depth write.
     * getEffectRenderType returns these for a non-ADDITIVE mode with depthTest true and glow off.
     */
    private static final Function<Identifier, RenderType> EFFECT_TRANSLUCENT_RENDER_TYPES =
        Util.memoize(texture -> RenderType.create("pointblank_effect_translucent",
            RenderSetup.builder(EFFECT_TRANSLUCENT)
                .withTexture("Sampler0", texture)
                .useLightmap()
                .sortOnUpload()
                .createRenderSetup()));

    /**
     * Lightmapped LIGHTNING-blend effect types with depth test. getEffectRenderType returns these
     * for the ADDITIVE mode with depthTest true and glow off.
     */
    private static final Function<Identifier, RenderType> EFFECT_ADDITIVE_RENDER_TYPES =
        Util.memoize(texture -> RenderType.create("pointblank_effect_additive",
            RenderSetup.builder(EFFECT_ADDITIVE)
                .withTexture("Sampler0", texture)
                .useLightmap()
                .sortOnUpload()
                .createRenderSetup()));

    /**
     * Lightmapped LIGHTNING-blend effect types without any depth state. getEffectRenderType
     * returns these for the ADDITIVE mode with depthTest false and glow off.
     */
    private static final Function<Identifier, RenderType> EFFECT_ADDITIVE_NO_DEPTH_RENDER_TYPES =
        Util.memoize(texture -> RenderType.create("pointblank_effect_additive_no_depth",
            RenderSetup.builder(EFFECT_ADDITIVE_NO_DEPTH)
                .withTexture("Sampler0", texture)
                .useLightmap()
                .sortOnUpload()
                .createRenderSetup()));

    /**
     * Keyed by ShaderAwareTextureKey instead of the bare Identifier, so each texture and flag pair
     * owns its cached RenderType and its own stencil registration.
     */
    private static final Function<ShaderAwareTextureKey, RenderType> GLOW_EMISSIVE_RENDER_TYPES =
        Util.memoize(key -> {
            // The block body is needed so that the new RenderType can be registered for stencil
            // handling before it is returned and cached.
            RenderType rt = RenderType.create("pointblank_glow_emissive",
                RenderSetup.builder(GLOW_EMISSIVE)
                    .withTexture("Sampler0", key.texture())
                    .sortOnUpload()
                    .createRenderSetup());
            // This runs inside the memoized function, so it happens once per new key and never on
            // a cache hit. A type handed out by glowEmissive has therefore always been registered
            // with StencilState.GLOW before any caller receives it.
            StencilStateRegistry.register(rt, StencilState.GLOW);
            // The value returned here is what the memo stores, so the registered instance is also
            // the one later calls get back.
            return rt;
        });

    /**
     * Keyed by texture alone; apart from that it follows the glow-emissive factory, including the
     * GLOW stencil registration on first creation.
     */
    private static final Function<Identifier, RenderType> FIRST_PERSON_RETICLE_COMPAT_RENDER_TYPES =
        Util.memoize(texture -> {
            // Built on FIRST_PERSON_RETICLE_COMPAT, whose blend, depth and define settings match
            // GLOW_EMISSIVE, with the texture bound to Sampler0.
            RenderType rt = RenderType.create("pointblank_first_person_reticle_compat",
                RenderSetup.builder(FIRST_PERSON_RETICLE_COMPAT)
                    .withTexture("Sampler0", texture)
                    .sortOnUpload()
                    .createRenderSetup());
            // Registers the reticle type with the same GLOW stencil state as the glow-emissive
            // types, once per distinct texture.
            StencilStateRegistry.register(rt, StencilState.GLOW);
            // Returns the registered type so that the cached instance and the registered instance
            // are the same object.
            return rt;
        });

    /**
     * Emissive translucent sprite types with depth test and no depth write. getSpriteRenderType
     * returns these for a non-ADDITIVE mode with depthTest true.
     */
    private static final Function<Identifier, RenderType> SPRITE_TRANSLUCENT_RENDER_TYPES =
        Util.memoize(texture -> RenderType.create("pointblank_sprite_translucent",
            RenderSetup.builder(SPRITE_TRANSLUCENT)
                .withTexture("Sampler0", texture)
                .sortOnUpload()
                .createRenderSetup()));

    /**
     * Emissive LIGHTNING-blend sprite types with depth test. getSpriteRenderType returns these for
     * ADDITIVE with depthTest true.
     */
    private static final Function<Identifier, RenderType> SPRITE_ADDITIVE_RENDER_TYPES =
        Util.memoize(texture -> RenderType.create("pointblank_sprite_additive",
            RenderSetup.builder(SPRITE_ADDITIVE)
                .withTexture("Sampler0", texture)
                .sortOnUpload()
                .createRenderSetup()));

    /**
     * Emissive translucent sprite types with no depth state, picked for a non-ADDITIVE mode when
     * depthTest is false.
     */
    private static final Function<Identifier, RenderType> SPRITE_TRANSLUCENT_NO_DEPTH_RENDER_TYPES =
        Util.memoize(texture -> RenderType.create("pointblank_sprite_translucent_no_depth",
            RenderSetup.builder(SPRITE_TRANSLUCENT_NO_DEPTH)
                .withTexture("Sampler0", texture)
                .sortOnUpload()
                .createRenderSetup()));

    /**
     * Emissive LIGHTNING-blend sprite types with no depth state, picked for ADDITIVE when
     * depthTest is false.
     */
    private static final Function<Identifier, RenderType> SPRITE_ADDITIVE_NO_DEPTH_RENDER_TYPES =
        Util.memoize(texture -> RenderType.create("pointblank_sprite_additive_no_depth",
            RenderSetup.builder(SPRITE_ADDITIVE_NO_DEPTH)
                .withTexture("Sampler0", texture)
                .sortOnUpload()
                .createRenderSetup()));

    /**
     * Returns the cached translucent sprite type for this texture, creating it on the first
     * request.
     */
    public static RenderType spriteTranslucent(Identifier texture) {
        return SPRITE_TRANSLUCENT_RENDER_TYPES.apply(texture);
    }

    /**
     * Returns the cached LIGHTNING-blend sprite type for this texture, creating it on the first
     * request.
     */
    public static RenderType spriteAdditive(Identifier texture) {
        return SPRITE_ADDITIVE_RENDER_TYPES.apply(texture);
    }

    /**
     * Returns the cached translucent sprite type with no depth state for this texture.
     */
    public static RenderType spriteTranslucentNoDepth(Identifier texture) {
        return SPRITE_TRANSLUCENT_NO_DEPTH_RENDER_TYPES.apply(texture);
    }

    /**
     * Returns the cached LIGHTNING-blend sprite type with no depth state for this texture.
     */
    public static RenderType spriteAdditiveNoDepth(Identifier texture) {
        return SPRITE_ADDITIVE_NO_DEPTH_RENDER_TYPES.apply(texture);
    }

    /**
     * Chooses among the four sprite accessors by blend mode and depth flag. For example, (texture,
     * ADDITIVE, false) goes to spriteAdditiveNoDepth, and (texture, any other mode, true) goes to
     * spriteTranslucent.
     */
    public static RenderType getSpriteRenderType(Identifier texture, Effect.BlendMode blendMode, boolean depthTest) {
        // Only ADDITIVE is tested by reference equality. Every other BlendMode value, and a null
        // blendMode, falls through to the translucent branch without throwing.
        if (blendMode == Effect.BlendMode.ADDITIVE) {
            // For ADDITIVE, depthTest chooses between the depth-tested LIGHTNING-blend type and
            // the one with no depth state.
            return depthTest ? spriteAdditive(texture) : spriteAdditiveNoDepth(texture);
        }
        // Fallback for every non-ADDITIVE mode. depthTest chooses the translucent type with or
        // without depth state.
        return depthTest ? spriteTranslucent(texture) : spriteTranslucentNoDepth(texture);
    }

    /**
     * Returns the cached ADDITIVE-blend emissive type for this texture; each distinct Identifier
     * gets its own instance.
     */
    public static RenderType additiveEyes(Identifier texture) {
        return ADDITIVE_EYES_RENDER_TYPES.apply(texture);
    }

    /**
     * Returns the cached LIGHTNING-blend muzzle-flash type for this texture.
     */
    public static RenderType muzzleFlash(Identifier texture) {
        return MUZZLE_FLASH_RENDER_TYPES.apply(texture);
    }

    /**
     * Returns the cached TRANSLUCENT-blend muzzle-flash type for this texture.
     */
    public static RenderType muzzleFlashCompat(Identifier texture) {
        return MUZZLE_FLASH_COMPAT_RENDER_TYPES.apply(texture);
    }

    /**
     * Returns the cached first-person compat muzzle-flash type for this texture.
     */
    public static RenderType firstPersonMuzzleFlashCompat(Identifier texture) {
        return FIRST_PERSON_MUZZLE_FLASH_COMPAT_RENDER_TYPES.apply(texture);
    }

    /**
     * Returns the cached lightmapped translucent effect type with depth test.
     */
    public static RenderType effectTranslucent(Identifier texture) {
        return EFFECT_TRANSLUCENT_RENDER_TYPES.apply(texture);
    }

    /**
     * Returns the cached lightmapped LIGHTNING-blend effect type with depth test.
     */
    public static RenderType effectAdditive(Identifier texture) {
        return EFFECT_ADDITIVE_RENDER_TYPES.apply(texture);
    }

    /**
     * Returns the cached lightmapped translucent effect type with no depth state.
     */
    public static RenderType effectTranslucentNoDepth(Identifier texture) {
        return EFFECT_TRANSLUCENT_NO_DEPTH_RENDER_TYPES.apply(texture);
    }

    /**
     * Returns the cached lightmapped LIGHTNING-blend effect type with no depth state.
     */
    public static RenderType effectAdditiveNoDepth(Identifier texture) {
        return EFFECT_ADDITIVE_NO_DEPTH_RENDER_TYPES.apply(texture);
    }

    /**
     * Picks an effect render type by blend mode and depth test;
     * with glow enabled the emissive sprite variants are used.
     */
    public static RenderType getEffectRenderType(Identifier texture, Effect.BlendMode blendMode, boolean depthTest, boolean glowEnabled) {
        // The glow flag is checked first and overrides the lightmapped effect types entirely. For
        // example, (texture, ADDITIVE, true, true) returns spriteAdditive rather than
        // effectAdditive.
        if (glowEnabled) {
            // Delegates to the sprite selector, so the blend and depth rules there apply
            // unchanged, and the returned type uses the emissive snippet without a lightmap.
            return getSpriteRenderType(texture, blendMode, depthTest);
        }
        // The same reference test as in getSpriteRenderType, so a null or non-ADDITIVE mode ends
        // up translucent.
        if (blendMode == Effect.BlendMode.ADDITIVE) {
            // Lightmapped LIGHTNING-blend effect types, with or without depth state according to
            // depthTest.
            return depthTest ? effectAdditive(texture) : effectAdditiveNoDepth(texture);
        }
        // Lightmapped translucent effect types, with or without depth state according to
        // depthTest.
        return depthTest ? effectTranslucent(texture) : effectTranslucentNoDepth(texture);
    }

    /**
     * Wraps both arguments in a fresh key on every call. Lookup still hits the cache because the
     * record compares by value, and the GLOW stencil registration happens only the first time a
     * pair is seen.
     */
    public static RenderType glowEmissive(Identifier texture, boolean shadersEnabled) {
        // The shadersEnabled flag only separates cache entries; the RenderType that is built
        // depends only on the texture.
        return GLOW_EMISSIVE_RENDER_TYPES.apply(new ShaderAwareTextureKey(texture, shadersEnabled));
    }

    /**
     * Returns the cached reticle type for this texture, registered with the GLOW stencil state
     * when it was first created.
     */
    public static RenderType firstPersonReticleCompat(Identifier texture) {
        // Cache lookup keyed by the Identifier's equality, so equal identifiers share one
        // RenderType and one stencil registration.
        return FIRST_PERSON_RETICLE_COMPAT_RENDER_TYPES.apply(texture);
    }

    /** Call early to ensure this class is loaded and its pipelines registered. */
    public static void init() {}
}
