/*
 * Draws a see-through scope effect on the bone named "scopepip", for the gun's own model or for a
 * scope attachment model, in first-person views. addRenderData runs each frame and copies the
 * selected scope path, the selected PipFeature's textures and parallax flag, a fallback flag and
 * the aiming progress into GeckoLib data tickets, which the render methods then read. preRender
 * submits two stencil mask passes at orders -2 and -1, and submitRenderTask submits the overlay
 * and vignette at orders 1 and 2; both act only when the selected scope path is "/".
 * renderAttachmentEffect submits the same four passes for an attachment whose path equals the
 * selected one. Every pass walks the bones to "scopepip" and draws its north quad through
 * renderScopePipQuad.
 */
package com.alvavio.pointblank.client.render.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.datafixers.util.Pair;
import com.alvavio.pointblank.attachment.AttachmentCategory;
import com.alvavio.pointblank.attachment.Attachments;
import com.alvavio.pointblank.client.GunClientState;
import com.alvavio.pointblank.client.render.BoneWalker;
import com.alvavio.pointblank.client.render.DeferredRenderHelper;
import com.alvavio.pointblank.client.render.GunItemRenderer;
import com.alvavio.pointblank.client.render.HierarchicalRenderContext;
import com.alvavio.pointblank.client.render.RenderPass;
import com.alvavio.pointblank.client.render.RenderTypeKey;
import com.alvavio.pointblank.client.render.RenderTypeProvider;
import com.alvavio.pointblank.client.render.RenderUtil;
import com.alvavio.pointblank.client.render.ScopeRenderUtil;
import com.alvavio.pointblank.compat.iris.IrisCompat;
import com.alvavio.pointblank.feature.PipFeature;
import com.alvavio.pointblank.feature.ReticleFeature;
import com.alvavio.pointblank.item.GunItem;

import java.util.Collections;
import java.util.Objects;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.lwjgl.opengl.GL11;

import software.bernie.geckolib.cache.model.GeoBone;
import software.bernie.geckolib.cache.model.GeoQuad;
import software.bernie.geckolib.cache.model.cuboid.GeoCube;
import software.bernie.geckolib.constant.dataticket.DataTicket;
import software.bernie.geckolib.renderer.GeoItemRenderer;
import software.bernie.geckolib.renderer.base.GeoRenderState;
import software.bernie.geckolib.renderer.base.RenderPassInfo;

/**
 * GeckoLib layer for the PIP scope {@code scopepip} bone.
 *
 * <ul>
 *   <li>{@code MASK1} + {@code MASK2} — write the stencil for the scope hole.</li>
 *   <li>{@code OVERLAY} — renders the overlay texture inside the stencil-masked area, with an
 *       optional parallax shift.</li>
 *   <li>{@code VIGNETTE} — renders the mask texture inside the stencil-masked area.</li>
 * </ul>
 */
