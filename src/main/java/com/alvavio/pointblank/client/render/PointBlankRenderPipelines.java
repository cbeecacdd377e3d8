package com.alvavio.pointblank.client.render;

import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.alvavio.pointblank.client.effect.Effect;

import java.util.function.Function;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;

/**
 * Defines the core and see-through {@link RenderPipeline}s used for view-hand/see-through rendering,
 * and the corresponding {@link RenderType}s that wire a sampler texture to each pipeline.
 *
 * <p>{@link RenderType}s are memoized, so each texture gets a stable,
 * identity-consistent render type instead of a fresh instance per call.
 */
public final class PointBlankRenderPipelines {

	/** Cache key for shader-dependent RenderType memoization. Stores the texture
	 *  plus a snapshot of the shader-pack state, so a different shader-pack state
	 *  maps to a separate cached RenderType. */
	private record ShaderAwareTextureKey(net.minecraft.resources.Identifier texture, boolean shaderPackEnabled) {}

	/**
	 * Holds only static pipelines and factories, so it is never instantiated.
	 */
	private PointBlankRenderPipelines() {
	}

	/**
	 * Mask-only pipeline based on vanilla's {@code ENTITY_SNIPPET}. Color and depth
	 * writes are disabled.
	 */
	public static final RenderPipeline SEE_THROUGH_MASK = RenderPipelines
			.register(RenderPipeline.builder(RenderPipelines.ENTITY_SNIPPET)
					.withLocation(Identifier.fromNamespaceAndPath("pointblank", "pipeline/see_through_mask"))
					.withShaderDefine("ALPHA_CUTOUT", 0.1f)
					.withSampler("Sampler1")
					.withCull(false)
					.withColorWrite(false)
					.withDepthWrite(false)
					.withDepthTestFunction(DepthTestFunction.LEQUAL_DEPTH_TEST)
					.build());

	/**
	 * Overlay pipeline using the position_tex_color shader with translucent blending
	 * and no depth writes.
	 */
	public static final RenderPipeline SEE_THROUGH_OVERLAY = RenderPipelines
			.register(RenderPipeline.builder(RenderPipelines.MATRICES_PROJECTION_SNIPPET)
					.withLocation(Identifier.fromNamespaceAndPath("pointblank", "pipeline/see_through_overlay"))
					.withVertexShader("core/position_tex_color")
					.withFragmentShader("core/position_tex_color")
					.withShaderDefine("ALPHA_CUTOUT", 0.01f)
					.withSampler("Sampler0")
					.withBlend(BlendFunction.TRANSLUCENT)
					.withCull(false)
					.withDepthWrite(false)
					.withDepthTestFunction(DepthTestFunction.LEQUAL_DEPTH_TEST)
					.withVertexFormat(DefaultVertexFormat.POSITION_TEX_COLOR, VertexFormat.Mode.QUADS)
					.build());

	/**
	 * Entity cutout pipeline without culling, based on the ENTITY pipeline family
	 * with per-face lighting.
	 */
	public static final RenderPipeline ENTITY_CUTOUT_NO_CULL_STENCIL = RenderPipelines
			.register(RenderPipeline.builder(RenderPipelines.ENTITY_SNIPPET)
					.withLocation(Identifier.fromNamespaceAndPath("pointblank", "pipeline/entity_cutout_stencil"))
					.withShaderDefine("ALPHA_CUTOUT", 0.1f)
					.withShaderDefine("PER_FACE_LIGHTING")
					.withSampler("Sampler1")
					.withCull(false)
					.build());

	/**
	 * Additive eyes pipeline: entity shader with additive blending, no overlay and
	 * no cardinal lighting, built on MATRICES_FOG_SNIPPET.
	 */
	public static final RenderPipeline ADDITIVE_EYES = RenderPipelines
			.register(RenderPipeline.builder(RenderPipelines.MATRICES_FOG_SNIPPET)
					.withLocation(Identifier.fromNamespaceAndPath("pointblank", "pipeline/additive_eyes"))
					.withVertexShader("core/entity")
					.withFragmentShader("core/entity")
					.withShaderDefine("ALPHA_CUTOUT", 0.01f)
					.withShaderDefine("EMISSIVE")
					.withShaderDefine("NO_OVERLAY")
					.withShaderDefine("NO_CARDINAL_LIGHTING")
					.withSampler("Sampler0")
					.withBlend(BlendFunction.ADDITIVE)
					.withDepthWrite(false)
					.withVertexFormat(DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS)
					.build());

