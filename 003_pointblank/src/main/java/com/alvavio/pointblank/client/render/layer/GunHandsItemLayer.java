/*
 * Draws first-person arms onto a GeckoLib gun model by rendering the cubes of separate left-arm
 * and right-arm baked models wherever the gun has "leftarm" or "rightarm" bones. addRenderData
 * runs first. It uses the current HierarchicalRenderContext, the display context and the local
 * player to decide whether hands are drawn, which sides, and which skin texture and stencil option
 * apply, and stores these on the render state as data tickets. addPerBoneRender later reads those
 * tickets back and registers a per-bone callback for each enabled arm bone. Each callback submits
 * a task that moves the arm model's cubes so their center sits on the gun bone's first-cube
 * center, then draws them with the player skin.
 */
package com.alvavio.pointblank.client.render.layer;

import com.alvavio.pointblank.client.debug.HandSwapDebugLogger;
import com.alvavio.pointblank.client.render.GunItemRenderer;
import com.alvavio.pointblank.client.render.HierarchicalRenderContext;
import com.alvavio.pointblank.client.render.RenderTypeKey;
import com.alvavio.pointblank.client.render.RenderTypeProvider;
import com.alvavio.pointblank.constant.PointBlankDataTickets;
import com.alvavio.pointblank.item.GunItem;

import java.util.Optional;
import java.util.function.BiConsumer;

import net.minecraft.class_11659;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;
import net.minecraft.class_811;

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

/**
 * The data tickets are the only link between the decision phase in addRenderData and the drawing
 * phase in addPerBoneRender, so any new per-frame hand setting must be written in the first and
 * read in the second.
 */
public class GunHandsItemLayer<T extends GeoAnimatable, O, R extends GeoRenderState> extends GeoRenderLayer<T, O, R> {
    private static final Logger LOGGER = LogManager.getLogger("pointblank");
    /**
     * Both debug settings are read once, at class load, from JVM system properties. The rate is
     * clamped to at least 1 so the modulo below never divides by zero; for example, a rate of 0
     * becomes 1 and logs on every call.
     */
    private static final boolean DEBUG_DUAL_WIELD = Boolean.getBoolean("pointblank.debug.dualwield");
    private static final int DEBUG_DUAL_WIELD_RATE = Math.max(1, Integer.getInteger("pointblank.debug.dualwield.rate", 20));
    /**
     * Shared by every instance of the layer, and only advanced while DEBUG_DUAL_WIELD is on.
     */
    private static int dualDebugCounter = 0;

    /**
     * Keys under which addRenderData stores its per-frame hand decisions; addPerBoneRender and the
     * helper methods read them back from the same render state.
     */
    private static final DataTicket<Boolean> HANDS_ENABLED =
            DataTicket.create("pointblank:hands_enabled", Boolean.class);

    private static final DataTicket<class_2960> HANDS_SKIN_TEXTURE =
            DataTicket.create("pointblank:hands_skin_texture", class_2960.class);

    private static final DataTicket<Boolean> HANDS_PIP_FALLBACK_ENABLED =
            DataTicket.create("pointblank:hands_pip_fallback_enabled", Boolean.class);

    private static final DataTicket<BakedGeoModel> LEFT_HAND_MODEL =
            DataTicket.create("pointblank:left_hand_model", BakedGeoModel.class);

    private static final DataTicket<BakedGeoModel> RIGHT_HAND_MODEL =
            DataTicket.create("pointblank:right_hand_model", BakedGeoModel.class);

    /**
     * Set from renderingOffhandGun; in this class it is read only by logArmEntry for debug output.
     */
    private static final DataTicket<Boolean> HANDS_MIRRORED =
            DataTicket.create("pointblank:hands_mirrored", Boolean.class);
    /**
     * In addPerBoneRender a missing value counts as true, so only an explicit false hides a side.
     */
    private static final DataTicket<Boolean> HANDS_RENDER_LEFT =
            DataTicket.create("pointblank:hands_render_left", Boolean.class);
    private static final DataTicket<Boolean> HANDS_RENDER_RIGHT =
            DataTicket.create("pointblank:hands_render_right", Boolean.class);

    /**
     * Pairs a baked arm model with the bone name to look up inside it when drawing one rendered
     * arm bone.
     */
    private record ArmSourceSelection(BakedGeoModel model, String boneName) {
    }

