/*
 * Records where the gun's muzzle and muzzle-flash bones sit, covering bones in the gun model
 * itself and in attached models. addPerBoneRender only registers per-bone callbacks. Each callback
 * positions the pass's pose stack at a named bone and filters it through ActiveMuzzleFeature. It
 * then hands the bone pose, a world position and a forward direction to the shared
 * GunStatePoseProvider, keyed by the renderer's GunClientState. Attachment bones are reached by
 * replaying each attachment's stored transforms on the root bone's stack. Optional trace logging,
 * driven by system properties, compares the shader and non-shader position branches.
 */
package com.alvavio.pointblank.client.render.layer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.alvavio.pointblank.client.BiDirectionalInterpolator;
import com.alvavio.pointblank.client.ClientEventHandler;
import com.alvavio.pointblank.client.GunClientState;
import com.alvavio.pointblank.client.GunStatePoseProvider;
import com.alvavio.pointblank.client.render.GunItemRenderer;
import com.alvavio.pointblank.compat.iris.IrisCompat;
import com.alvavio.pointblank.constant.PointBlankDataTickets;
import com.alvavio.pointblank.feature.ActiveMuzzleFeature;
import com.alvavio.pointblank.item.GunItem;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiConsumer;

import net.minecraft.class_11659;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_811;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;

import software.bernie.geckolib.cache.model.BakedGeoModel;
import software.bernie.geckolib.cache.model.GeoBone;
import software.bernie.geckolib.cache.model.cuboid.CuboidGeoBone;
import software.bernie.geckolib.cache.model.cuboid.GeoCube;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.renderer.GeoItemRenderer;
import software.bernie.geckolib.renderer.base.GeoRenderState;
import software.bernie.geckolib.renderer.base.PerBoneRender;
import software.bernie.geckolib.renderer.base.RenderPassInfo;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;
import software.bernie.geckolib.util.RenderUtil;

/**
 * Captures muzzle and muzzleflash bone poses for both main-model bones and bones
 * inside attachment models, storing them in {@link GunStatePoseProvider} together with
 * the resolved world position and forward direction of the bone.
 */
public class MuzzlePoseCaptureLayer extends GeoRenderLayer<GunItem, GeoItemRenderer.RenderData, GeoRenderState> {
    private static final Logger LOGGER = LogManager.getLogger("pointblank");
    /**
     * Tracing is off unless the pointblank.debug.muzzletrace system property parses as true; it is
     * read once at class load, so changing the property later has no effect.
     */
    private static final boolean TRACE_MUZZLE = Boolean.parseBoolean(System.getProperty("pointblank.debug.muzzletrace", "false"));
    /**
     * Lowercased once here so shouldTraceMuzzle can match it against the lowercased gun name.
     */
    private static final String TRACE_MUZZLE_FILTER = System.getProperty("pointblank.debug.muzzletrace.filter", "").toLowerCase(Locale.ROOT);
    /**
     * Clamped to at least 1, so a zero or negative property value can never reach the modulo in
     * setCurrentMuzzlePosition; a missing or unparseable value also gives 1.
     */
    private static final int TRACE_MUZZLE_RATE = Math.max(1, Integer.getInteger("pointblank.debug.muzzletrace.rate", 1));
    /**
     * Shared by every layer instance; it is only incremented after a capture passes
     * shouldTraceMuzzle, so indices count traced captures, not all captures.
     */
    private static final AtomicLong TRACE_MUZZLE_COUNTER = new AtomicLong();

    /**
     * Bone names scanned in both the main model and every attachment model; getPoseContext splits
     * them into a muzzle group and a muzzle-flash group.
     */
    private static final String[] MUZZLE_BONES = {
            "muzzle", "muzzle2", "muzzle3",
            "muzzleflash", "muzzleflash2", "muzzleflash3"
    };

    /**
     * Source of the GunClientState read at the start of every render pass.
     */
    private final GunItemRenderer renderer;