public class SeeThroughItemLayer extends FeaturePassLayer<GunItem, GeoItemRenderer.RenderData, GeoRenderState>
        implements AttachmentEffectDelegate<GeoRenderState> {

    /**
     * These tickets are written in addRenderData and read back in the render methods. Every reader
     * treats a null value as absent or false, so a ticket left unwritten disables what depends on
     * it.
     */
    private static final DataTicket<Identifier> SEE_THROUGH_MASK_TEXTURE = DataTicket.create(
            "pointblank:see_through_mask_texture", Identifier.class);
    private static final DataTicket<Identifier> SEE_THROUGH_OVERLAY_TEXTURE = DataTicket.create(
            "pointblank:see_through_overlay_texture", Identifier.class);
    private static final DataTicket<Boolean> SEE_THROUGH_PARALLAX_ENABLED = DataTicket.create(
            "pointblank:see_through_parallax_enabled", Boolean.class);
    /**
     * This ticket is public, unlike the others. It holds true only when the selected PipFeature
     * requires a fallback and aiming has started, and shouldRender draws nothing without it.
     */
    public static final DataTicket<Boolean> SEE_THROUGH_FALLBACK_ENABLED = DataTicket.create(
            "pointblank:see_through_fallback_enabled", Boolean.class);
    private static final DataTicket<Boolean> SEE_THROUGH_FEATURE_AVAILABLE = DataTicket.create(
            "pointblank:see_through_feature_available", Boolean.class);
    private static final DataTicket<Float> SEE_THROUGH_AIMING_PROGRESS = DataTicket.create(
            "pointblank:see_through_aiming_progress", Float.class);
    private static final DataTicket<String> SEE_THROUGH_SELECTED_SCOPE_PATH = DataTicket.create(
            "pointblank:see_through_selected_scope_path", String.class);

    // Overlay parallax tuning.
    private static final float PARALLAX_AIMING_ENABLE_THRESHOLD = 0.8f;
    // Cosine of 2 degrees.
    private static final float DEFAULT_MAX_ANGULAR_RETICLE_OFFSET_NOT_AIMED = Mth.cos(0.03490658476948738);

    /**
     * Kept to query aiming progress in addRenderData and the gun client state for the parallax
     * offset.
     */
    private final GunItemRenderer gunRenderer;

    /**
     * Registers the layer for PipFeature in the SEE_THROUGH pass, limited to the single bone name
     * "scopepip".
     */
    public SeeThroughItemLayer(GunItemRenderer renderer) {
        super(renderer, PipFeature.class, RenderPass.SEE_THROUGH,
                Collections.singleton("scopepip"), true, null);
        this.gunRenderer = renderer;
    }

    /**
     * The layer has no single render type, because each sub-pass below builds its own from a
     * RenderTypeKey holding its texture and stencil settings.
     */
    @Override
    public RenderType getRenderType() {
        return RenderTypeProvider.NO_RENDER_TYPE;
    }

    /**
     * Fills the tickets that every render method in this class reads.
     */
    @Override
    public void addRenderData(GunItem animatable, GeoItemRenderer.@Nullable RenderData relatedObject,
                              GeoRenderState renderState, float partialTick) {
        super.addRenderData(animatable, relatedObject, renderState, partialTick);
        // A null root stack leaves both pipFeature and the scope path null, so the feature is
        // marked unavailable and nothing renders.
        ItemStack rootStack = HierarchicalRenderContext.getRootItemStack();
        PipFeature pipFeature = rootStack != null ? PipFeature.getSelected(rootStack) : null;
        // Capture which scope path is actually equipped.
        String selectedScopePath = null;
        if (rootStack != null) {
            Pair<String, ItemStack> selectedScope =
                    Attachments.getSelectedAttachment(
                            rootStack,
                            AttachmentCategory.SCOPE);
            if (selectedScope != null) {
                selectedScopePath = selectedScope.getFirst();
            }
        }
        // This is written even when null, and a null path makes the root-path checks and
        // renderAttachmentEffect both refuse to draw.
        renderState.addGeckolibData(SEE_THROUGH_SELECTED_SCOPE_PATH, selectedScopePath);
        if (pipFeature != null) {
            float aimingProgress = (float) this.gunRenderer.getAimingProgress(rootStack);
            // For example, a feature that needs a fallback at aiming progress 0 yields false here.
            // Because shouldRender requires this flag, nothing is drawn until aiming begins.
            boolean hasShaderPackFallback = pipFeature.isFallbackRequired() && aimingProgress > 0;
            renderState.addGeckolibData(SEE_THROUGH_FEATURE_AVAILABLE, true);
            renderState.addGeckolibData(SEE_THROUGH_MASK_TEXTURE, pipFeature.getMaskTexture());
            renderState.addGeckolibData(SEE_THROUGH_OVERLAY_TEXTURE, pipFeature.getOverlayTexture());
            renderState.addGeckolibData(SEE_THROUGH_PARALLAX_ENABLED, pipFeature.isParallaxEnabled());
            renderState.addGeckolibData(SEE_THROUGH_FALLBACK_ENABLED, hasShaderPackFallback);
            renderState.addGeckolibData(SEE_THROUGH_AIMING_PROGRESS, aimingProgress);
        } else {
            // Textures and the parallax flag are not written in this branch. The render methods
            // stop earlier, at the availability flag.
            renderState.addGeckolibData(SEE_THROUGH_FEATURE_AVAILABLE, false);
            renderState.addGeckolibData(SEE_THROUGH_FALLBACK_ENABLED, false);
            renderState.addGeckolibData(SEE_THROUGH_AIMING_PROGRESS, 0f);
        }
    }

    // MASK1/MASK2 submit with order=-2/-1.
    @Override
    public void preRender(RenderPassInfo<GeoRenderState> renderPassInfo, SubmitNodeCollector renderTasks) {
        if (!this.shouldRender(renderPassInfo)) {
            return;
        }
        // Masks are drawn here only for the root scope path.
        String selectedScopePath = renderPassInfo.getGeckolibData(SEE_THROUGH_SELECTED_SCOPE_PATH);
        // "/" marks a scope on the gun's own model. Any other path is drawn by
        // renderAttachmentEffect, for the attachment with that path.
        if (!Objects.equals(selectedScopePath, "/")) {
            return;
        }
        Identifier maskTexture = renderPassInfo.getGeckolibData(SEE_THROUGH_MASK_TEXTURE);
        if (maskTexture == null) {
            return;
        }
        Float aimProg = renderPassInfo.getGeckolibData(SEE_THROUGH_AIMING_PROGRESS);
        float aimingProgress = (aimProg != null) ? aimProg : 0f;
        int renderColor = renderPassInfo.renderColor();

        // MASK 1: stencil GL_ALWAYS / GL_REPLACE.
        RenderType maskRT1 = RenderTypeProvider.getInstance().getPipMaskRenderType(
                new RenderTypeKey(maskTexture, true,
                        GL11.GL_ALWAYS, GL11.GL_REPLACE, 1));
        // This is the full-size quad with resize off, so the stencil is written over the whole
        // scopepip quad whatever its earlier value.
        DeferredRenderHelper.submitPosedGeometry(renderPassInfo, renderTasks,
                -2, maskRT1,
                (ps, vc) -> BoneWalker.walk(renderPassInfo.model().topLevelBones(), ps,
                        b -> b.name().equals("scopepip"),
                        (b, localPs) -> renderScopePipQuad(b, localPs, vc, renderColor, false, 0, false)));

        // MASK 2: stencil GL_EQUAL / GL_INCR, quad resized by aiming progress.
        RenderType maskRT2 = RenderTypeProvider.getInstance().getPipMaskRenderType(
                new RenderTypeKey(maskTexture, true,
                        GL11.GL_EQUAL, GL11.GL_INCR, 1));
        // Unlike mask 1, this pass tests the stencil for equality and increments it where the test
        // passes, so it only marks pixels that mask 1 already marked. Its quad is resized from
        // aiming progress in renderScopePipQuad.
        DeferredRenderHelper.submitPosedGeometry(renderPassInfo, renderTasks,
                -1, maskRT2,
                (ps, vc) -> BoneWalker.walk(renderPassInfo.model().topLevelBones(), ps,
                        b -> b.name().equals("scopepip"),
                        (b, localPs) -> renderScopePipQuad(b, localPs, vc, renderColor, true, aimingProgress, false)));
    }

    // OVERLAY and VIGNETTE submit with order=1/2.
    @Override
    public void submitRenderTask(RenderPassInfo<GeoRenderState> renderPassInfo, SubmitNodeCollector renderTasks) {
        if (!this.shouldRender(renderPassInfo)) {
            return;
        }
        String selectedScopePath = renderPassInfo.getGeckolibData(SEE_THROUGH_SELECTED_SCOPE_PATH);
        if (!Objects.equals(selectedScopePath, "/")) {
            return;
        }
        Identifier overlayTexture = renderPassInfo.getGeckolibData(SEE_THROUGH_OVERLAY_TEXTURE);
        if (overlayTexture == null) {
            return;
        }
        // A missing flag counts as parallax off.
        Boolean parallaxEnabled = renderPassInfo.getGeckolibData(SEE_THROUGH_PARALLAX_ENABLED);
        boolean isParallaxEnabled = parallaxEnabled != null && parallaxEnabled;
        int renderColor = renderPassInfo.renderColor();

        Float aimProg = renderPassInfo.getGeckolibData(SEE_THROUGH_AIMING_PROGRESS);
        float aimingProgress = (aimProg != null) ? aimProg : 0f;

        // OVERLAY sub-pass: GL_EQUAL / GL_KEEP stencil test so the overlay only composites
        // inside the scope hole.
        RenderType overlayRT = RenderTypeProvider.getInstance().getPipOverlayRenderType(
                new RenderTypeKey(overlayTexture, true,
                        GL11.GL_EQUAL, GL11.GL_KEEP, 2));
        // The overlay quad gets the parallax shift when that is enabled. If the shift cannot be
        // applied, the quad is skipped entirely rather than drawn unshifted.
        DeferredRenderHelper.submitPosedGeometry(renderPassInfo, renderTasks,
                1, overlayRT,
                (ps, vc) -> BoneWalker.walk(renderPassInfo.model().topLevelBones(), ps,
                        b -> b.name().equals("scopepip"),
                        (b, localPs) -> renderScopePipQuad(b, localPs, vc, renderColor, false, aimingProgress, isParallaxEnabled)));

        // VIGNETTE sub-pass.
        submitVignettePass(renderPassInfo, renderTasks, renderColor, aimingProgress,
                renderPassInfo.model().topLevelBones(), true);
    }

    /**
     * Scope PIP is only rendered in first person.
     */
    @Override
    public boolean isSupportedItemDisplayContext(ItemDisplayContext displayContext) {
        // Only the two first-person hands qualify. shouldRender rejects every other context, but
        // only when the captured context is known.
        return displayContext == ItemDisplayContext.FIRST_PERSON_LEFT_HAND
                || displayContext == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND;
    }

    /**
     * This is the attachment counterpart of preRender plus submitRenderTask. It uses the same four
     * passes at the same orders, but builds them from the attachment model's bones and submits
     * them as direct rather than posed geometry.
     */
    @Override
    public void renderAttachmentEffect(RenderPassInfo<GeoRenderState> renderPassInfo,
                                        AttachmentLayer.AttachmentRenderData data,
                                        SubmitNodeCollector renderTasks) {
        if (!shouldRender(renderPassInfo)) {
            return;
        }
        // Attachments without a model are ignored.
        if (data.attachmentModel() == null) {
            return;
        }
        // Only fire when the attachment actually owns the scopepip bone.
        if (data.attachmentModel().getBone("scopepip").isEmpty()) {
            return;
        }
        // Only the attachment at the selected scope path renders the effect.
        String selectedScopePath = renderPassInfo.getGeckolibData(SEE_THROUGH_SELECTED_SCOPE_PATH);
        if (selectedScopePath == null
                || !Objects.equals(selectedScopePath, data.attachmentPath())) {
            return;
        }
        Identifier maskTexture = renderPassInfo.getGeckolibData(SEE_THROUGH_MASK_TEXTURE);
        Identifier overlayTexture = renderPassInfo.getGeckolibData(SEE_THROUGH_OVERLAY_TEXTURE);
        Boolean parallaxEnabled = renderPassInfo.getGeckolibData(SEE_THROUGH_PARALLAX_ENABLED);
        boolean isParallaxEnabled = parallaxEnabled != null && parallaxEnabled;
        Float aimProg = renderPassInfo.getGeckolibData(SEE_THROUGH_AIMING_PROGRESS);
        float aimingProgress = (aimProg != null) ? aimProg : 0f;
        int renderColor = renderPassInfo.renderColor();

        // A missing mask texture skips both masks. The overlay below still depends only on its own
        // texture, and the vignette checks the mask texture again.
        if (maskTexture != null) {
            RenderType maskRT1 = RenderTypeProvider.getInstance().getPipMaskRenderType(
                    new RenderTypeKey(maskTexture, true,
                            GL11.GL_ALWAYS, GL11.GL_REPLACE, 1));
            DeferredRenderHelper.submitDirectGeometry(renderPassInfo, renderTasks,
                    -2, maskRT1,
                    (ps, vc) -> BoneWalker.walk(data.attachmentModel().topLevelBones(), ps,
                            b -> b.name().equals("scopepip"),
                            (b, localPs) -> renderScopePipQuad(b, localPs, vc, renderColor, false, 0, false)));
        }
        if (maskTexture != null) {
            RenderType maskRT2 = RenderTypeProvider.getInstance().getPipMaskRenderType(
                    new RenderTypeKey(maskTexture, true,
                            GL11.GL_EQUAL, GL11.GL_INCR, 1));
            DeferredRenderHelper.submitDirectGeometry(renderPassInfo, renderTasks,
                    -1, maskRT2,
                    (ps, vc) -> BoneWalker.walk(data.attachmentModel().topLevelBones(), ps,
                            b -> b.name().equals("scopepip"),
                            (b, localPs) -> renderScopePipQuad(b, localPs, vc, renderColor, true, aimingProgress, false)));
        }
        if (overlayTexture != null) {
            RenderType overlayRT = RenderTypeProvider.getInstance().getPipOverlayRenderType(
                    new RenderTypeKey(overlayTexture, true,
                            GL11.GL_EQUAL, GL11.GL_KEEP, 2));
            DeferredRenderHelper.submitDirectGeometry(renderPassInfo, renderTasks,
                    1, overlayRT,
                    (ps, vc) -> BoneWalker.walk(data.attachmentModel().topLevelBones(), ps,
                            b -> b.name().equals("scopepip"),
                            (b, localPs) -> renderScopePipQuad(b, localPs, vc, renderColor, false, aimingProgress, isParallaxEnabled)));
        }
        // posed=false matches the direct submissions above.
        submitVignettePass(renderPassInfo, renderTasks, renderColor, aimingProgress,
                data.attachmentModel().topLevelBones(), /*posed=*/false);
    }

    /**
     * Submits the vignette pass for the scopepip bones, either posed or direct.
     */
    private void submitVignettePass(RenderPassInfo<GeoRenderState> renderPassInfo,
                                     SubmitNodeCollector renderTasks,
                                     int renderColor, float aimingProgress,
                                     GeoBone[] bones, boolean posed) {
        // Without a mask texture there is no vignette, because the vignette reuses the mask
        // texture rather than the overlay texture.
        Identifier maskTexture = renderPassInfo.getGeckolibData(SEE_THROUGH_MASK_TEXTURE);
        if (maskTexture == null) {
            return;
        }
        // GL_EQUAL / GL_KEEP stencil test so the vignette only paints inside the scope hole.
        RenderTypeKey vignetteKey = new RenderTypeKey(maskTexture, true,
                GL11.GL_EQUAL, GL11.GL_KEEP, 2);
        // A null render type from the provider also skips the pass.
        RenderType vignetteRT = RenderTypeProvider.getInstance().getPipVignetteRenderType(vignetteKey);
        if (vignetteRT == null) {
            return;
        }
        // This body draws the plain quad, with no resize and no parallax.
        DeferredRenderHelper.RenderBody body = (ps, vc) -> BoneWalker.walk(bones, ps,
                b -> b.name().equals("scopepip"),
                (b, localPs) -> renderScopePipQuad(b, localPs, vc, renderColor, false, aimingProgress, false));
        // The gun's own bones go through submitPosedGeometry and attachment bones through
        // submitDirectGeometry, matching the mask and overlay passes of each caller.
        if (posed) {
            DeferredRenderHelper.submitPosedGeometry(renderPassInfo, renderTasks,
                    2, vignetteRT, body);
        } else {
            DeferredRenderHelper.submitDirectGeometry(renderPassInfo, renderTasks,
                    2, vignetteRT, body);
        }
    }

    /**
     * Draws the north-facing quad of the bone. With resize, the quad is resized by 4.6 times
     * aiming progress and translated by -2 on z before drawing. Without resize, the quad is drawn
     * at its own size inside a push/pop pair, optionally shifted by the parallax offset.
     */
    private void renderScopePipQuad(GeoBone bone, PoseStack poseStack, VertexConsumer vc,
                                     int renderColor, boolean resize, float aimingProgress,
                                     boolean applyParallaxOffset) {
        // A bone with no north quad draws nothing.
        GeoQuad quad = ScopeRenderUtil.extractNorthQuad(bone);
        if (quad == null) {
            return;
        }
        if (resize) {
            // For example, aiming progress 0.5 gives a resize argument of 2.3, and progress 0
            // gives 0.
            GeoQuad resized = RenderUtil.resizeQuad(quad, 4.6f * aimingProgress);
            poseStack.translate(0, 0, -2);
            RenderUtil.renderQuad(poseStack, resized, vc, 0, 0, renderColor);
        } else {
            // Pushing keeps the parallax translation from leaking into the caller's pose stack.
            poseStack.pushPose();
            if (applyParallaxOffset) {
                // Parallax shift only applies to the overlay pass; the quad is skipped when the
                // offset cannot be applied.
                GeoCube cube = ScopeRenderUtil.extractFirstCube(bone);
                if (cube == null || !applyReticleStyleParallaxOffset(poseStack, cube, aimingProgress)) {
                    // Guard-fail path must still pop or we leave a dangling matrix stack entry.
                    poseStack.popPose();
                    return;
                }
            }
            RenderUtil.renderQuad(poseStack, quad, vc, 0, 0, renderColor);
            poseStack.popPose();
        }
    }

    /**
     * Returns whether the overlay quad should be drawn, and translates the pose stack by the
     * computed offset when it returns true after an intersection. Three checks come first, in
     * order, and each returns false before any matrix work: missing gun client state, aiming
     * progress below 0.8, and inspecting. For example, at progress 0.75 the overlay is skipped.
     */
    private boolean applyReticleStyleParallaxOffset(PoseStack poseStack, GeoCube cube, float aimingProgress) {
        // Read up front because the no-intersection case returns this value.
        boolean shaderPackEnabled = IrisCompat.getInstance().isShaderPackEnabled();
        GunClientState gunClientState = this.gunRenderer.getGunClientState();
        if (gunClientState == null) {
            return false;
        }

        // Only apply while strongly aiming and not inspecting.
        if (aimingProgress < PARALLAX_AIMING_ENABLE_THRESHOLD) {
            return false;
        }
        if (gunClientState.isInspecting()) {
            return false;
        }

        Matrix4f modelMatrix = ScopeRenderUtil.captureCubeMatrix(poseStack, cube, 3);

        // Intersect the player's view with the cube plane.
        Pair<Vector4f,Float> intersection = ScopeRenderUtil.getPlayerViewIntersection(
                modelMatrix,
                new Vector4f(0, 0, 0, 1),
                new Vector4f(0, 0, -1, 1));

        Vector4f intersectionPoint = intersection.getFirst();
        if (intersectionPoint == null) {
            // Without an intersection, the quad is rendered only when a shader pack is enabled.
            return shaderPackEnabled;
        }

        // The values are compared as cosines, so a larger value means a smaller angle between the
        // view and the cube. With the not-aimed threshold of cos 2°, about 0.99939, an offset of
        // 1° gives about 0.99985 and passes, while an offset of 3° gives about 0.99863 and the
        // overlay is skipped.
        float angularOffsetCos = intersection.getSecond();
        // Use the tighter threshold while not fully aimed, the reticle default once fully aimed.
        float threshold = aimingProgress < 1.0F
                ? DEFAULT_MAX_ANGULAR_RETICLE_OFFSET_NOT_AIMED
                : ReticleFeature.DEFAULT_MAX_ANGULAR_OFFSET_COS;
        if (angularOffsetCos <= threshold) {
            return false;
        }

        // Scale and limit applied to each axis of the intersection point.
        float maxOffsetFromTheCenter = 1.0f;
        float smoothFactor = 0.8f;

        // For example, an x of 0.5 becomes 0.4, while 2.0 becomes 1.6 and is clamped to 1.0. y and
        // z follow the same rule.
        float x = Mth.clamp(intersectionPoint.x() * smoothFactor, -maxOffsetFromTheCenter, maxOffsetFromTheCenter);
        float y = Mth.clamp(intersectionPoint.y() * smoothFactor, -maxOffsetFromTheCenter, maxOffsetFromTheCenter);
        float z = Mth.clamp(intersectionPoint.z() * smoothFactor, -maxOffsetFromTheCenter, maxOffsetFromTheCenter);

        // This translation stays within renderScopePipQuad's push/pop pair.
        poseStack.translate(x, y, z);

        return true;
    }

    /**
     * Reads the "is_parallax_enabled" attribute of the current HierarchicalRenderContext. It gives
     * false when there is no context or the attribute is absent, and it does not read the data
     * tickets used elsewhere in this class.
     */
    public static boolean isParallaxEnabled() {
        HierarchicalRenderContext current = HierarchicalRenderContext.current();
        if (current == null) {
            return false;
        }
        Boolean isParallaxEnabled = (Boolean) current.getAttribute("is_parallax_enabled");
        return isParallaxEnabled != null && isParallaxEnabled;
    }

    /**
     * The shared gate for every render entry point. The captured display context, if known, must
     * be first person, the feature must be available, and the fallback flag must be true. A null
     * display context does not block rendering.
     */
    private boolean shouldRender(RenderPassInfo<GeoRenderState> renderPassInfo) {
        ItemDisplayContext displayContext = getCapturedDisplayContext(renderPassInfo);
        if (displayContext != null && !isSupportedItemDisplayContext(displayContext)) {
            return false;
        }
        Boolean featureAvailable = renderPassInfo.getGeckolibData(SEE_THROUGH_FEATURE_AVAILABLE);
        if (featureAvailable == null || !featureAvailable) {
            return false;
        }
        // addRenderData sets this only when the feature requires a fallback and aiming progress is
        // above zero, so every pass stays off otherwise.
        Boolean isFallbackEnabled = renderPassInfo.getGeckolibData(SEE_THROUGH_FALLBACK_ENABLED);
        return isFallbackEnabled != null && isFallbackEnabled;
    }

}