	/**
	 * PiP auxiliary pipeline used to draw aux quads (such as the crosshair).
	 */
	public static final RenderPipeline PIP_AUX = RenderPipelines
			.register(RenderPipeline.builder(RenderPipelines.MATRICES_PROJECTION_SNIPPET)
					.withLocation(Identifier.fromNamespaceAndPath("pointblank", "pipeline/pip_aux"))
					// Custom aux shader.
					.withVertexShader("core/pointblank_aux")
					.withFragmentShader("core/pointblank_aux")
					.withSampler("Sampler0")
					.withCull(false)
					.withDepthTestFunction(DepthTestFunction.LEQUAL_DEPTH_TEST)
					.withVertexFormat(DefaultVertexFormat.POSITION_TEX_COLOR, VertexFormat.Mode.QUADS)
					.build());

	/**
	 * Muzzle-flash sprite pipeline: emissive entity shader with additive
	 * (LIGHTNING) blending.
	 */
	public static final RenderPipeline MUZZLE_FLASH = RenderPipelines
			.register(RenderPipeline.builder(RenderPipelines.MATRICES_FOG_SNIPPET)
					.withLocation(Identifier.fromNamespaceAndPath("pointblank", "pipeline/muzzle_flash"))
					.withVertexShader("core/entity")
					.withFragmentShader("core/entity")
					.withShaderDefine("ALPHA_CUTOUT", 0.01f)
					.withShaderDefine("EMISSIVE")
					.withShaderDefine("NO_OVERLAY")
					.withShaderDefine("NO_CARDINAL_LIGHTING")
					.withSampler("Sampler0")
					.withBlend(BlendFunction.LIGHTNING)
					.withCull(false)
					.withDepthWrite(false)
					.withDepthTestFunction(DepthTestFunction.LEQUAL_DEPTH_TEST)
					.withVertexFormat(DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS)
					.build());

	/**
	 * Compat-mode muzzle-flash pipeline. Identical to {@link #MUZZLE_FLASH} except the
	 * blend function is {@link BlendFunction#TRANSLUCENT}.
	 */
	public static final RenderPipeline MUZZLE_FLASH_COMPAT = RenderPipelines
			.register(RenderPipeline.builder(RenderPipelines.MATRICES_FOG_SNIPPET)
					.withLocation(Identifier.fromNamespaceAndPath("pointblank", "pipeline/muzzle_flash_compat"))
					.withVertexShader("core/entity")
					.withFragmentShader("core/entity")
					.withShaderDefine("ALPHA_CUTOUT", 0.01f)
					.withShaderDefine("EMISSIVE")
					.withShaderDefine("NO_OVERLAY")
					.withShaderDefine("NO_CARDINAL_LIGHTING")
					.withSampler("Sampler0")
					.withBlend(BlendFunction.TRANSLUCENT)
					.withCull(false)
					.withDepthWrite(false)
					.withDepthTestFunction(DepthTestFunction.LEQUAL_DEPTH_TEST)
					.withVertexFormat(DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS)
					.build());

	/**
	 * First-person muzzle-flash compat pipeline, registered under its own location
	 * with {@link BlendFunction#LIGHTNING} blending.
	 */
	public static final RenderPipeline FIRST_PERSON_MUZZLE_FLASH_COMPAT = RenderPipelines
			.register(RenderPipeline.builder(RenderPipelines.MATRICES_FOG_SNIPPET)
					.withLocation(Identifier.fromNamespaceAndPath("pointblank", "pipeline/first_person_muzzle_flash_compat"))
					.withVertexShader("core/entity")
					.withFragmentShader("core/entity")
					.withShaderDefine("ALPHA_CUTOUT", 0.01f)
					.withShaderDefine("EMISSIVE")
					.withShaderDefine("NO_OVERLAY")
					.withShaderDefine("NO_CARDINAL_LIGHTING")
					.withSampler("Sampler0")
					.withBlend(BlendFunction.LIGHTNING)
					.withCull(false)
					.withDepthWrite(false)
					.withDepthTestFunction(DepthTestFunction.LEQUAL_DEPTH_TEST)
					.withVertexFormat(DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS)
					.build());

