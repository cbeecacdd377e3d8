/*
 * Draws the local player's skinned arms onto a GeckoLib item model when that item is shown in
 * first person. addRenderData runs first: it checks the current HierarchicalRenderContext, display
 * context and player, decides which arms to show, and stores that choice, the skin texture and two
 * separately baked arm models as data tickets on the render state. addPerBoneRender later reads
 * those tickets and registers callbacks for the item model's "leftarm" and "rightarm" bones. Each
 * callback queues custom geometry that draws the cubes of the matching baked arm bone, shifted so
 * their first cube's center lands on the item bone's first cube center.
 */
package com.alvavio.pointblank.client.render.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.alvavio.pointblank.client.debug.HandSwapDebugLogger;
import com.alvavio.pointblank.client.render.GunItemRenderer;
import com.alvavio.pointblank.client.render.HierarchicalRenderContext;
import com.alvavio.pointblank.client.render.RenderTypeKey;
import com.alvavio.pointblank.client.render.RenderTypeProvider;
import com.alvavio.pointblank.constant.PointBlankDataTickets;
import com.alvavio.pointblank.item.GunItem;

import java.util.Optional;
import java.util.function.BiConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.GeckoLibResources;
import software.bernie.geckolib.cache.model.BakedGeoModel;
import software.bernie.geckolib.cache.model.GeoBone;
import software.bernie.geckolib.cache.model.GeoQuad;
import software.bernie.geckolib.cache.model.GeoVertex;
import software.bernie.geckolib.cache.model.cuboid.CuboidGeoBone;
import software.bernie.geckolib.cache.model.cuboid.GeoCube;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.constant.dataticket.DataTicket;
import software.bernie.geckolib.renderer.base.GeoRenderState;
import software.bernie.geckolib.renderer.base.GeoRenderer;
import software.bernie.geckolib.renderer.base.PerBoneRender;
import software.bernie.geckolib.renderer.base.RenderPassInfo;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class GunHandsItemLayer<T extends GeoAnimatable, O, R extends GeoRenderState> extends GeoRenderLayer<T, O, R> {

    private static final Logger LOGGER = LogManager.getLogger("pointblank");
    /**
     * Both debug switches are read once from JVM system properties when the class loads. The rate
     * is clamped to at least 1, so the modulo in addRenderData never divides by zero.
     */
    private static final boolean DEBUG_DUAL_WIELD = Boolean.getBoolean("pointblank.debug.dualwield");
    private static final int DEBUG_DUAL_WIELD_RATE = Math.max(1, Integer.getInteger("pointblank.debug.dualwield.rate", 20));
    /**
     * One counter shared by every instance. It is bumped on each first-person addRenderData call
     * while dual-wield debugging is on, and a line is logged only when it hits a multiple of the
     * rate; with rate 20, calls 20, 40, 60 and so on are logged.
     */
    private static int dualDebugCounter = 0;

    /**
     * These tickets carry the per-frame decisions from addRenderData to addPerBoneRender and to
     * the deferred geometry callback, each under its own string key.
     */
    private static final DataTicket<Boolean> HANDS_ENABLED =
            DataTicket.create("pointblank:hands_enabled", Boolean.class);
    private static final DataTicket<Identifier> HANDS_SKIN_TEXTURE =
            DataTicket.create("pointblank:hands_skin_texture", Identifier.class);

    private static final DataTicket<Boolean> HANDS_PIP_FALLBACK_ENABLED =
            DataTicket.create("pointblank:hands_pip_fallback_enabled", Boolean.class);
    private static final DataTicket<BakedGeoModel> LEFT_HAND_MODEL =
            DataTicket.create("pointblank:left_hand_model", BakedGeoModel.class);
    private static final DataTicket<BakedGeoModel> RIGHT_HAND_MODEL =
            DataTicket.create("pointblank:right_hand_model", BakedGeoModel.class);
    private static final DataTicket<Boolean> HANDS_MIRRORED =
            DataTicket.create("pointblank:hands_mirrored", Boolean.class);
    private static final DataTicket<Boolean> HANDS_RENDER_LEFT =
            DataTicket.create("pointblank:hands_render_left", Boolean.class);
    private static final DataTicket<Boolean> HANDS_RENDER_RIGHT =
            DataTicket.create("pointblank:hands_render_right", Boolean.class);

    /**
     * Pairs the baked arm model to draw from with the bone name to fetch from it; resolveArmSource
     * builds one per rendered arm bone.
     */
    private record ArmSourceSelection(BakedGeoModel model, String boneName) {
    }

    public GunHandsItemLayer(GeoRenderer<T, O, R> renderer) {
        super(renderer);
    }

    @Override
    public void addRenderData(T animatable, @Nullable O relatedObject, R renderState, float partialTick) {
        super.addRenderData(animatable, relatedObject, renderState, partialTick);

        // Both arm models are looked up before any early return, so the lookup happens on every
        // call, even when the hands end up disabled.
        Identifier LEFT_HAND_MODEL_ID = Identifier.fromNamespaceAndPath("pointblank", "item/left_arm");
        Identifier RIGHT_HAND_MODEL_ID = Identifier.fromNamespaceAndPath("pointblank", "item/right_arm");

        BakedGeoModel leftHandModel = GeckoLibResources.getBakedModels().getModel(LEFT_HAND_MODEL_ID);
        BakedGeoModel rightHandModel = GeckoLibResources.getBakedModels().getModel(RIGHT_HAND_MODEL_ID);

        // On each early return only HANDS_ENABLED is written, as false, so addPerBoneRender stops
        // at its first check. This covers three cases: no hierarchical context, a display context
        // other than the two first-person hands, or no local player.
        HierarchicalRenderContext hrc = HierarchicalRenderContext.current();
        if (hrc == null) {
            renderState.addGeckolibData(HANDS_ENABLED, false);
            return;
        }

        var itemDisplayContext = hrc.getItemDisplayContext();
        if (itemDisplayContext != ItemDisplayContext.FIRST_PERSON_LEFT_HAND &&
            itemDisplayContext != ItemDisplayContext.FIRST_PERSON_RIGHT_HAND) {
            renderState.addGeckolibData(HANDS_ENABLED, false);
            return;
        }

        var mc = Minecraft.getInstance();
        if (mc.player == null) {
            renderState.addGeckolibData(HANDS_ENABLED, false);
            return;
        }

        // The body skin texture of the local player becomes the texture for both arms.
        Identifier texture = mc.player.getSkin().body().texturePath();

        var pipFallbackAttr = hrc.getAttribute("isPipFallbackEnabled");
        // The attribute is untyped; null, a non-Boolean value or false all count as disabled.
        boolean pipFallbackEnabled = pipFallbackAttr instanceof Boolean && (Boolean) pipFallbackAttr;

        ItemStack renderedStack = renderState.getGeckolibData(PointBlankDataTickets.ITEMSTACK);
        // altOnlyGun and dualWieldGuns feed only the debug logs below and do not affect which arms
        // are drawn.
        boolean altOnlyGun = GunItem.hasAltSlotGunWithEmptyMainSlot(mc.player);
        if (HandSwapDebugLogger.isActive()) {
            HandSwapDebugLogger.log(
                    mc.player,
                    "GunHandsLayer-pre",
                    "perspective=%s rendered=%s currentContext=%s stackContext=%s",
                    itemDisplayContext,
                    HandSwapDebugLogger.describeStack(renderedStack),
                    HandSwapDebugLogger.describeContext(
                            GunItemRenderer.resolveCurrentFirstPersonGunContext(mc.player, itemDisplayContext, renderedStack)
                    ),
                    HandSwapDebugLogger.describeContext(GunItem.resolveContextForStack(mc.player, renderedStack))
            );
        }
        // This is the context that decides the arms; it is resolved again here rather than reused
        // from the debug call above, which only runs when that logger is active.
        GunItem.OperableGunContext renderedContext =
                GunItemRenderer.resolveCurrentFirstPersonGunContext(mc.player, itemDisplayContext, renderedStack);
        boolean renderingOffhandGun = renderedContext != null && renderedContext.offhand();
        boolean mainRightOnly = GunItem.shouldUseRightHandOnlyMainGrip(mc.player, renderedContext);
        boolean dualWieldGuns = GunItem.hasGunsInMainAndAltSlots(mc.player);
        // Arm choice: an offhand gun shows only the left arm and sets mirrored; otherwise a
        // right-hand-only main grip shows only the right arm; otherwise both arms show. The
        // offhand case wins when both flags are true.
        boolean mirroredHands = renderingOffhandGun;
        boolean renderLeftHand = true;
        boolean renderRightHand = true;

        if (renderingOffhandGun) {
            renderLeftHand = true;
            renderRightHand = false;
        } else if (mainRightOnly) {
            renderLeftHand = false;
            renderRightHand = true;
        }

        if (DEBUG_DUAL_WIELD && (++dualDebugCounter % DEBUG_DUAL_WIELD_RATE) == 0) {
            LOGGER.info("[dual-debug] hands perspective={} stackId={} context={} renderingOffhand={} mainRightOnly={} dualPair={} altOnly={} mirrored={} renderLeft={} renderRight={} offhandPerspective={}",
                    itemDisplayContext,
                    renderedStack != null ? GunItem.getItemStackId(renderedStack) : null,
                    describeContext(renderedContext),
                    renderingOffhandGun,
                    mainRightOnly,
                    dualWieldGuns,
                    altOnlyGun,
                    mirroredHands,
                    renderLeftHand,
                    renderRightHand,
                    GunItem.getFirstPersonDisplayContext(mc.player, InteractionHand.OFF_HAND));
        }
        if (HandSwapDebugLogger.isActive()) {
            HandSwapDebugLogger.log(
                    mc.player,
                    "GunHandsLayer-final",
                    "perspective=%s renderedContext=%s renderingOffhand=%s mainRightOnly=%s dualPair=%s altOnly=%s renderLeft=%s renderRight=%s mirrored=%s",
                    itemDisplayContext,
                    describeContext(renderedContext),
                    renderingOffhandGun,
                    mainRightOnly,
                    dualWieldGuns,
                    altOnlyGun,
                    renderLeftHand,
                    renderRightHand,
                    mirroredHands
            );
        }

        // Every ticket is written only on this enabled path, so readers must handle the others
        // being absent when hands were disabled.
        renderState.addGeckolibData(HANDS_ENABLED, true);
        renderState.addGeckolibData(HANDS_SKIN_TEXTURE, texture);
        renderState.addGeckolibData(LEFT_HAND_MODEL, leftHandModel);
        renderState.addGeckolibData(RIGHT_HAND_MODEL, rightHandModel);
        renderState.addGeckolibData(HANDS_PIP_FALLBACK_ENABLED, pipFallbackEnabled);
        renderState.addGeckolibData(HANDS_MIRRORED, mirroredHands);
        renderState.addGeckolibData(HANDS_RENDER_LEFT, renderLeftHand);
        renderState.addGeckolibData(HANDS_RENDER_RIGHT, renderRightHand);
    }

    /**
     * No whole-model task is queued; the arms are drawn only through the per-bone callbacks
     * registered in addPerBoneRender.
     */
    @Override
    public void submitRenderTask(RenderPassInfo<R> renderPassInfo, SubmitNodeCollector renderTasks) {
    }

    @Override
    public void addPerBoneRender(RenderPassInfo<R> renderPassInfo, BiConsumer<GeoBone, PerBoneRender<R>> consumer) {
        // Only render if we're in first-person mode
        Boolean handsEnabled = renderPassInfo.getGeckolibData(HANDS_ENABLED);
        // A missing ticket is treated the same as false.
        if (handsEnabled == null || !handsEnabled) {
            return;
        }

        Identifier texture = renderPassInfo.getGeckolibData(HANDS_SKIN_TEXTURE);
        if (texture == null) {
            return;
        }

        Boolean pipFallbackEnabled = renderPassInfo.getGeckolibData(HANDS_PIP_FALLBACK_ENABLED);
        // The stencil flag follows the PiP fallback attribute read in addRenderData; a missing
        // ticket means no stencil.
        boolean useStencil = Boolean.TRUE.equals(pipFallbackEnabled);
        RenderTypeKey handRenderTypeKey = new RenderTypeKey(
                texture, useStencil, 0, 0, 0
        );
        RenderType handRenderType = RenderTypeProvider.getInstance()
                .getDefaultItemRenderType(handRenderTypeKey);
        // If the provider yields no render type for this key, neither arm is drawn.
        if (handRenderType == null) {
            return;
        }

        int packedLight = renderPassInfo.packedLight();
        int packedOverlay = OverlayTexture.NO_OVERLAY;
        // Opaque white, so the skin texture is drawn without tinting.
        int renderColor = 0xFFFFFFFF;

        // Only an explicit FALSE hides an arm; a missing ticket counts as shown, unlike
        // HANDS_ENABLED, where missing means off.
        boolean renderLeftHand = !Boolean.FALSE.equals(renderPassInfo.getGeckolibData(HANDS_RENDER_LEFT));
        boolean renderRightHand = !Boolean.FALSE.equals(renderPassInfo.getGeckolibData(HANDS_RENDER_RIGHT));

        if (renderLeftHand) {
            // The bone is found by its fixed name; if the item model has no such bone, nothing is
            // registered. The callback captures the render type, light, overlay and colour
            // computed above.
            renderPassInfo.model().getBone("leftarm")
                    .ifPresent(bone -> consumer.accept(bone, (passInfo, currentBone, tasks) ->
                            submitHandRenderTask(passInfo, currentBone, tasks, handRenderType,
                                    packedLight, packedOverlay, renderColor)));
        }

        if (renderRightHand) {
            renderPassInfo.model().getBone("rightarm")
                    .ifPresent(bone -> consumer.accept(bone, (passInfo, currentBone, tasks) ->
                            submitHandRenderTask(passInfo, currentBone, tasks, handRenderType,
                                    packedLight, packedOverlay, renderColor)));
        }
    }

    private void submitHandRenderTask(
            RenderPassInfo<R> renderPassInfo,
            GeoBone currentBone,
            SubmitNodeCollector renderTasks,
            RenderType handRenderType,
            int packedLight,
            int packedOverlay,
            int renderColor) {
        // Drawing is deferred to the lambda. It seeds a fresh PoseStack with the pose the
        // collector passes in, so the translation in renderHandBone stays off the pass's own
        // stack, and the push and pop keep it local to this one bone.
        renderTasks.submitCustomGeometry(
                renderPassInfo.poseStack(),
                handRenderType,
                (pose, vertexConsumer) -> {
                    PoseStack poseStack = new PoseStack();
                    poseStack.last().set(pose);
                    poseStack.pushPose();

                    renderHandBone(
                            currentBone,
                            renderPassInfo,
                            poseStack,
                            vertexConsumer,
                            packedLight,
                            packedOverlay,
                            renderColor
                    );

                    poseStack.popPose();
                }
        );
    }

    private void renderHandBone(
            GeoBone renderedBone,
            RenderPassInfo<R> renderPassInfo,
            PoseStack poseStack,
            VertexConsumer vertexConsumer,
            int packedLight,
            int packedOverlay,
            int renderColor) {
        // Only cuboid item bones qualify, because placement measures the rendered bone's cubes.
        if (!(renderedBone instanceof CuboidGeoBone)) {
            return;
        }

        // The rendered bone's name picks the left or right baked model. Any other name yields null
        // and the bone is skipped.
        ArmSourceSelection armSource = resolveArmSource(renderPassInfo, renderedBone.name());
        if (armSource == null || armSource.model() == null) {
            return;
        }

        Optional<GeoBone> sourceBone = armSource.model().getBone(armSource.boneName());
        // The same bone name is looked up in the baked arm model. That bone must exist and be
        // cuboid, or nothing is drawn.
        if (sourceBone.isEmpty() || !(sourceBone.get() instanceof CuboidGeoBone cuboidSourceBone)) {
            return;
        }

        logArmEntry(renderPassInfo, renderedBone.name(), armSource.boneName(), renderedBone, sourceBone.get(), poseStack);
        // The shift is applied before any cube is drawn, so every source cube moves by the same
        // offset. A null result leaves the pose unchanged, and the cubes draw at their own model
        // positions.
        float[] armRefOffset = applyArmRefTransforms(poseStack, renderedBone, sourceBone.get());
        logArmRefTransform(renderPassInfo, renderedBone.name(), armSource.boneName(), armRefOffset, poseStack);

        // Only the source bone's own cubes are drawn; its child bones are not visited.
        for (GeoCube cube : cuboidSourceBone.cubes) {
            cube.render(poseStack, vertexConsumer, packedLight, packedOverlay, renderColor);
        }
    }

    /**
     * The model comes from a ticket and may be null when addRenderData did not set it;
     * renderHandBone checks for that.
     */
    private @Nullable ArmSourceSelection resolveArmSource(RenderPassInfo<R> renderPassInfo, String renderedBoneName) {
        return switch (renderedBoneName) {
            case "leftarm" -> new ArmSourceSelection(renderPassInfo.renderState().getGeckolibData(LEFT_HAND_MODEL), "leftarm");
            case "rightarm" -> new ArmSourceSelection(renderPassInfo.renderState().getGeckolibData(RIGHT_HAND_MODEL), "rightarm");
            default -> null;
        };
    }

    /**
     * Translates so the center of the source arm's first cube lands on the center of the reference
     * bone's first cube. For example, ref center (2,10,0) and source center (5,12,0) give an
     * offset of (-3,-2,0). Returns null, without translating, when either bone is not cuboid or
     * has no cubes.
     */
    private float[] applyArmRefTransforms(PoseStack poseStack, GeoBone refBone, GeoBone sourceArmBone) {
        if (!(refBone instanceof CuboidGeoBone cuboidRefGeoBone)) {
            return null;
        }
        if (!(sourceArmBone instanceof CuboidGeoBone cuboidSourceArmBone)) {
            return null;
        }

        if (cuboidSourceArmBone.cubes.length == 0 || cuboidRefGeoBone.cubes.length == 0) {
            return null;
        }
        GeoCube sourceArmBoneCube = cuboidSourceArmBone.cubes[0];
        GeoCube refCube = cuboidRefGeoBone.cubes[0];

        float[] sourceCenter = getCubeCenter(sourceArmBoneCube);
        float[] refCenter = getCubeCenter(refCube);

        float dx = refCenter[0] - sourceCenter[0];
        float dy = refCenter[1] - sourceCenter[1];
        float dz = refCenter[2] - sourceCenter[2];

        poseStack.translate(dx, dy, dz);
        return new float[]{dx, dy, dz};
    }

    private void logArmEntry(
            RenderPassInfo<R> renderPassInfo,
            String renderedBoneName,
            String sourceBoneName,
            GeoBone renderedBone,
            GeoBone sourceBone,
            PoseStack poseStack) {
        if (!HandSwapDebugLogger.isActive()) {
            return;
        }
        // A non-cuboid or cube-less bone is logged with a center of (0,0,0), so that value in the
        // log can mean "no cube" rather than a real origin.
        float[] renderedCenter = renderedBone instanceof CuboidGeoBone cuboidRendered && cuboidRendered.cubes.length > 0
                ? getCubeCenter(cuboidRendered.cubes[0]) : new float[]{0, 0, 0};
        float[] sourceCenter = sourceBone instanceof CuboidGeoBone cuboidSource && cuboidSource.cubes.length > 0
                ? getCubeCenter(cuboidSource.cubes[0]) : new float[]{0, 0, 0};
        HandSwapDebugLogger.log(
                Minecraft.getInstance().player,
                "GunHandsLayer-armEntry",
                "perspective=%s stack=%s mirrored=%s renderedBone=%s sourceBone=%s renderedCenter=(%.3f,%.3f,%.3f) sourceCenter=(%.3f,%.3f,%.3f) pose=%s",
                renderPassInfo.getGeckolibData(DataTickets.ITEM_RENDER_PERSPECTIVE),
                HandSwapDebugLogger.describeStack(renderPassInfo.renderState().getGeckolibData(PointBlankDataTickets.ITEMSTACK)),
                Boolean.TRUE.equals(renderPassInfo.getGeckolibData(HANDS_MIRRORED)),
                renderedBoneName,
                sourceBoneName,
                renderedCenter[0],
                renderedCenter[1],
                renderedCenter[2],
                sourceCenter[0],
                sourceCenter[1],
                sourceCenter[2],
                HandSwapDebugLogger.describePose(poseStack)
        );
    }

    private void logArmRefTransform(
            RenderPassInfo<R> renderPassInfo,
            String renderedBoneName,
            String sourceBoneName,
            float[] armRefOffset,
            PoseStack poseStack) {
        // Skips logging when applyArmRefTransforms returned null, since no shift was made.
        if (!HandSwapDebugLogger.isActive() || armRefOffset == null) {
            return;
        }
        HandSwapDebugLogger.log(
                Minecraft.getInstance().player,
                "GunHandsLayer-armRef",
                "perspective=%s stack=%s renderedBone=%s sourceBone=%s offset=(%.3f,%.3f,%.3f) pose=%s",
                renderPassInfo.getGeckolibData(DataTickets.ITEM_RENDER_PERSPECTIVE),
                HandSwapDebugLogger.describeStack(renderPassInfo.renderState().getGeckolibData(PointBlankDataTickets.ITEMSTACK)),
                renderedBoneName,
                sourceBoneName,
                armRefOffset[0],
                armRefOffset[1],
                armRefOffset[2],
                HandSwapDebugLogger.describePose(poseStack)
        );
    }

    /**
     * Returns the center of the axis-aligned box around every vertex of every quad. For example, x
     * values from -2 to 4 give a center x of 1.
     */
    private float[] getCubeCenter(GeoCube cube) {
        float minX = Float.POSITIVE_INFINITY;
        float minY = Float.POSITIVE_INFINITY;
        float minZ = Float.POSITIVE_INFINITY;
        float maxX = Float.NEGATIVE_INFINITY;
        float maxY = Float.NEGATIVE_INFINITY;
        float maxZ = Float.NEGATIVE_INFINITY;

        for (GeoQuad quad : cube.quads()) {
            for (GeoVertex vertex : quad.vertices()) {
                float x = vertex.posX();
                float y = vertex.posY();
                float z = vertex.posZ();
                if (x < minX) minX = x;
                if (y < minY) minY = y;
                if (z < minZ) minZ = z;
                if (x > maxX) maxX = x;
                if (y > maxY) maxY = y;
                if (z > maxZ) maxZ = z;
            }
        }

        // With no vertices at all, the minimum stays at infinity, and the center falls back to the
        // origin instead of NaN.
        if (minX == Float.POSITIVE_INFINITY) {
            return new float[]{0, 0, 0};
        }

        return new float[]{
            (minX + maxX) * 0.5f,
            (minY + maxY) * 0.5f,
            (minZ + maxZ) * 0.5f
        };
    }

    /**
     * Short label for the debug logs: "null", "offhand" or "main".
     */
    private static String describeContext(GunItem.OperableGunContext context) {
        if (context == null) {
            return "null";
        }

        return context.offhand() ? "offhand" : "main";
    }
}