    public GunHandsItemLayer(GeoRenderer<T, O, R> renderer) {
        super(renderer);
    }

    @Override
    public void addRenderData(T animatable, @Nullable O relatedObject, R renderState, float partialTick) {
        super.addRenderData(animatable, relatedObject, renderState, partialTick);

        // Both arm models are looked up on every call; a missing model is stored as is, and
        // renderHandBone then skips that arm.
        class_2960 LEFT_HAND_MODEL_ID = class_2960.method_60655("pointblank", "item/left_arm");
        class_2960 RIGHT_HAND_MODEL_ID = class_2960.method_60655("pointblank", "item/right_arm");
        BakedGeoModel leftHandModel =
            GeckoLibResources.getBakedModels().getModel(LEFT_HAND_MODEL_ID);
        BakedGeoModel rightHandModel =
            GeckoLibResources.getBakedModels().getModel(RIGHT_HAND_MODEL_ID);

        HierarchicalRenderContext hrc = HierarchicalRenderContext.current();

        // Without a hierarchical context there is no display context to check, so hands are
        // switched off explicitly; addPerBoneRender returns early on false.
        if (hrc == null) {
            renderState.addGeckolibData(HANDS_ENABLED, false);
            return;
        }

        class_811 itemDisplayContext = hrc.getItemDisplayContext();

        // Hands appear only in the two display contexts field_4321 and field_4322; every other
        // context turns them off.
        if (itemDisplayContext != class_811.field_4321 &&
            itemDisplayContext != class_811.field_4322) {
            renderState.addGeckolibData(HANDS_ENABLED, false);
            return;
        }

        class_310 mc = class_310.method_1551();

        // The skin texture comes from the local player, so with no player there is nothing to
        // draw.
        if (mc.field_1724 == null) {
            renderState.addGeckolibData(HANDS_ENABLED, false);
            return;
        }

        class_2960 texture = mc.field_1724.method_52814().comp_1626().comp_3627();

        // The attribute may be absent or of another type; anything other than a Boolean true
        // counts as false.
        Object pipFallbackAttr = hrc.getAttribute("isPipFallbackEnabled");
        boolean pipFallbackEnabled = pipFallbackAttr instanceof Boolean && (Boolean) pipFallbackAttr;

        class_1799 renderedStack = renderState.getGeckolibData(PointBlankDataTickets.ITEMSTACK);
        // altOnlyGun and dualWieldGuns are only used in the debug logs below and do not affect
        // which hands are drawn.
        boolean altOnlyGun = GunItem.hasAltSlotGunWithEmptyMainSlot(mc.field_1724);

        if (HandSwapDebugLogger.isActive()) {
            HandSwapDebugLogger.log(mc.field_1724, "GunHandsLayer-pre",
                    "perspective=%s rendered=%s currentContext=%s stackContext=%s",
                    itemDisplayContext, HandSwapDebugLogger.describeStack(renderedStack),
                    HandSwapDebugLogger.describeContext(GunItemRenderer.resolveCurrentFirstPersonGunContext(
                            mc.field_1724, itemDisplayContext, renderedStack)),
                    HandSwapDebugLogger.describeContext(GunItem.resolveContextForStack(mc.field_1724, renderedStack)));
        }
        GunItem.OperableGunContext renderedContext = GunItemRenderer.resolveCurrentFirstPersonGunContext(
                mc.field_1724, itemDisplayContext, renderedStack);
        // A null context counts as a main-hand render.
        boolean renderingOffhandGun = renderedContext != null && renderedContext.offhand();
        boolean mainRightOnly = GunItem.shouldUseRightHandOnlyMainGrip(mc.field_1724, renderedContext);
        boolean dualWieldGuns = GunItem.hasGunsInMainAndAltSlots(mc.field_1724);
        // Side selection: an offhand gun draws only the left arm and marks the hands mirrored;
        // otherwise mainRightOnly draws only the right arm; otherwise both arms are drawn. When
        // both flags are true the offhand branch wins, giving left only.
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

        // The counter is advanced only when debugging is on, because of the short-circuit; with
        // the default rate of 20 it logs on the 20th, 40th, and later calls.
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
                    GunItem.getFirstPersonDisplayContext(mc.field_1724, class_1268.field_5810));
        }
        if (HandSwapDebugLogger.isActive()) {
            HandSwapDebugLogger.log(mc.field_1724, "GunHandsLayer-final",
                    "perspective=%s renderedContext=%s renderingOffhand=%s mainRightOnly=%s dualPair=%s altOnly=%s renderLeft=%s renderRight=%s mirrored=%s",
                    itemDisplayContext, describeContext(renderedContext), renderingOffhandGun, mainRightOnly,
                    dualWieldGuns, altOnlyGun, renderLeftHand, renderRightHand, mirroredHands);
        }

        // The full set of tickets is written only on this success path; each early return above
        // stores just HANDS_ENABLED = false.
        renderState.addGeckolibData(HANDS_ENABLED, true);
        renderState.addGeckolibData(HANDS_SKIN_TEXTURE, texture);
        renderState.addGeckolibData(LEFT_HAND_MODEL, leftHandModel);
        renderState.addGeckolibData(RIGHT_HAND_MODEL, rightHandModel);
        renderState.addGeckolibData(HANDS_PIP_FALLBACK_ENABLED, pipFallbackEnabled);
        renderState.addGeckolibData(HANDS_MIRRORED, mirroredHands);
        renderState.addGeckolibData(HANDS_RENDER_LEFT, renderLeftHand);
        renderState.addGeckolibData(HANDS_RENDER_RIGHT, renderRightHand);
    }

    public void submitRenderTask(RenderPassInfo<R> renderPassInfo, class_11659 renderTasks) {
    }

    /**
     * Registers nothing when hands are disabled, the texture is missing, or no render type is
     * available. All arms in one pass share a single render type and light value.
     */
    public void addPerBoneRender(RenderPassInfo<R> renderPassInfo, BiConsumer<GeoBone, PerBoneRender<R>> consumer) {

        Boolean handsEnabled = renderPassInfo.getGeckolibData(HANDS_ENABLED);

        if (handsEnabled == null || !handsEnabled) {
            return;
        }

        class_2960 texture = renderPassInfo.getGeckolibData(HANDS_SKIN_TEXTURE);

        if (texture == null) {
            return;
        }

        Boolean pipFallbackEnabled = renderPassInfo.getGeckolibData(HANDS_PIP_FALLBACK_ENABLED);
        // A null value is treated as false, so the stencil variant is used only when addRenderData
        // recorded true.
        boolean useStencil = Boolean.TRUE.equals(pipFallbackEnabled);

        RenderTypeKey handRenderTypeKey = new RenderTypeKey(
            texture,
            useStencil,
            0,
            0,
            0
        );

        class_1921 handRenderType
        = RenderTypeProvider.getInstance().getDefaultItemRenderType(handRenderTypeKey);

        if (handRenderType == null) {
            return;
        }

        // These locals are captured by the callbacks below, so each task uses the light of the
        // pass that registered it.
        int packedLight = renderPassInfo.packedLight();
        int packedOverlay = class_4608.field_21444;
        int renderColor = 0xFFFFFFFF;
        boolean renderLeftHand = !Boolean.FALSE.equals(renderPassInfo.getGeckolibData(HANDS_RENDER_LEFT));
        boolean renderRightHand = !Boolean.FALSE.equals(renderPassInfo.getGeckolibData(HANDS_RENDER_RIGHT));

        if (renderLeftHand) {
            // getBone yields an Optional, so a gun model without this bone is skipped without
            // error.
            renderPassInfo.model().getBone("leftarm").ifPresent(bone -> {
                consumer.accept(bone, (customRenderPassInfo, currentBone, tasks) -> {
                    submitHandRenderTask(customRenderPassInfo, currentBone, tasks, handRenderType,
                            packedLight, packedOverlay, 0xFFFFFFFF);
                });
            });
        }

        if (renderRightHand) {
            renderPassInfo.model().getBone("rightarm").ifPresent(bone -> {
                consumer.accept(bone, (customRenderPassInfo, currentBone, tasks) -> {
                    submitHandRenderTask(customRenderPassInfo, currentBone, tasks, handRenderType,
                            packedLight, packedOverlay, 0xFFFFFFFF);
                });
            });
        }
    }

    /**
     * The task builds a fresh class_4587 from the pose it is handed. The translation from
     * applyArmRefTransforms therefore acts on this local stack, and the paired calls around
     * renderHandBone bracket that change.
     */
    private void submitHandRenderTask(RenderPassInfo<R> renderPassInfo, GeoBone currentBone,
                                       class_11659 renderTasks, class_1921 renderType,
                                       int packedLight, int packedOverlay, int renderColor) {

        renderTasks.method_73483(renderPassInfo.poseStack(), renderType, (pose, vertexConsumer) -> {
            class_4587 poseStack = new class_4587();

            poseStack.method_23760().method_66521(pose);

            poseStack.method_22903();
            renderHandBone(currentBone, renderPassInfo, poseStack, vertexConsumer, packedLight, packedOverlay, renderColor);
            poseStack.method_22909();
        });
    }

    /**
     * The rendered gun bone serves only as a position reference; the cubes drawn come from the
     * matching bone in the separate arm model. Non-cuboid bones, missing arm models, and missing
     * or non-cuboid source bones all end the call without drawing.
     */
    private void renderHandBone(GeoBone renderedBone, RenderPassInfo<R> renderPassInfo, class_4587 poseStack,
                               class_4588 vertexConsumer, int packedLight, int packedOverlay, int renderColor) {
        if (!(renderedBone instanceof CuboidGeoBone)) {
            return;
        }

        ArmSourceSelection armSource = resolveArmSource(renderPassInfo, renderedBone.name());

        if (armSource == null || armSource.model() == null) {
            return;
        }

        Optional<GeoBone> sourceBone = armSource.model().getBone(armSource.boneName());

        if (sourceBone.isEmpty() || !(sourceBone.get() instanceof CuboidGeoBone cuboidSourceBone)) {
            return;
        }
        // Align the source arm with the gun model's arm reference before rendering
        logArmEntry(renderPassInfo, renderedBone.name(), armSource.boneName(), renderedBone, sourceBone.get(), poseStack);
        // The offset must be applied before the loop so that every source cube is drawn already
        // moved onto the reference position.
        float[] armRefOffset = applyArmRefTransforms(poseStack, renderedBone, sourceBone.get());
        logArmRefTransform(renderPassInfo, renderedBone.name(), armSource.boneName(), armRefOffset, poseStack);

        // Render the actual hand cubes
        for (GeoCube cube : cuboidSourceBone.cubes) {
            cube.render(poseStack, vertexConsumer, packedLight, packedOverlay, renderColor);
        }
    }

    /**
     * Maps a rendered bone name to the arm model stored for that side, using the same bone name in
     * both models. Any other name yields null. addPerBoneRender registers only "leftarm" and
     * "rightarm", so that case does not come from it.
     */
    @Nullable
    private ArmSourceSelection resolveArmSource(RenderPassInfo<R> renderPassInfo, String renderedBoneName) {
        return switch (renderedBoneName) {
            case "leftarm" -> new ArmSourceSelection(
                renderPassInfo.renderState().getGeckolibData(LEFT_HAND_MODEL),
                "leftarm"
            );
            case "rightarm" -> new ArmSourceSelection(
                renderPassInfo.renderState().getGeckolibData(RIGHT_HAND_MODEL),
                "rightarm"
            );
            default -> null;
        };
    }

    /**
     * Only the first cube of each bone is compared. The translation is the reference center minus
     * the source center. For example, a reference center of (2, 10, -1) and a source center of (5,
     * 12, -1) give (-3, -2, 0), which moves the source center onto the reference center. Returns
     * null if either bone is not cuboid, and logArmRefTransform ignores a null offset.
     */
    private float[] applyArmRefTransforms(class_4587 poseStack, GeoBone refBone, GeoBone sourceArmBone) {
        if (!(refBone instanceof CuboidGeoBone cuboidRefGeoBone) || !(sourceArmBone instanceof CuboidGeoBone cuboidSourceArmBone)) {
            return null;
        }

        GeoCube sourceArmBoneCube = cuboidSourceArmBone.cubes[0];
        GeoCube refCube = cuboidRefGeoBone.cubes[0];
        float[] sourceCenter = getCubeCenter(sourceArmBoneCube);
        float[] refCenter = getCubeCenter(refCube);

        float dx = refCenter[0] - sourceCenter[0];
        float dy = refCenter[1] - sourceCenter[1];
        float dz = refCenter[2] - sourceCenter[2];
        poseStack.method_46416(dx, dy, dz);
        return new float[]{dx, dy, dz};
    }

    private void logArmEntry(RenderPassInfo<R> renderPassInfo, String renderedBoneName, String sourceBoneName,
                             GeoBone renderedBone, GeoBone sourceBone, class_4587 poseStack) {
        if (!HandSwapDebugLogger.isActive()) {
            return;
        }

        // Bones with no cubes, or that are not cuboid, are logged with a center at the origin so
        // the format arguments stay complete.
        float[] renderedCenter = renderedBone instanceof CuboidGeoBone cuboidRendered && cuboidRendered.cubes.length > 0
            ? getCubeCenter(cuboidRendered.cubes[0])
            : new float[]{0.0f, 0.0f, 0.0f};
        float[] sourceCenter = sourceBone instanceof CuboidGeoBone cuboidSource && cuboidSource.cubes.length > 0
            ? getCubeCenter(cuboidSource.cubes[0])
            : new float[]{0.0f, 0.0f, 0.0f};

        HandSwapDebugLogger.log(class_310.method_1551().field_1724, "GunHandsLayer-armEntry",
                "perspective=%s stack=%s mirrored=%s renderedBone=%s sourceBone=%s renderedCenter=(%.3f,%.3f,%.3f) sourceCenter=(%.3f,%.3f,%.3f) pose=%s",
                renderPassInfo.getGeckolibData(DataTickets.ITEM_RENDER_PERSPECTIVE),
                HandSwapDebugLogger.describeStack(renderPassInfo.renderState().getGeckolibData(PointBlankDataTickets.ITEMSTACK)),
                Boolean.TRUE.equals(renderPassInfo.getGeckolibData(HANDS_MIRRORED)),
                renderedBoneName,
                sourceBoneName,
                renderedCenter[0], renderedCenter[1], renderedCenter[2],
                sourceCenter[0], sourceCenter[1], sourceCenter[2],
                HandSwapDebugLogger.describePose(poseStack));
    }

    private void logArmRefTransform(RenderPassInfo<R> renderPassInfo, String renderedBoneName, String sourceBoneName,
                                    float[] armRefOffset, class_4587 poseStack) {
        // Nothing is logged while the debug logger is inactive, so the format work costs nothing
        // in normal play.
        if (!HandSwapDebugLogger.isActive() || armRefOffset == null) {
            return;
        }

        HandSwapDebugLogger.log(class_310.method_1551().field_1724, "GunHandsLayer-armRef",
                "perspective=%s stack=%s renderedBone=%s sourceBone=%s offset=(%.3f,%.3f,%.3f) pose=%s",
                renderPassInfo.getGeckolibData(DataTickets.ITEM_RENDER_PERSPECTIVE),
                HandSwapDebugLogger.describeStack(renderPassInfo.renderState().getGeckolibData(PointBlankDataTickets.ITEMSTACK)),
                renderedBoneName,
                sourceBoneName,
                armRefOffset[0], armRefOffset[1], armRefOffset[2],
                HandSwapDebugLogger.describePose(poseStack));
    }


    /**
     * Returns the center of the axis-aligned box that encloses every quad vertex of the cube. For
     * example, x values of -1 and 3 give a center x of 1.
     */
    private float[] getCubeCenter(GeoCube cube) {
        float minX = Float.POSITIVE_INFINITY;
        float minY = Float.POSITIVE_INFINITY;
        float minZ = Float.POSITIVE_INFINITY;
        float maxX = Float.NEGATIVE_INFINITY;
        float maxY = Float.NEGATIVE_INFINITY;
        float maxZ = Float.NEGATIVE_INFINITY;

        for (GeoQuad quad : cube.quads()) {
            for (GeoVertex v : quad.vertices()) {
                float x = v.posX();
                float y = v.posY();
                float z = v.posZ();
                if (x < minX) minX = x;
                if (y < minY) minY = y;
                if (z < minZ) minZ = z;
                if (x > maxX) maxX = x;
                if (y > maxY) maxY = y;
                if (z > maxZ) maxZ = z;
            }
        }

        // Checking minX alone is enough, because any vertex updates all six bounds together. A
        // cube with no vertices leaves them infinite and is given the origin instead.
        if (minX == Float.POSITIVE_INFINITY) {
            return new float[]{0f, 0f, 0f};
        }

        return new float[]{(minX + maxX) * 0.5f, (minY + maxY) * 0.5f, (minZ + maxZ) * 0.5f};
    }

    /**
     * Reduces a context to "main", "offhand" or "null" for log lines only.
     */
    private static String describeContext(GunItem.OperableGunContext context) {
        if (context == null) {
            return "null";
        }
        return context.offhand() ? "offhand" : "main";
    }

}
