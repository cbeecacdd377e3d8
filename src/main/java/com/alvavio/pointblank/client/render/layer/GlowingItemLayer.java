/*
 * Draws a full-bright glow pass over a GeckoLib gun model. During state extraction, addRenderData
 * stores three values in the render state: brightness, whether the glow is on, and an optional
 * sprite UV rectangle. These come from the gun's per-effect glow animation controller when one
 * exists, otherwise from a time-based fallback sprite provider. submitRenderTask later reads them
 * back, skips drawing when the glow is off or an animated custom texture has no frame, and submits
 * either the whole model or only the matching bones and faces. renderCuboid and renderQuad emit
 * those vertices, optionally replacing their UVs with the sprite rectangle.
 */
package com.alvavio.pointblank.client.render.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.alvavio.pointblank.client.GunClientState;
import com.alvavio.pointblank.client.controller.GlowAnimationController;
import com.alvavio.pointblank.client.render.BoneWalker;
import com.alvavio.pointblank.client.render.DeferredRenderHelper;
import com.alvavio.pointblank.client.render.GunItemRenderer;
import com.alvavio.pointblank.client.render.PointBlankDataTickets;
import com.alvavio.pointblank.client.render.RenderPass;
import com.alvavio.pointblank.client.render.RenderTypeProvider;
import com.alvavio.pointblank.client.uv.SpriteUVProvider;
import com.alvavio.pointblank.feature.GlowFeature;
import com.alvavio.pointblank.item.GunItem;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

import software.bernie.geckolib.cache.model.GeoQuad;
import software.bernie.geckolib.cache.model.GeoVertex;
import software.bernie.geckolib.cache.model.cuboid.CuboidGeoBone;
import software.bernie.geckolib.cache.model.cuboid.GeoCube;
import software.bernie.geckolib.renderer.GeoItemRenderer;
import software.bernie.geckolib.renderer.base.GeoRenderState;
import software.bernie.geckolib.renderer.base.RenderPassInfo;
import software.bernie.geckolib.util.RenderUtil;

public class GlowingItemLayer  extends FeaturePassLayer<GunItem, GeoItemRenderer.RenderData, GeoRenderState> {
    /**
     * Length of one fallback animation cycle, used by getFallbackGlowProgress to turn elapsed time
     * into a 0..1 progress value.
     */
    private static final long FALLBACK_ANIMATION_PERIOD_MILLIS = 1000;
    private final RenderType placeholderRenderType;
    private final Set<String> glowingPartNames;
    private final Set<Direction> glowDirections;
    private final boolean useCustomGlowingTexture;
    private final @Nullable SpriteUVProvider fallbackSpriteUVProvider;
    private final boolean hasAnimatedGlowTexture;
    /**
     * Captured once per layer instance, so every glow drawn by this layer shares one fallback
     * animation phase, counted from construction.
     */
    private final long fallbackAnimationStartNanos = System.nanoTime();
    private final Identifier texture;

    public GlowingItemLayer(GunItemRenderer renderer, int effectId, Identifier texture, Set<String> glowingPartNames, 
            Set<Direction> glowDirections, boolean useCustomGlowingTexture, @Nullable Supplier<SpriteUVProvider> spriteUVProviderSupplier) {
        super(renderer, GlowFeature.class, RenderPass.GLOW, ALL_PARTS, true, effectId);
        // A null set becomes an empty set, and empty means no filter: the bone predicate accepts
        // every bone and renderCuboid accepts every face direction.
        this.glowingPartNames = glowingPartNames != null 
                ? Collections.unmodifiableSet(glowingPartNames) 
                : Collections.emptySet();
        this.glowDirections = glowDirections != null
               ? Collections.unmodifiableSet(glowDirections)
               : Collections.emptySet();
        this.useCustomGlowingTexture = useCustomGlowingTexture;
        // The supplier is called once here, and the resulting provider is kept for the layer's
        // lifetime.
        this.fallbackSpriteUVProvider = spriteUVProviderSupplier != null ? spriteUVProviderSupplier.get() : null;
        // Whether a fallback provider exists; submitRenderTask uses this to skip custom-texture
        // glows that have no current frame.
        this.hasAnimatedGlowTexture = this.fallbackSpriteUVProvider != null;
        this.texture = texture; 
        // Returned only by getRenderType; actual glow geometry is drawn with the render type the
        // provider builds from texture in submitRenderTask.
        this.placeholderRenderType = RenderTypes.entityCutoutNoCull(Identifier.fromNamespaceAndPath("pointblank", "textures/effect/calibration.png"));
    }