	/**
	 * Glow-emissive compat pipeline. Same setup as {@link #MUZZLE_FLASH} but uses
	 * TRANSLUCENT blend instead of LIGHTNING (additive).
	 */
	public static final RenderPipeline GLOW_EMISSIVE = RenderPipelines
			.register(RenderPipeline.builder(RenderPipelines.MATRICES_FOG_SNIPPET)
					.withLocation(Identifier.fromNamespaceAndPath("pointblank", "pipeline/glow_emissive"))
					.withVertexShader("core/entity")
					.withFragmentShader("core/entity")
					.withShaderDefine("ALPHA_CUTOUT", 0.01f)
					.withShaderDefine("EMISSIVE")
					.withShaderDefine("NO_OVERLAY")
					.withShaderDefine("NO_CARDINAL_LIGHTING")
					.withSampler("Sampler0")
					.withBlend(BlendFunction.TRANSLUCENT)
					.withCull(false)
					.withDepthWrite(false)
					.withDepthTestFunction(DepthTestFunction.LEQUAL_DEPTH_TEST)
					.withVertexFormat(DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS)
					.build());

	/**
	 * First-person reticle compat pipeline. Same setup as {@link #GLOW_EMISSIVE},
	 * registered under its own location; its render types are bound to the glow
	 * stencil state via {@link PointBlankRenderPipelines#firstPersonReticleCompat}.
	 */
	public static final RenderPipeline FIRST_PERSON_RETICLE_COMPAT = RenderPipelines
			.register(RenderPipeline.builder(RenderPipelines.MATRICES_FOG_SNIPPET)
					.withLocation(Identifier.fromNamespaceAndPath("pointblank", "pipeline/first_person_reticle_compat"))
					.withVertexShader("core/entity")
					.withFragmentShader("core/entity")
					.withShaderDefine("ALPHA_CUTOUT", 0.01f)
					.withShaderDefine("EMISSIVE")
					.withShaderDefine("NO_OVERLAY")
					.withShaderDefine("NO_CARDINAL_LIGHTING")
					.withSampler("Sampler0")
					.withBlend(BlendFunction.TRANSLUCENT)
					.withCull(false)
					.withDepthWrite(false)
					.withDepthTestFunction(DepthTestFunction.LEQUAL_DEPTH_TEST)
					.withVertexFormat(DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS)
					.build());

	/**
	 * Translucent effect pipeline with normal alpha blending.
	 */
	public static final RenderPipeline EFFECT_TRANSLUCENT = RenderPipelines
			.register(RenderPipeline.builder(RenderPipelines.ENTITY_SNIPPET)
					.withLocation(Identifier.fromNamespaceAndPath("pointblank", "pipeline/effect_translucent"))
					.withShaderDefine("ALPHA_CUTOUT", 0.01f)
					.withShaderDefine("NO_OVERLAY")
					.withShaderDefine("NO_CARDINAL_LIGHTING")
					.withBlend(BlendFunction.TRANSLUCENT)
					.withCull(false)
					.withDepthWrite(false)
					.withDepthTestFunction(DepthTestFunction.LEQUAL_DEPTH_TEST)
					.build());

	/**
	 * Additive effect pipeline for glowing effects.
	 */
	public static final RenderPipeline EFFECT_ADDITIVE = RenderPipelines
			.register(RenderPipeline.builder(RenderPipelines.ENTITY_SNIPPET)
					.withLocation(Identifier.fromNamespaceAndPath("pointblank", "pipeline/effect_additive"))
					.withShaderDefine("ALPHA_CUTOUT", 0.01f)
					.withShaderDefine("NO_OVERLAY")
					.withShaderDefine("NO_CARDINAL_LIGHTING")
					.withBlend(BlendFunction.LIGHTNING)
					.withCull(false)
					.withDepthWrite(false)
					.withDepthTestFunction(DepthTestFunction.LEQUAL_DEPTH_TEST)
					.build());