    public MuzzlePoseCaptureLayer(GunItemRenderer renderer) {
        super(renderer);
        this.renderer = renderer;
    }

    /**
     * Nothing is captured for the pass when there is no gun state, the display context is not one
     * of the four handled ones, or the render state carries no item stack.
     */
    @Override
    public void addPerBoneRender(
            RenderPassInfo<GeoRenderState> renderPassInfo,
            BiConsumer<GeoBone, PerBoneRender<GeoRenderState>> boneRenderConsumer) {

        GunClientState gunClientState = this.renderer.getGunClientState();
        if (gunClientState == null) {
            return;
        }

        // Of the accepted contexts, getPoseContext maps two to first-person pose slots and two to
        // third-person ones.
        class_811 displayContext = renderPassInfo.renderState().getGeckolibData(DataTickets.ITEM_RENDER_PERSPECTIVE);
        if (!isSupportedDisplayContext(displayContext)) {
            return;
        }

        class_1799 rootStack = renderPassInfo.renderState().getGeckolibData(PointBlankDataTickets.ITEMSTACK);
        if (rootStack == null) {
            return;
        }

        // Main-model muzzle bones
        registerMainModelMuzzleCaptures(renderPassInfo, boneRenderConsumer, rootStack, displayContext, gunClientState);

        // Muzzle bones inside attachment models
        registerAttachmentMuzzleCaptures(renderPassInfo, boneRenderConsumer, rootStack, displayContext, gunClientState);
    }

    /**
     * Registers up to six callbacks, one per MUZZLE_BONES name that exists in the model; absent
     * bones are skipped by the Optional. The root stack is passed as both root and current stack,
     * unlike attachments, where the current stack is the attachment's own.
     */
    private void registerMainModelMuzzleCaptures(
            RenderPassInfo<GeoRenderState> renderPassInfo,
            BiConsumer<GeoBone, PerBoneRender<GeoRenderState>> boneRenderConsumer,
            class_1799 rootStack,
            class_811 displayContext,
            GunClientState gunClientState) {
        for (String boneName : MUZZLE_BONES) {
            renderPassInfo.model().getBone(boneName).ifPresent(bone ->
                    boneRenderConsumer.accept(bone, (passInfo, currentBone, renderTasks) ->
                            captureMuzzlePoseForBone(
                                    passInfo.poseStack(),
                                    currentBone,
                                    rootStack,
                                    rootStack,
                                    displayContext,
                                    gunClientState)));
        }
    }

    /**
     * Registers one capture per root bone that replays the transforms of every attachment
     * attached to that bone and scans the attachment models for muzzle bones.
     */
    private void registerAttachmentMuzzleCaptures(
            RenderPassInfo<GeoRenderState> renderPassInfo,
            BiConsumer<GeoBone, PerBoneRender<GeoRenderState>> boneRenderConsumer,
            class_1799 rootStack,
            class_811 displayContext,
            GunClientState gunClientState) {

        // Accept every attachment and group them by root bone.
        Map<String, List<AttachmentLayer.AttachmentRenderData>> attachmentsByRootBone =
                LayerUtils.groupAttachmentsByRootBone(
                        renderPassInfo,
                        data -> true);

        if (attachmentsByRootBone.isEmpty()) {
            return;
        }

        // If the model has no bone matching a grouped root bone name, the attachments grouped
        // under it are never scanned. Each registered callback walks the whole list for its bone.
        attachmentsByRootBone.forEach((rootBoneName, attachmentRenderDataList) -> {
            renderPassInfo.model().getBone(rootBoneName).ifPresent(rootBone -> {
                // One combined consumer per root bone that scans all attachments at that bone.
                boneRenderConsumer.accept(rootBone, (passInfo, currentBone, renderTasks) ->
                        captureAttachmentMuzzlePoses(
                                passInfo.poseStack(),
                                attachmentRenderDataList,
                                rootStack,
                                displayContext,
                                gunClientState));
            });
        });
    }