    @Override
    public void addRenderData(GunItem animatable, @Nullable GeoItemRenderer.RenderData relatedObject,
                                GeoRenderState renderState, float partialTick) {
        super.addRenderData(animatable, relatedObject, renderState, partialTick);
        RenderTypeProvider renderTypeProvider = RenderTypeProvider.getInstance();
        float glowBrightness = renderTypeProvider.getGlowBrightness();
        renderState.addGeckolibData(PointBlankDataTickets.GLOW_BRIGHTNESS, glowBrightness);
        // Algorithm for glowing:
        // If there is a glow controller instance available, go with it (glow active state, plus sprite UV).
        // If there is an animated image with no controller, calculate glow UV and let glow be active.
        // If there is nothing, let glow be on.
        boolean glowActive = true;
        // Stays null when no controller supplies a frame, which lets the fallback provider fill it
        // in below.
        float[] spriteUv = null;
        if (getRenderer() instanceof GunItemRenderer gunRenderer) {
            GunClientState state = gunRenderer.getGunClientState();
            if (state != null) {
                // Controllers are looked up per effect, e.g. effectId 2 looks up "glowEffect2";
                // any other object type is ignored and the glow stays on.
                Object controller = state.getAnimationController("glowEffect" + effectId);
                if (controller instanceof GlowAnimationController glowController) {
                    glowActive = glowController.isGlowing();
                    spriteUv = glowController.getCurrentSpriteUV(partialTick);
                }
            }
        }
        // The fallback only fills a missing UV; a controller's isGlowing result still decides
        // glowActive.
        if (spriteUv == null && fallbackSpriteUVProvider != null) {
            float progress = getFallbackGlowProgress();
            spriteUv = fallbackSpriteUVProvider.getSpriteUV(progress);
        }
        renderState.addGeckolibData(PointBlankDataTickets.GLOW_ACTIVE, glowActive);
        // A copy is stored so the render state does not share the array held by the controller or
        // provider.
        renderState.addGeckolibData(PointBlankDataTickets.GLOW_SPRITE_UV, spriteUv != null ? Arrays.copyOf(spriteUv, spriteUv.length) : null);
    }

    @Override
    public void submitRenderTask(RenderPassInfo<GeoRenderState> renderPassInfo, SubmitNodeCollector renderTasks) {
        ItemDisplayContext displayContext = getCapturedDisplayContext(renderPassInfo);
        // A null context, meaning none was captured, does not block rendering.
        if (displayContext != null && !isSupportedItemDisplayContext(displayContext)) {
            return;
        }
        Boolean glowActive = renderPassInfo.getGeckolibData(PointBlankDataTickets.GLOW_ACTIVE);
        // A missing flag counts as active; only an explicit false skips the pass.
        if (glowActive != null && !glowActive) {
            return;
        }
        float[] glowSpriteUv = renderPassInfo.getGeckolibData(PointBlankDataTickets.GLOW_SPRITE_UV);
        // With an animated custom texture but no frame rectangle, nothing is drawn, rather than
        // falling back to the full 0..1 texture.
        if (useCustomGlowingTexture && hasAnimatedGlowTexture && glowSpriteUv == null) {
            return;
        }
        Float glowBrightness = renderPassInfo.getGeckolibData(PointBlankDataTickets.GLOW_BRIGHTNESS);
        if (glowBrightness == null) {
            glowBrightness = 1f;
        }
        // Brightness becomes a grey tint with full alpha, e.g. 0.5 gives 127 (0x7F) and color
        // 0xFF7F7F7F.
        int brightness = (int) (glowBrightness * 255);
        int glowColor = 0xFF000000 | (brightness << 16) | (brightness << 8) | brightness;
        // Block and sky light are both packed at the maximum level 15 (0xF0 each), so the glow
        // ignores world lighting.
        int packedLight = 0xF000F0; // Full-bright lighting
        int packedOverlay = renderPassInfo.packedOverlay();
        RenderTypeProvider renderTypeProvider = RenderTypeProvider.getInstance();
        RenderType explicitRenderType = renderTypeProvider.getGlowRenderType(texture);
        DeferredRenderHelper.submitPosedGeometry(renderPassInfo, renderTasks, 
                1, 
                explicitRenderType,
                (poseStack, vertexConsumer) -> {
                    // Fast path for when there is no bone filter, no direction filter, no custom
                    // texture and no sprite UV.
                    if (glowingPartNames.isEmpty() && !useCustomGlowingTexture && glowDirections.isEmpty() && glowSpriteUv == null) {
                        // Nothing to filter, render the whole model
                        renderPassInfo.model().render(renderPassInfo, vertexConsumer, packedLight, packedOverlay, glowColor);
                    } else {
                        // The walker visits only bones that pass the name predicate and hands each
                        // one its own pose stack.
                        BoneWalker.walk(renderPassInfo.model().topLevelBones(),
                                poseStack,
                                bone -> glowingPartNames.isEmpty() || glowingPartNames.contains(bone.name()),
                                (bone, ps) -> {
                            if (bone instanceof CuboidGeoBone cuboidBone) {
                                renderCuboid(cuboidBone, ps, vertexConsumer, packedLight, packedOverlay, glowColor, useCustomGlowingTexture, glowDirections, glowSpriteUv);
                        }});
                    }
                });
    }