	/**
	 * Translucent effect pipeline without depth testing, so effects always draw
	 * over world geometry.
	 */
	public static final RenderPipeline EFFECT_TRANSLUCENT_NO_DEPTH = RenderPipelines
			.register(RenderPipeline.builder(RenderPipelines.ENTITY_SNIPPET)
					.withLocation(Identifier.fromNamespaceAndPath("pointblank", "pipeline/effect_translucent_no_depth"))
					.withShaderDefine("ALPHA_CUTOUT", 0.01f)
					.withShaderDefine("NO_OVERLAY")
					.withShaderDefine("NO_CARDINAL_LIGHTING")
					.withBlend(BlendFunction.TRANSLUCENT)
					.withCull(false)
					.withDepthWrite(false)
					.withDepthTestFunction(DepthTestFunction.NO_DEPTH_TEST)
					.build());

	/**
	 * Emissive sprite pipeline with normal alpha blending.
	 */
	public static final RenderPipeline SPRITE_TRANSLUCENT = RenderPipelines
			.register(RenderPipeline.builder(RenderPipelines.MATRICES_FOG_SNIPPET)
					.withLocation(Identifier.fromNamespaceAndPath("pointblank", "pipeline/sprite_translucent"))
					.withVertexShader("core/entity")
					.withFragmentShader("core/entity")
					.withShaderDefine("ALPHA_CUTOUT", 0.01f)
					.withShaderDefine("EMISSIVE")
					.withShaderDefine("NO_OVERLAY")
					.withShaderDefine("NO_CARDINAL_LIGHTING")
					.withSampler("Sampler0")
					.withBlend(BlendFunction.TRANSLUCENT)
					.withCull(false)
					.withDepthWrite(false)
					.withDepthTestFunction(DepthTestFunction.LEQUAL_DEPTH_TEST)
					.withVertexFormat(DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS)
					.build());

	/**
	 * Emissive sprite pipeline with additive (LIGHTNING) blending.
	 */
	public static final RenderPipeline SPRITE_ADDITIVE = RenderPipelines
			.register(RenderPipeline.builder(RenderPipelines.MATRICES_FOG_SNIPPET)
					.withLocation(Identifier.fromNamespaceAndPath("pointblank", "pipeline/sprite_additive"))
					.withVertexShader("core/entity")
					.withFragmentShader("core/entity")
					.withShaderDefine("ALPHA_CUTOUT", 0.01f)
					.withShaderDefine("EMISSIVE")
					.withShaderDefine("NO_OVERLAY")
					.withShaderDefine("NO_CARDINAL_LIGHTING")
					.withSampler("Sampler0")
					.withBlend(BlendFunction.LIGHTNING)
					.withCull(false)
					.withDepthWrite(false)
					.withDepthTestFunction(DepthTestFunction.LEQUAL_DEPTH_TEST)
					.withVertexFormat(DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS)
					.build());

	/**
	 * No-depth variant of the emissive sprite translucent pipeline.
	 */
	public static final RenderPipeline SPRITE_TRANSLUCENT_NO_DEPTH = RenderPipelines
			.register(RenderPipeline.builder(RenderPipelines.MATRICES_FOG_SNIPPET)
					.withLocation(Identifier.fromNamespaceAndPath("pointblank", "pipeline/sprite_translucent_no_depth"))
					.withVertexShader("core/entity")
					.withFragmentShader("core/entity")
					.withShaderDefine("ALPHA_CUTOUT", 0.01f)
					.withShaderDefine("EMISSIVE")
					.withShaderDefine("NO_OVERLAY")
					.withShaderDefine("NO_CARDINAL_LIGHTING")
					.withSampler("Sampler0")
					.withBlend(BlendFunction.TRANSLUCENT)
					.withCull(false)
					.withDepthWrite(false)
					.withDepthTestFunction(DepthTestFunction.NO_DEPTH_TEST)
					.withVertexFormat(DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS)
					.build());