    /**
     * Replays the multi-transform for every attachment at this root bone, in
     * {@code cumulativeTransform × basePosFirst × attachmentPosSecond} order, then
     * scans the attachment model for muzzle bones.
     */
    private void captureAttachmentMuzzlePoses(
            class_4587 poseStack,
            List<AttachmentLayer.AttachmentRenderData> attachmentDataList,
            class_1799 rootStack,
            class_811 displayContext,
            GunClientState gunClientState) {

        // Both are needed: the model to look up muzzle bones and the stack for the active-muzzle
        // check, so entries missing either are skipped.
        for (AttachmentLayer.AttachmentRenderData data : attachmentDataList) {
            if (data.attachmentModel() == null || data.attachmentStack() == null) {
                continue;
            }

            // Each attachment's transforms sit inside its own method_22903/method_22909 pair, so
            // the next attachment in the list starts again from the root bone's pose rather than
            // stacking on the previous one.
            poseStack.method_22903();

            // Both branches apply basePosFirst then attachmentPosSecond in that order; the
            // cumulative transform, when present, is only an extra prefix applied before them.
            if (data.cumulativeTransform() != null) {
                poseStack.method_34425(data.cumulativeTransform());
                poseStack.method_34425(data.basePosFirst());
                poseStack.method_34425(data.attachmentPosSecond());
            } else {
                poseStack.method_34425(data.basePosFirst());
                poseStack.method_34425(data.attachmentPosSecond());
            }

            captureAttachmentModelMuzzleBones(
                    poseStack,
                    data.attachmentModel(),
                    rootStack,
                    data.attachmentStack(),
                    displayContext,
                    gunClientState);
            poseStack.method_22909();
        }
    }

    /**
     * Same bone-name scan as the main model. Here the stack sits at the attachment's transforms
     * rather than at the bone, so each bone's own transform is applied first with
     * RenderUtil.prepMatrixForBone.
     */
    private void captureAttachmentModelMuzzleBones(
            class_4587 poseStack,
            BakedGeoModel attachmentModel,
            class_1799 rootStack,
            class_1799 attachmentStack,
            class_811 displayContext,
            GunClientState gunClientState) {
        for (String boneName : MUZZLE_BONES) {
            attachmentModel.getBone(boneName).ifPresent(attachmentBone -> {
                // Matched by the method_22909 after the capture, so sibling muzzle bones of one
                // attachment each start from the same attachment transform.
                poseStack.method_22903();
                // Apply the attachment bone's transform.
                RenderUtil.prepMatrixForBone(poseStack, attachmentBone);
                captureMuzzlePoseForBone(poseStack, attachmentBone, rootStack, attachmentStack, displayContext, gunClientState);
                poseStack.method_22909();
            });
        }
    }