    private void renderCuboid(CuboidGeoBone cuboidBone, PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight,
            int packedOverlay, int color, boolean customTexture, Set<Direction> allowedDirections, @Nullable float[] spriteUv) {
        
        // Bones hidden in the current animation frame emit nothing.
        if (cuboidBone.frameSnapshot != null && cuboidBone.frameSnapshot.isHidden()) {
            return;
        }

        for (GeoCube cube : cuboidBone.cubes) {
			if (cube == null || cube.quads() == null) {
				continue;
			}

			// The push and pop keep each cube's pivot rotation from affecting the next cube or the
			// caller's stack.
			poseStack.pushPose();

			cube.translateToPivotPoint(poseStack);
			cube.rotate(poseStack);
			cube.translateAwayFromPivotPoint(poseStack);

			Matrix3f normalisedPoseState = poseStack.last().normal();
			// The pose matrix is copied, so the popPose below cannot change the matrix used for
			// this cube's vertices.
			Matrix4f poseState = new Matrix4f(poseStack.last().pose());

			for (GeoQuad quad : cube.quads()) {
				// Null quads and faces outside a non-empty direction set are skipped.
				if (quad == null || (!allowedDirections.isEmpty() && !allowedDirections.contains(quad.direction()))) {
					continue;
				}
				Vector3f normal = normalisedPoseState.transform(quad.normalVec());
				// Lets GeckoLib correct the transformed normal for flat cubes before the quad is
				// emitted.
				RenderUtil.fixInvertedFlatCube(cube, normal);
				renderQuad(quad, poseState, normal, vertexConsumer, packedLight, packedOverlay, color, customTexture, spriteUv);
			}

			poseStack.popPose();
		}
    }

    private void renderQuad(GeoQuad quad, Matrix4f poseState, Vector3f normal, VertexConsumer vertexConsumer,
            int packedLight, int packedOverlay, int color, boolean customTexture, @Nullable float[] spriteUv) {
        // Computed once per quad, whether or not customTexture is set.
        float[] customUv = getCustomUv(spriteUv);
        GeoVertex[] vertices = quad.vertices();
        // With customTexture set, vertex i reads customUv[2i] and customUv[2i+1], so only the
        // first four vertices have entries in the eight-value array.
        for (int i = 0; i < vertices.length; i++) {
            GeoVertex vertex = vertices[i];
            // w is 1 so the pose's translation applies to the position.
            Vector4f transformedPos = poseState.transform(new Vector4f(vertex.posX(), vertex.posY(), vertex.posZ(), 1.0f));
            float texU = vertex.texU();
            float texV = vertex.texV();
            if (customTexture) {
                texU = customUv[i * 2];
                texV = customUv[i * 2 + 1];
            }

            vertexConsumer.addVertex(transformedPos.x(), transformedPos.y(), transformedPos.z(),
                    color, texU, texV, packedOverlay, packedLight, normal.x(), normal.y(), normal.z());
        }
    }

    private float[] getCustomUv(@Nullable float[] spriteUv) {
        // A missing or short rectangle maps each quad onto the whole texture, from 0 to 1 on both
        // axes.
        if (spriteUv == null || spriteUv.length < 4) {
            return new float[]{0f,0f, 1f,0f, 1f,1f, 0f,1f};
        }
        float minU = spriteUv[0];
        float minV = spriteUv[1];
        float maxU = spriteUv[2];
        float maxV = spriteUv[3];
        // Corners follow vertex order: 0 at (minU,minV), 1 at (maxU,minV), 2 at (maxU,maxV), 3 at
        // (minU,maxV). For example, {0,0.25,1,0.5} stretches the band from v 0.25 to 0.5 across
        // each quad.
        return new float[]{
                minU, minV,
                maxU, minV,
                maxU, maxV,
                minU, maxV
        };
    }

    private float getFallbackGlowProgress() {
        // Elapsed time is measured from construction; e.g. 1750 ms wraps to 750 and gives 0.75.
        long elapsedMillis = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - fallbackAnimationStartNanos);
        // Progress rises linearly from 0 to 1 over each second and then wraps. For example,
        // 250 ms gives 0.25.
        long wrapped = Math.floorMod(elapsedMillis, FALLBACK_ANIMATION_PERIOD_MILLIS);
        return wrapped / (float) FALLBACK_ANIMATION_PERIOD_MILLIS;
    }

    @Override
    public RenderType getRenderType() {
        // Placeholder texture only; see submitRenderTask for the render type used to draw.
        return placeholderRenderType;
    }

    @Override
    public boolean isSupportedItemDisplayContext(ItemDisplayContext context) {
        // Every display context is accepted, so the context check in submitRenderTask never skips
        // in this class.
        return true;
    }

    @Override
    public boolean approveRendering(RenderPass renderPass, String partName, ItemStack rootStack,
            ItemStack currentStack, String path, ItemDisplayContext itemDisplayContext) {
        // Every part is approved here; part filtering happens through glowingPartNames during the
        // bone walk.
        return true;
    }
}