	/**
	 * No-depth variant of the emissive sprite additive pipeline.
	 */
	public static final RenderPipeline SPRITE_ADDITIVE_NO_DEPTH = RenderPipelines
			.register(RenderPipeline.builder(RenderPipelines.MATRICES_FOG_SNIPPET)
					.withLocation(Identifier.fromNamespaceAndPath("pointblank", "pipeline/sprite_additive_no_depth"))
					.withVertexShader("core/entity")
					.withFragmentShader("core/entity")
					.withShaderDefine("ALPHA_CUTOUT", 0.01f)
					.withShaderDefine("EMISSIVE")
					.withShaderDefine("NO_OVERLAY")
					.withShaderDefine("NO_CARDINAL_LIGHTING")
					.withSampler("Sampler0")
					.withBlend(BlendFunction.LIGHTNING)
					.withCull(false)
					.withDepthWrite(false)
					.withDepthTestFunction(DepthTestFunction.NO_DEPTH_TEST)
					.withVertexFormat(DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS)
					.build());

	/**
	 * No-depth variant of the additive effect pipeline.
	 */
	public static final RenderPipeline EFFECT_ADDITIVE_NO_DEPTH = RenderPipelines
			.register(RenderPipeline.builder(RenderPipelines.ENTITY_SNIPPET)
					.withLocation(Identifier.fromNamespaceAndPath("pointblank", "pipeline/effect_additive_no_depth"))
					.withShaderDefine("ALPHA_CUTOUT", 0.01f)
					.withShaderDefine("NO_OVERLAY")
					.withShaderDefine("NO_CARDINAL_LIGHTING")
					.withBlend(BlendFunction.LIGHTNING)
					.withCull(false)
					.withDepthWrite(false)
					.withDepthTestFunction(DepthTestFunction.NO_DEPTH_TEST)
					.build());

	/**
	 * Calling this early forces the pipeline fields to be built and registered before any
	 * RenderType below refers to them.
	 */
	public static void init() {
		// Triggers the static RenderPipeline registrations above via class initialization.
	}

	// ---------- memoized RenderTypes ----------

	private static final Function<Identifier, RenderType> ADDITIVE_EYES_RENDER_TYPES = Util.memoize(texture ->
			RenderType.create("pointblank_additive_eyes", RenderSetup.builder(ADDITIVE_EYES)
			.withTexture("Sampler0", texture)
			.sortOnUpload()
			.createRenderSetup()));

	/**
	 * Sorting on upload matters here because these blended quads do not write depth.
	 */
	private static final Function<Identifier, RenderType> MUZZLE_FLASH_RENDER_TYPES = Util.memoize(texture ->
			RenderType.create("pointblank_muzzle_flash", RenderSetup.builder(MUZZLE_FLASH)
			.withTexture("Sampler0", texture)
			.sortOnUpload()
			.createRenderSetup()));

	/**
	 * Separate cache from MUZZLE_FLASH_RENDER_TYPES, so the same texture maps to two different
	 * RenderTypes depending on the blend mode.
	 */
	private static final Function<Identifier, RenderType> MUZZLE_FLASH_COMPAT_RENDER_TYPES = Util.memoize(texture ->
			RenderType.create("pointblank_muzzle_flash_compat", RenderSetup.builder(MUZZLE_FLASH_COMPAT)
			.withTexture("Sampler0", texture)
			.sortOnUpload()
			.createRenderSetup()));

	/** First-person compat variant of the muzzle-flash render types. */
	private static final Function<Identifier, RenderType> FIRST_PERSON_MUZZLE_FLASH_COMPAT_RENDER_TYPES = Util.memoize(texture ->
			RenderType.create("pointblank_first_person_muzzle_flash_compat", RenderSetup.builder(FIRST_PERSON_MUZZLE_FLASH_COMPAT)
			.withTexture("Sampler0", texture)
			.sortOnUpload()
			.createRenderSetup()));

	/**
	 * The ENTITY_SNIPPET effect types add useLightmap, unlike the emissive sprite types, so
	 * effects on these pipelines take on world lighting.
	 */
	private static final Function<Identifier, RenderType> EFFECT_TRANSLUCENT_NO_DEPTH_RENDER_TYPES = Util.memoize(texture ->
			RenderType.create("pointblank_effect_translucent_no_depth", RenderSetup.builder(EFFECT_TRANSLUCENT_NO_DEPTH)
			.withTexture("Sampler0", texture)
			.useLightmap()
			.sortOnUpload()
			.createRenderSetup()));