    /**
     * Inactive muzzles, unmapped contexts and bones without cubes are all rejected before the
     * method_22903, so the early returns never leave an unmatched pair on the stack.
     */
    private void captureMuzzlePoseForBone(
            class_4587 poseStack,
            GeoBone bone,
            class_1799 rootStack,
            class_1799 currentStack,
            class_811 displayContext,
            GunClientState gunClientState) {

        String boneName = bone.name();
        // The check receives both the gun stack and the stack that owns this bone, so main-model
        // and attachment bones are judged with their own stack.
        if (!ActiveMuzzleFeature.isActiveMuzzle(rootStack, currentStack, displayContext, boneName)) {
            return;
        }

        GunStatePoseProvider.PoseContext poseContext = getPoseContext(displayContext, boneName);
        if (poseContext == null) {
            return;
        }

        // The pose is built from the first cube's rotation, so only cuboid bones with at least one
        // cube qualify; a bone with no cubes stores nothing.
        if (!(bone instanceof CuboidGeoBone cuboidBone) || cuboidBone.cubes.length == 0) {
            return;
        }

        poseStack.method_22903();
        // Apply the first cube's rotation around its pivot, then move to the bone pivot.
        GeoCube refCube = cuboidBone.cubes[0];
        refCube.translateToPivotPoint(poseStack);
        refCube.rotate(poseStack);
        refCube.translateAwayFromPivotPoint(poseStack);
        // Pivot values are divided by 16, so a pivot of (8, 4, -16) becomes a translation of (0.5,
        // 0.25, -1.0).
        poseStack.method_46416(bone.pivotX() / 16f, bone.pivotY() / 16f, bone.pivotZ() / 16f);

        GunStatePoseProvider gunStatePoseProvider = GunStatePoseProvider.getInstance();

        // The shader form is only used for the two first-person contexts; third-person poses are
        // stored as the stack holds them even with a shader pack on.
        boolean firstPerson = displayContext == class_811.field_4322 || displayContext == class_811.field_4321;
        if (firstPerson && IrisCompat.getInstance().isShaderPackEnabled()) {
            // Shader path: prepend the camera rotation to the bone pose.
            class_4184 cam = class_310.method_1551().field_1773.method_19418();
            // Built on a fresh stack so the camera rotation is prepended without altering the live
            // pose stack, which setCurrentMuzzlePosition still reads afterwards.
            class_4587 untransformed = new class_4587();
            untransformed.method_34425(new Matrix4f().rotate(cam.method_23767()));
            untransformed.method_34425(poseStack.method_23760().method_23761());
            gunStatePoseProvider.setPose(gunClientState, poseContext, untransformed.method_23760().method_56822());
        } else {
            gunStatePoseProvider.setPose(gunClientState, poseContext, poseStack.method_23760().method_56822());
        }

        // Also store the resolved world position and direction.
        setCurrentMuzzlePosition(gunClientState, poseContext, boneName, poseStack, displayContext);

        // Closes the method_22903 opened before the cube transforms; setCurrentMuzzlePosition must
        // run while those transforms are still applied.
        poseStack.method_22909();
    }

    /**
     * Example: "muzzleflash2" under a first-person context gives FIRST_PERSON_MUZZLE_FLASH. Any
     * other context or name yields null, which makes captureMuzzlePoseForBone skip the bone.
     */
    private GunStatePoseProvider.PoseContext getPoseContext(class_811 displayContext, String boneName) {
        if (displayContext == class_811.field_4322 || displayContext == class_811.field_4321) {
            if (isMuzzleBone(boneName)) {
                return GunStatePoseProvider.PoseContext.FIRST_PERSON_MUZZLE;
            }
            if (isMuzzleFlashBone(boneName)) {
                return GunStatePoseProvider.PoseContext.FIRST_PERSON_MUZZLE_FLASH;
            }
        } else if (displayContext == class_811.field_4320 || displayContext == class_811.field_4323) {
            if (isMuzzleBone(boneName)) {
                return GunStatePoseProvider.PoseContext.THIRD_PERSON_MUZZLE;
            }
            if (isMuzzleFlashBone(boneName)) {
                return GunStatePoseProvider.PoseContext.THIRD_PERSON_MUZZLE_FLASH;
            }
        }
        return null;
    }

    /**
     * Exact matches only, so names like "muzzle4" or "Muzzle" fall into neither group.
     */
    private boolean isMuzzleBone(String boneName) {
        return "muzzle".equals(boneName) || "muzzle2".equals(boneName) || "muzzle3".equals(boneName);
    }

    private boolean isMuzzleFlashBone(String boneName) {
        return "muzzleflash".equals(boneName) || "muzzleflash2".equals(boneName) || "muzzleflash3".equals(boneName);
    }

    /**
     * Must stay in step with getPoseContext: a context accepted here but not mapped there would
     * register callbacks that then capture nothing.
     */
    private boolean isSupportedDisplayContext(class_811 displayContext) {
        return displayContext == class_811.field_4322
                || displayContext == class_811.field_4321
                || displayContext == class_811.field_4320
                || displayContext == class_811.field_4323;
    }

    /**
     * Computes the current-frame muzzle world position and forward direction and stores them
     * in the {@link GunStatePoseProvider}. When tracing is enabled, the other shader branch is
     * also computed and both are logged for comparison.
     */
    private void setCurrentMuzzlePosition(
            GunClientState gunClientState,
            GunStatePoseProvider.PoseContext poseContext,
            String boneName,
            class_4587 poseStack,
            class_811 displayContext) {

        class_310 mc = class_310.method_1551();

        class_4184 cam = mc.field_1773.method_19418();
        // Without a camera no position is stored, though captureMuzzlePoseForBone has already
        // stored the bone pose by this point.
        if (cam == null) return;
        class_243 camPos = cam.method_71156();
        // Copied once so both trace samples start from the same matrix and the matrix math in
        // computeTraceSample never touches the stack's own matrix.
        Matrix4f poseStackMatrix = new Matrix4f(poseStack.method_23760().method_23761());
        Matrix4f currentProjectionMatrix = com.alvavio.pointblank.client.render.RenderUtil.getProjectionMatrix();
        // Projection rebuilt from the FOV option; the non-shader third-person branch pairs its
        // inverse with the current projection.
        Matrix4f fovProjectionMatrix = mc.field_1773.method_22973((float) mc.field_1690.method_41808().method_41753().doubleValue());
        boolean shaderEnabled = IrisCompat.getInstance().isShaderPackEnabled();
        // The sample that gets stored always follows the current shader state; the opposite branch
        // is only computed later, for tracing.
        TraceSample activeSample = computeTraceSample(mc, cam, camPos, poseStackMatrix, displayContext,
                shaderEnabled, currentProjectionMatrix, fovProjectionMatrix);

        // A null sample means the forward vector collapsed, so neither position nor direction is
        // stored for this bone.
        if (activeSample == null) {
            return;
        }

        GunStatePoseProvider.getInstance().setPositionAndDirection(
                gunClientState, poseContext, activeSample.worldPosition(), activeSample.direction());

        if (!shouldTraceMuzzle(gunClientState, displayContext)) {
            return;
        }

        long traceIndex = TRACE_MUZZLE_COUNTER.incrementAndGet();
        // With a rate of 4, only indices 4, 8, 12 and so on are logged; skipped captures still
        // advance the counter.
        if (TRACE_MUZZLE_RATE > 1 && traceIndex % TRACE_MUZZLE_RATE != 0L) {
            return;
        }

        // Computed only for logging and never stored, so enabling tracing does not change what the
        // provider receives.
        TraceSample alternateSample = computeTraceSample(mc, cam, camPos, poseStackMatrix, displayContext,
                !shaderEnabled, currentProjectionMatrix, fovProjectionMatrix);
        float aimProgress = getAimingProgress(gunClientState);
        // When the alternate branch is unavailable, class_243.field_1353 stands in for the delta
        // and the log prints n/a for it.
        class_243 delta = alternateSample != null ? activeSample.worldPosition().method_1020(alternateSample.worldPosition()) : class_243.field_1353;
        LOGGER.info("[muzzle-trace] phase=capture idx={} gun={} bone={} pose={} hand={} aiming={} aimProgress={} firing={} " +
                        "shaderEnabled={} activeBranch={} modelScale={} activePos={} activeDir={} " +
                        "altBranch={} altPos={} altDir={} deltaPos={}",
                traceIndex,
                gunClientState.getGunItem().getItemName(),
                boneName,
                poseContext,
                displayContext,
                gunClientState.isAiming(),
                fmt(aimProgress),
                gunClientState.isFiring(),
                shaderEnabled,
                activeSample.branch(),
                fmt(gunClientState.getGunItem().getModelScale()),
                formatVec(activeSample.worldPosition()),
                formatVec(activeSample.direction()),
                alternateSample != null ? alternateSample.branch() : "unavailable",
                alternateSample != null ? formatVec(alternateSample.worldPosition()) : "n/a",
                alternateSample != null ? formatVec(alternateSample.direction()) : "n/a",
                alternateSample != null ? formatVec(delta) : "n/a");
        LOGGER.info("[muzzle-trace] phase=capture-context idx={} gun={} bone={} cameraPos={} activeRel={} altRel={} " +
                        "poseTranslation={} activeTransformT={} altTransformT={} handProjection={} " +
                        "worldProjection={} gunFov={} settingFov={} pipFallback={}",
                traceIndex,
                gunClientState.getGunItem().getItemName(),
                boneName,
                formatVec(camPos),
                formatVec(activeSample.relativePosition()),
                alternateSample != null ? formatVec(alternateSample.relativePosition()) : "n/a",
                formatTranslation(poseStackMatrix),
                formatTranslation(activeSample.transform()),
                alternateSample != null ? formatTranslation(alternateSample.transform()) : "n/a",
                formatProjection(currentProjectionMatrix),
                formatProjection(fovProjectionMatrix),
                fmt(ClientEventHandler.getGunFov()),
                fmt(mc.field_1690.method_41808().method_41753().doubleValue()),
                ClientEventHandler.isPipFallbackZoomActive());
    }