	/**
	 * Depth-tested translucent effect type; it is the one chosen when the blend mode is not
	 * additive, depth testing is on and glow is off.
	 */
	private static final Function<Identifier, RenderType> EFFECT_TRANSLUCENT_RENDER_TYPES = Util.memoize(texture ->
			RenderType.create("pointblank_effect_translucent", RenderSetup.builder(EFFECT_TRANSLUCENT)
			.withTexture("Sampler0", texture)
			.useLightmap()
			.sortOnUpload()
			.createRenderSetup()));

	/**
	 * Additive counterpart of the lightmapped effect types, built on LIGHTNING blending.
	 */
	private static final Function<Identifier, RenderType> EFFECT_ADDITIVE_RENDER_TYPES = Util.memoize(texture ->
			RenderType.create("pointblank_effect_additive", RenderSetup.builder(EFFECT_ADDITIVE)
			.withTexture("Sampler0", texture)
			.useLightmap()
			.sortOnUpload()
			.createRenderSetup()));

	/**
	 * No-depth additive effect type; with depth writes also off, it neither hides nor is hidden by
	 * other geometry.
	 */
	private static final Function<Identifier, RenderType> EFFECT_ADDITIVE_NO_DEPTH_RENDER_TYPES = Util.memoize(texture ->
			RenderType.create("pointblank_effect_additive_no_depth", RenderSetup.builder(EFFECT_ADDITIVE_NO_DEPTH)
			.withTexture("Sampler0", texture)
			.useLightmap()
			.sortOnUpload()
			.createRenderSetup()));

	/** Glow-emissive compat RenderType using the TRANSLUCENT {@link #GLOW_EMISSIVE}
	 *  pipeline. Memoized — see class doc. */
	private static final Function<ShaderAwareTextureKey, RenderType> GLOW_EMISSIVE_RENDER_TYPES = Util.memoize(key -> {
		// The shader-pack flag only splits the cache, so the same texture with the flag on and off
		// yields two distinct RenderType instances, each registered once with the glow stencil
		// state.
		RenderType rt = RenderType.create("pointblank_glow_emissive", RenderSetup.builder(GLOW_EMISSIVE)
				.withTexture("Sampler0", key.texture())
				.sortOnUpload()
				.createRenderSetup());
		// Binds the glow stencil state to this render type.
		StencilStateRegistry.register(rt, StencilState.GLOW);
		// The returned instance is the one stored by the memoizer and the one registered with the
		// stencil state, so callers and the registry share a single object.
		return rt;
	});

	/**
	 * Returns a shared first-person reticle compat RenderType bound to the given
	 * texture, registered with the glow stencil state.
	 */
	public static RenderType firstPersonReticleCompat(Identifier texture) {
		// Repeated calls with an equal texture return the same instance and do not register it
		// again.
		return FIRST_PERSON_RETICLE_COMPAT_RENDER_TYPES.apply(texture);
	}

	/**
	 * Declared after firstPersonReticleCompat but still assigned during class initialization,
	 * before any static method can run, so the accessor never sees this field as null.
	 */
	private static final Function<Identifier, RenderType> FIRST_PERSON_RETICLE_COMPAT_RENDER_TYPES = Util.memoize(
			texture -> {
				RenderType rt = RenderType.create("pointblank_first_person_reticle_compat",
						RenderSetup.builder(FIRST_PERSON_RETICLE_COMPAT)
								.withTexture("Sampler0", texture)
								.sortOnUpload()
								.createRenderSetup());
				// Registration runs inside the memoized factory, so it happens once per texture
				// rather than on every call to firstPersonReticleCompat.
				StencilStateRegistry.register(rt, StencilState.GLOW);
				// Returning the registered instance keeps the cached value and the stencil
				// registry in agreement.
				return rt;
			});

	// ----- Sprite RenderTypes (emissive sprite pipelines) -----