    /**
     * Builds the matrix that maps the bone origin into camera-relative space, then adds the camera
     * position for the world position. The direction is where local -Z points: the origin and (0,
     * 0, -1) are both transformed, subtracted and normalized.
     */
    private TraceSample computeTraceSample(
            class_310 mc,
            class_4184 camera,
            class_243 camPos,
            Matrix4f poseStackMatrix,
            class_811 displayContext,
            boolean shaderPath,
            Matrix4f currentProjectionMatrix,
            Matrix4f fovProjectionMatrix) {
        boolean firstPerson = displayContext == class_811.field_4322 || displayContext == class_811.field_4321;
        Matrix4f transform;
        // First person without shaders takes the pose matrix as already camera-relative.
        if (firstPerson && !shaderPath) {
            transform = new Matrix4f(poseStackMatrix);
        } else if (shaderPath) {
            transform = new Matrix4f();
            if (firstPerson) transform.mul(new Matrix4f().rotation(camera.method_23767()));
            transform.mul(poseStackMatrix);
        } else {
            // When the shared RenderUtil returns no projection, one is rebuilt from the same FOV
            // option that fovProjectionMatrix was built from.
            Matrix4f effectiveProjection = currentProjectionMatrix != null
                    ? new Matrix4f(currentProjectionMatrix)
                    : mc.field_1773.method_22973((float) mc.field_1690.method_41808().method_41753().doubleValue());
            // Writing the conjugate into a new quaternion leaves the camera's rotation untouched;
            // for a unit rotation the conjugate is its inverse.
            Quaternionf invCamRot = camera.method_23767().conjugate(new Quaternionf());
            Matrix4f invViewRot = new Matrix4f().rotation(invCamRot);
            // Read right to left on a point: the pose, then the inverse camera rotation, then the
            // current projection, then the inverse FOV projection, then the inverse model-view
            // matrix. Whenever the current and FOV projections are equal, that pair cancels and
            // only the two inverses remain around the pose.
            transform = new Matrix4f()
                    .mul(new Matrix4f(RenderSystem.getModelViewMatrix()).invert())
                    .mul(new Matrix4f(fovProjectionMatrix).invert())
                    .mul(effectiveProjection)
                    .mul(invViewRot)
                    .mul(poseStackMatrix);
        }
        // relPos names this same vector object; worldPos copies it before adding the camera
        // position, so relPos keeps the camera-relative value.
        Vector4f originHomogeneous = transform.transform(new Vector4f(0, 0, 0, 1));
        Vector4f relPos = originHomogeneous;
        Vector4f worldPos = new Vector4f(relPos).add(
                (float) camPos.field_1352, (float) camPos.field_1351, (float) camPos.field_1350, 1.0f);
        Vector4f directionEnd = transform.transform(new Vector4f(0, 0, -1, 1));
        Vector3f direction = new Vector3f(directionEnd.x - relPos.x, directionEnd.y - relPos.y, directionEnd.z - relPos.z);
        // A squared length below 1e-6 means a length under 0.001, as when the transform scales
        // everything to zero; normalizing that would not give a usable direction, so the sample is
        // dropped.
        if (direction.lengthSquared() < 1.0e-6f) {
            return null;
        }
        direction.normalize();
        return new TraceSample(
                firstPerson && !shaderPath ? "first_person_pose" : shaderPath ? "shader" : "non_shader",
                new class_243(worldPos.x, worldPos.y, worldPos.z),
                new class_243(direction.x, direction.y, direction.z),
                new class_243(relPos.x, relPos.y, relPos.z),
                new Matrix4f(transform));
    }