	private static final Function<Identifier, RenderType> SPRITE_TRANSLUCENT_RENDER_TYPES = Util.memoize(texture ->
			RenderType.create("pointblank_sprite_translucent", RenderSetup.builder(SPRITE_TRANSLUCENT)
			.withTexture("Sampler0", texture)
			.sortOnUpload()
			.createRenderSetup()));

	/**
	 * Like the other sprite types it omits useLightmap, so EMISSIVE output does not depend on
	 * world light.
	 */
	private static final Function<Identifier, RenderType> SPRITE_ADDITIVE_RENDER_TYPES = Util.memoize(texture ->
			RenderType.create("pointblank_sprite_additive", RenderSetup.builder(SPRITE_ADDITIVE)
			.withTexture("Sampler0", texture)
			.sortOnUpload()
			.createRenderSetup()));

	/**
	 * Same as SPRITE_TRANSLUCENT_RENDER_TYPES except that depth testing is turned off.
	 */
	private static final Function<Identifier, RenderType> SPRITE_TRANSLUCENT_NO_DEPTH_RENDER_TYPES = Util.memoize(texture ->
			RenderType.create("pointblank_sprite_translucent_no_depth", RenderSetup.builder(SPRITE_TRANSLUCENT_NO_DEPTH)
			.withTexture("Sampler0", texture)
			.sortOnUpload()
			.createRenderSetup()));

	/**
	 * Same as SPRITE_ADDITIVE_RENDER_TYPES except that depth testing is turned off.
	 */
	private static final Function<Identifier, RenderType> SPRITE_ADDITIVE_NO_DEPTH_RENDER_TYPES = Util.memoize(texture ->
			RenderType.create("pointblank_sprite_additive_no_depth", RenderSetup.builder(SPRITE_ADDITIVE_NO_DEPTH)
			.withTexture("Sampler0", texture)
			.sortOnUpload()
			.createRenderSetup()));

	/**
	 * Returns an emissive sprite translucent RenderType bound to the given texture.
	 */
	public static RenderType spriteTranslucent(Identifier texture) {
		// Memoized by texture, so equal identifiers return one shared instance.
		return SPRITE_TRANSLUCENT_RENDER_TYPES.apply(texture);
	}

	/**
	 * Returns a sprite additive RenderType bound to the given texture.
	 */
	public static RenderType spriteAdditive(Identifier texture) {
		// Memoized by texture, so equal identifiers return one shared instance.
		return SPRITE_ADDITIVE_RENDER_TYPES.apply(texture);
	}

	/**
	 * Returns a no-depth sprite translucent RenderType.
	 */
	public static RenderType spriteTranslucentNoDepth(Identifier texture) {
		// Memoized by texture, so equal identifiers return one shared instance.
		return SPRITE_TRANSLUCENT_NO_DEPTH_RENDER_TYPES.apply(texture);
	}

	/**
	 * Returns a no-depth sprite additive RenderType.
	 */
	public static RenderType spriteAdditiveNoDepth(Identifier texture) {
		// Memoized by texture, so equal identifiers return one shared instance.
		return SPRITE_ADDITIVE_NO_DEPTH_RENDER_TYPES.apply(texture);
	}

	/**
	 * Resolves an emissive sprite RenderType from the blend mode and depth test setting.
	 */
	public static RenderType getSpriteRenderType(Identifier texture, Effect.BlendMode blendMode, boolean depthTest) {
		// Only ADDITIVE selects the additive pipelines; every other blend mode falls through to
		// the translucent variants.
		if (blendMode == Effect.BlendMode.ADDITIVE) {
			// The depth flag chooses between LEQUAL_DEPTH_TEST and NO_DEPTH_TEST variants that
			// otherwise share blend and shader setup.
			return depthTest ? spriteAdditive(texture) : spriteAdditiveNoDepth(texture);
		}
		// Translucent sprite fallback used for every blend mode other than ADDITIVE.
		return depthTest ? spriteTranslucent(texture) : spriteTranslucentNoDepth(texture);
	}

	/** Returns a shared additive-eyes RenderType bound to the given texture. */
	public static RenderType additiveEyes(Identifier texture) {
		// Memoized by texture, so equal identifiers return one shared instance.
		return ADDITIVE_EYES_RENDER_TYPES.apply(texture);
	}

	/** Returns a shared muzzle-flash RenderType bound to the given texture. */
	public static RenderType muzzleFlash(Identifier texture) {
		// Memoized by texture, so equal identifiers return one shared instance.
		return MUZZLE_FLASH_RENDER_TYPES.apply(texture);
	}

	/** Compat-mode muzzle-flash RenderType bound to the given texture. Uses TRANSLUCENT
	 *  blend (alpha blending) instead of LIGHTNING (additive). */
	public static RenderType muzzleFlashCompat(Identifier texture) {
		// Memoized by texture, so equal identifiers return one shared instance.
		return MUZZLE_FLASH_COMPAT_RENDER_TYPES.apply(texture);
	}

	/** First-person compat muzzle-flash RenderType bound to the given texture. */
	public static RenderType firstPersonMuzzleFlashCompat(Identifier texture) {
		// Memoized by texture, so equal identifiers return one shared instance.
		return FIRST_PERSON_MUZZLE_FLASH_COMPAT_RENDER_TYPES.apply(texture);
	}

	// ----- Effect RenderType accessors (memoized by texture) -----

	/** Returns a shared translucent effect RenderType with normal alpha blending. */
	public static RenderType effectTranslucent(Identifier texture) {
		// Memoized by texture, so equal identifiers return one shared instance.
		return EFFECT_TRANSLUCENT_RENDER_TYPES.apply(texture);
	}

	/** Returns a shared additive effect RenderType for glowing effects. */
	public static RenderType effectAdditive(Identifier texture) {
		// Memoized by texture, so equal identifiers return one shared instance.
		return EFFECT_ADDITIVE_RENDER_TYPES.apply(texture);
	}

	/**
	 * Returns a no-depth translucent effect RenderType — effects always render
	 * over world geometry.
	 */
	public static RenderType effectTranslucentNoDepth(Identifier texture) {
		// Memoized by texture, so equal identifiers return one shared instance.
		return EFFECT_TRANSLUCENT_NO_DEPTH_RENDER_TYPES.apply(texture);
	}

	/**
	 * Returns a no-depth additive effect RenderType.
	 */
	public static RenderType effectAdditiveNoDepth(Identifier texture) {
		// Memoized by texture, so equal identifiers return one shared instance.
		return EFFECT_ADDITIVE_NO_DEPTH_RENDER_TYPES.apply(texture);
	}

	/**
	 * Resolves the appropriate RenderType for the given blend mode, texture,
	 * depth test setting and glow flag.
	 */
	public static RenderType getEffectRenderType(Identifier texture, Effect.BlendMode blendMode, boolean depthTest, boolean glowEnabled) {
		// The glow flag takes precedence over everything else, so glow effects switch to the
		// emissive MATRICES_FOG_SNIPPET pipelines and never reach the lightmapped ENTITY_SNIPPET
		// effect types below.
		if (glowEnabled) {
			// Glow-enabled effects use the emissive sprite pipelines.
			return getSpriteRenderType(texture, blendMode, depthTest);
		}
		// Otherwise use the entity-based effect pipelines.
		if (blendMode == Effect.BlendMode.ADDITIVE) {
			// For example, ADDITIVE with depthTest false resolves to EFFECT_ADDITIVE_NO_DEPTH,
			// which draws with no depth test at all.
			return depthTest ? effectAdditive(texture) : effectAdditiveNoDepth(texture);
		}
		// Any non-additive blend mode ends up here, picking the translucent effect type with or
		// without depth testing.
		return depthTest ? effectTranslucent(texture) : effectTranslucentNoDepth(texture);
	}

	/** Glow-emissive RenderType — translucent blend, registered with the glow stencil
	 *  state. Cache key is {@code (texture, shaderPackEnabled)}. */
	public static RenderType glowEmissive(Identifier texture, boolean shadersEnabled) {
		// A fresh key record is built on each call, but record equality compares texture and flag,
		// so equal arguments hit the same cached RenderType.
		return GLOW_EMISSIVE_RENDER_TYPES.apply(new ShaderAwareTextureKey(texture, shadersEnabled));
	}
}