    /**
     * Only the two first-person contexts are traced. Example: with filter "rifle", a gun whose
     * name contains "Rifle" matches after lowercasing; an empty filter matches every gun.
     */
    private boolean shouldTraceMuzzle(GunClientState gunClientState, class_811 displayContext) {
        if (!TRACE_MUZZLE) {
            return false;
        }
        if (displayContext != class_811.field_4322 && displayContext != class_811.field_4321) {
            return false;
        }
        GunItem gunItem = gunClientState.getGunItem();
        if (gunItem == null) {
            return false;
        }
        return TRACE_MUZZLE_FILTER.isEmpty()
                || gunItem.getItemName().toLowerCase(Locale.ROOT).contains(TRACE_MUZZLE_FILTER);
    }

    /**
     * Uses the continuous value of the "aiming" animation controller when it is a
     * BiDirectionalInterpolator; otherwise falls back to 1 or 0 from isAiming. Only used in trace
     * output.
     */
    private float getAimingProgress(GunClientState gunClientState) {
        if (gunClientState.getAnimationController("aiming") instanceof BiDirectionalInterpolator interpolator) {
            return (float) interpolator.getValue();
        }
        return gunClientState.isAiming() ? 1.0f : 0.0f;
    }

    private static String formatVec(class_243 vec) {
        return "(" + fmt(vec.field_1352) + ", " + fmt(vec.field_1351) + ", " + fmt(vec.field_1350) + ")";
    }

    /**
     * In JOML, m30, m31 and m32 hold the translation column, so this prints where the matrix moves
     * the origin.
     */
    private static String formatTranslation(Matrix4f matrix) {
        return "(" + fmt(matrix.m30()) + ", " + fmt(matrix.m31()) + ", " + fmt(matrix.m32()) + ")";
    }

    /**
     * Prints only the entries m00, m11, m22 and m23, enough to compare the two projections in one
     * trace line; a null matrix prints "null".
     */
    private static String formatProjection(Matrix4f matrix) {
        if (matrix == null) {
            return "null";
        }
        return "m00=" + fmt(matrix.m00())
                + ",m11=" + fmt(matrix.m11())
                + ",m22=" + fmt(matrix.m22())
                + ",m23=" + fmt(matrix.m23());
    }

    /**
     * Locale.ROOT keeps a dot as the decimal separator in every locale, so 0.25 always prints as
     * "0.25000".
     */
    private static String fmt(double value) {
        return String.format(Locale.ROOT, "%.5f", value);
    }

    /**
     * One branch's result: a label among "first_person_pose", "shader" and "non_shader", the world
     * and camera-relative positions, the unit direction, and a copy of the transform for logging.
     */
    private record TraceSample(
            String branch,
            class_243 worldPosition,
            class_243 direction,
            class_243 relativePosition,
            Matrix4f transform) {
    }

    /**
     * Empty: the layer submits no render tasks of its own, and all its work happens in the
     * per-bone callbacks registered in addPerBoneRender.
     */
    @Override
    public void submitRenderTask(
            RenderPassInfo<GeoRenderState> renderPassInfo,
            class_11659 renderTasks) {
    }
}
