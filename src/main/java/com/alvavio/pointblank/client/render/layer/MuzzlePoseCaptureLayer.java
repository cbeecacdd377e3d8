/*
 * Records where a gun's muzzle and muzzle-flash bones end up during a GeckoLib item render,
 * without drawing anything itself. addPerBoneRender runs first and only registers per-bone
 * callbacks: one set on the gun model's muzzle bones, and one on each gun bone that carries
 * attachments. When GeckoLib later runs those callbacks, they read the live pose stack, which by
 * then holds the parent transforms. Each active muzzle bone has its pose matrix, world position
 * and forward direction stored in GunStatePoseProvider, keyed by the GunClientState and a
 * PoseContext. System properties can turn on trace logging that compares the shader and non-shader
 * position maths.
 */
package com.alvavio.pointblank.client.render.layer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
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

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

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

public class MuzzlePoseCaptureLayer extends GeoRenderLayer<GunItem, GeoItemRenderer.RenderData, GeoRenderState> {
    /**
     * Used only by the muzzle-trace log lines in setCurrentMuzzlePosition.
     */
    private static final Logger LOGGER = LogManager.getLogger("pointblank");
    /**
     * Read once when the class loads, so changing the system property later has no effect; tracing
     * is off unless the property is "true".
     */
    private static final boolean TRACE_MUZZLE = Boolean.parseBoolean(
        System.getProperty("pointblank.debug.muzzletrace", "false"));
    /**
     * Lower-cased once so shouldTraceMuzzle can match without regard to case; when the property is
     * absent or set to nothing, every gun passes the filter.
     */
    private static final String TRACE_MUZZLE_FILTER = System.getProperty("pointblank.debug.muzzletrace.filter", "")
        .toLowerCase(Locale.ROOT);
    /**
     * Clamped to at least 1 so the modulo in setCurrentMuzzlePosition can never divide by zero; a
     * rate of 3 logs every third eligible capture.
     */
    private static final int TRACE_MUZZLE_RATE = Math.max(1,
        Integer.getInteger("pointblank.debug.muzzletrace.rate", 1));
    /**
     * Shared by every instance of this layer, and atomic because it is static; it only counts
     * captures that already passed shouldTraceMuzzle.
     */
    private static final AtomicLong TRACE_MUZZLE_COUNTER = new AtomicLong();
    /**
     * Looked up by name on both the gun and attachment models; each name must also appear in
     * isMuzzleBone or isMuzzleFlashBone, or getPoseContext returns null and the bone is never
     * captured.
     */
    private static final String[] MUZZLE_BONES = {"muzzle", "muzzle2", "muzzle3", "muzzleflash", "muzzleflash2", "muzzleflash3"};

    /**
     * Kept as GunItemRenderer rather than the generic parent type so getGunClientState can be
     * called on each pass.
     */
    private final GunItemRenderer renderer;

    public MuzzlePoseCaptureLayer(GunItemRenderer renderer) {
        super(renderer);
        this.renderer = renderer;
    }

    /**
     * Only registers callbacks; no pose is captured here, because the pose stack does not yet hold
     * the bone transforms.
     */
    @Override
    public void addPerBoneRender(
            RenderPassInfo<GeoRenderState> renderPassInfo,
            BiConsumer<GeoBone, PerBoneRender<GeoRenderState>> consumer) {

        // Early exit checks
        GunClientState gunClientState = renderer.getGunClientState();
        // Without client state there is nowhere to store the captured poses.
        if (gunClientState == null) {
            return;
        }

        ItemDisplayContext displayContext = renderPassInfo.renderState().getGeckolibData(DataTickets.ITEM_RENDER_PERSPECTIVE);
        // Only the four hand contexts are handled; GUI, ground and similar renders register
        // nothing.
        if (!isSupportedDisplayContext(displayContext)) {
            return;
        }

        ItemStack rootStack = renderPassInfo.renderState().getGeckolibData(PointBlankDataTickets.ITEMSTACK);
        // The stack is needed to decide which muzzle is active, so a pass without it captures
        // nothing.
        if (rootStack == null) {
            return;
        }

        // Register muzzle capture functions for main model and attachments
        registerMainModelMuzzleCaptures(renderPassInfo, consumer, rootStack, displayContext, gunClientState);
        // Runs after the main-model registration; a bone that is both a muzzle and an attachment
        // root gets two callbacks from this layer.
        registerAttachmentMuzzleCaptures(renderPassInfo, consumer, rootStack, displayContext, gunClientState);
    }

    /**
     * Bones here belong to the gun itself, so the root stack is passed both as the root and as the
     * current stack to the active-muzzle check.
     */
    private void registerMainModelMuzzleCaptures(RenderPassInfo<GeoRenderState> renderPassInfo,
                                                BiConsumer<GeoBone, PerBoneRender<GeoRenderState>> consumer,
                                                ItemStack rootStack,
                                                ItemDisplayContext displayContext,
                                                GunClientState gunClientState) {
        // Register muzzle bone captures on the main model
        for (String boneName : MUZZLE_BONES) {
            // getBone is optional, so a model with only "muzzle" gets one callback and missing
            // names are skipped quietly.
            renderPassInfo.model().getBone(boneName)
                .ifPresent(bone -> consumer.accept(bone, (passInfo, currentBone, renderTasks) -> {
                    // Use the current active pose stack
                    captureMuzzlePoseForBone(passInfo.poseStack(), currentBone, rootStack, rootStack, displayContext, gunClientState);
                }));
        }
    }

    /**
     * The filter accepts every attachment, so all of them are grouped under the gun bone they hang
     * from.
     */
    private void registerAttachmentMuzzleCaptures(RenderPassInfo<GeoRenderState> renderPassInfo,
                                                 BiConsumer<GeoBone, PerBoneRender<GeoRenderState>> consumer,
                                                 ItemStack rootStack,
                                                 ItemDisplayContext displayContext,
                                                 GunClientState gunClientState) {
        // Group attachments by root bone and register muzzle captures
        Map<String, List<AttachmentLayer.AttachmentRenderData>> attachmentsByRootBone = 
            LayerUtils.groupAttachmentsByRootBone(renderPassInfo, data -> true);
        if (attachmentsByRootBone.isEmpty()) {
            return; // Early exit if no attachments
        }

        // Register muzzle capture for each attachment's root bone
        for (Map.Entry<String, List<AttachmentLayer.AttachmentRenderData>> entry : attachmentsByRootBone.entrySet()) {
            // The lambda keeps its map entry, so each callback handles only the attachments on
            // that root bone; root names that are missing from the gun model get no callback.
            renderPassInfo.model().getBone(entry.getKey())
                .ifPresent(rootBone -> consumer.accept(rootBone, (passInfo, currentBone, renderTasks) -> {
                    // Use the current active pose stack and capture muzzle poses
                    // for all attachments on this root bone
                    captureAttachmentMuzzlePoses(passInfo.poseStack(), entry.getValue(), rootStack, displayContext, gunClientState);
                }));
        }
    }

    /**
     * Runs with the pose stack positioned at the attachment's root bone; every attachment is
     * pushed and popped on its own so each starts from that same base.
     */
    private void captureAttachmentMuzzlePoses(PoseStack poseStack, 
                                             List<AttachmentLayer.AttachmentRenderData> attachmentData,
                                             ItemStack rootStack,
                                             ItemDisplayContext displayContext,
                                             GunClientState gunClientState) {
        // Process each attachment in this root bone group
        for (AttachmentLayer.AttachmentRenderData data : attachmentData) {
            // Skipped before any push, so the stack stays balanced for incomplete entries.
            if (data.attachmentModel() == null || data.attachmentStack() == null) {
                continue;
            }
            
            // Push pose stack for this specific attachment
            poseStack.pushPose();
            
            // Apply cumulative transform from previous attachments in the chain (if any)
            if (data.cumulativeTransform() != null) {
                // Chained attachments first apply the transform built up from the earlier links,
                // then the same two placements that direct attachments use. Matrix order matters:
                // swapping base and attachment position moves the muzzle.
                poseStack.mulPose(data.cumulativeTransform());
                // Apply base position and attachment position for chained attachments
                poseStack.mulPose(data.basePosFirst());
                poseStack.mulPose(data.attachmentPosSecond());
            } else {
                // For direct attachments, apply the base position and attachment position
                poseStack.mulPose(data.basePosFirst());
                poseStack.mulPose(data.attachmentPosSecond());
            }
            
            // Capture muzzle poses for bones in the attachment model
            captureAttachmentModelMuzzleBones(poseStack, data.attachmentModel(), rootStack, data.attachmentStack(), displayContext, gunClientState);
            
            // Restores the root-bone pose so the next attachment in the list is not offset by this
            // one.
            poseStack.popPose();
        }
    }

    /**
     * The attachment model is not walked here, so each muzzle bone's matrix is applied by hand
     * before capture.
     */
    private void captureAttachmentModelMuzzleBones(PoseStack poseStack,
                                                  BakedGeoModel attachmentModel,
                                                  ItemStack rootStack,
                                                  ItemStack attachmentStack,
                                                  ItemDisplayContext displayContext,
                                                  GunClientState gunClientState) {
        // Check each muzzle bone in the attachment model
        for (String boneName : MUZZLE_BONES) {
            attachmentModel.getBone(boneName).ifPresent(attachmentBone -> {
                poseStack.pushPose();
                // GeckoLib's helper applies this bone's own transform to the stack, standing in
                // for what a normal bone walk would do.
                RenderUtil.prepMatrixForBone(poseStack, attachmentBone);
                captureMuzzlePoseForBone(poseStack, attachmentBone, rootStack, attachmentStack, displayContext, gunClientState);
                // Pops per bone, so muzzle2 is placed from the attachment origin and not from
                // muzzle's pose.
                poseStack.popPose();
            });
        }
    }

    /**
     * Checks run from cheapest to most specific: is the bone active, does it have a pose context,
     * is it a cuboid bone with cubes. Only then is the stack altered and the result stored.
     */
    private void captureMuzzlePoseForBone(PoseStack poseStack,
                                         GeoBone bone,
                                         ItemStack rootStack,
                                         ItemStack currentStack,
                                         ItemDisplayContext displayContext,
                                         GunClientState gunClientState) {
        String boneName = bone.name();
        // The current stack tells the gun apart from one of its attachments, so only the muzzle
        // that is active on this stack is recorded.
        if (!ActiveMuzzleFeature.isActiveMuzzle(rootStack, currentStack, displayContext, boneName)) {
            return;
        }
        // Null when the name is neither a muzzle nor a flash bone, or when the context is not a
        // hand.
        GunStatePoseProvider.PoseContext poseContext = getPoseContext(displayContext, boneName);
        if (poseContext == null) {
            return;
        }
        // The first cube is used as the orientation reference, so bones without cubes, or of
        // another type, cannot be captured.
        if (!(bone instanceof CuboidGeoBone cuboidBone) || cuboidBone.cubes.length == 0) {
            return;
        }

        poseStack.pushPose();
        // Apply reference cube transforms first
        GeoCube refCube = cuboidBone.cubes[0];
        // Translating to the pivot, rotating, then translating back makes the cube's rotation turn
        // about its own pivot rather than the model origin.
        refCube.translateToPivotPoint(poseStack);
        refCube.rotate(poseStack);
        refCube.translateAwayFromPivotPoint(poseStack);
        // Then apply bone pivot translation
        poseStack.translate(bone.pivotX() / 16f, bone.pivotY() / 16f, bone.pivotZ() / 16f);


        // Singleton store shared with the code that later reads the muzzle poses.
        GunStatePoseProvider gunStatePoseProvider = GunStatePoseProvider.getInstance();

        boolean firstPerson = displayContext == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                || displayContext == ItemDisplayContext.FIRST_PERSON_LEFT_HAND;

        // Only first person with an active shader pack takes this path; third person and plain
        // first person store the pose unchanged.
        if(firstPerson && IrisCompat.getInstance().isShaderPackEnabled() ) {
            // With a shader pack, prepend the camera rotation to the pose
            Camera camera = Minecraft.getInstance().gameRenderer.getMainCamera();

            // A fresh stack leaves the caller's poseStack untouched for the position step and the
            // pop that follow.
            PoseStack worldPoseStack = new PoseStack();

            // Camera rotation is put in front of the pose, so it applies after the model
            // transforms.
            worldPoseStack.mulPose(new Matrix4f().rotate(camera.rotation()));
            worldPoseStack.mulPose(poseStack.last().pose());
            // Copied so the later pops and pushes on the stack cannot change the stored pose.
            gunStatePoseProvider.setPose(gunClientState, poseContext, worldPoseStack.last().copy());
        } else {
            gunStatePoseProvider.setPose(gunClientState, poseContext, poseStack.last().copy());
        }


        // Also compute and set world position and direction
        setCurrentMuzzlePosition(gunClientState, poseContext, boneName, poseStack, displayContext);

        // Balances the push above; it must come after setCurrentMuzzlePosition, which reads
        // poseStack.last().
        poseStack.popPose();
    }

    /**
     * Example: THIRD_PERSON_LEFT_HAND with "muzzleflash2" gives THIRD_PERSON_MUZZLE_FLASH; any
     * non-hand context, or a name outside both groups, gives null.
     */
    private GunStatePoseProvider.PoseContext getPoseContext(ItemDisplayContext displayContext, String boneName) {
        if (displayContext == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                || displayContext == ItemDisplayContext.FIRST_PERSON_LEFT_HAND) {
            if (isMuzzleBone(boneName)) {
                return GunStatePoseProvider.PoseContext.FIRST_PERSON_MUZZLE;
            } else if (isMuzzleFlashBone(boneName)) {
                return GunStatePoseProvider.PoseContext.FIRST_PERSON_MUZZLE_FLASH;
            }
        } else if (displayContext == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                || displayContext == ItemDisplayContext.THIRD_PERSON_LEFT_HAND) {
            if (isMuzzleBone(boneName)) {
                return GunStatePoseProvider.PoseContext.THIRD_PERSON_MUZZLE;
            } else if (isMuzzleFlashBone(boneName)) {
                return GunStatePoseProvider.PoseContext.THIRD_PERSON_MUZZLE_FLASH;
            }
        }
        return null;
    }

    /**
     * Exact, case-sensitive match on the three plain muzzle names from MUZZLE_BONES.
     */
    private boolean isMuzzleBone(String boneName) {
        return "muzzle".equals(boneName) || "muzzle2".equals(boneName) || "muzzle3".equals(boneName);
    }

    /**
     * Exact match on the three flash names; a bone cannot be in both groups.
     */
    private boolean isMuzzleFlashBone(String boneName) {
        return "muzzleflash".equals(boneName) || "muzzleflash2".equals(boneName) || "muzzleflash3".equals(boneName);
    }

    /**
     * Matches the contexts that getPoseContext can map, so nothing is registered that could never
     * resolve.
     */
    private boolean isSupportedDisplayContext(ItemDisplayContext displayContext) {
        return displayContext == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                || displayContext == ItemDisplayContext.FIRST_PERSON_LEFT_HAND
                || displayContext == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                || displayContext == ItemDisplayContext.THIRD_PERSON_LEFT_HAND;
    }

    /**
     * Stores the world position and direction from the branch that matches the real shader state,
     * then, only when tracing applies, also computes the other branch and logs both.
     */
    private void setCurrentMuzzlePosition(GunClientState gunClientState,
                                         GunStatePoseProvider.PoseContext poseContext,
                                         String boneName,
                                         PoseStack poseStack,
                                         ItemDisplayContext displayContext) {
        Minecraft mc = Minecraft.getInstance();
        Camera camera = mc.gameRenderer.getMainCamera();
        // Without a camera there is no origin to turn camera-relative points into world
        // coordinates.
        if (camera == null) {
            return;
        }

        Vec3 cameraPos = camera.position();
        // Copied once so both samples and the log start from the same matrix.
        Matrix4f poseStackMatrix = new Matrix4f(poseStack.last().pose());
        // May be null; computeTraceSample then falls back to a projection built from the FOV
        // setting.
        Matrix4f currentProjectionMatrix = com.alvavio.pointblank.client.render.RenderUtil.getProjectionMatrix();
        // Built from the player's FOV option, not from any zoom, and then used as the inverse
        // reference in the non-shader branch.
        Matrix4f fovProjectionMatrix = mc.gameRenderer.getProjectionMatrix(
                (float) mc.options.fov().get().doubleValue());
        boolean shaderEnabled = IrisCompat.getInstance().isShaderPackEnabled();
        // Uses the actual shader state, so this sample is the one that gets stored.
        TraceSample activeSample = computeTraceSample(
                mc,
                camera,
                cameraPos,
                poseStackMatrix,
                displayContext,
                shaderEnabled,
                currentProjectionMatrix,
                fovProjectionMatrix);
        // A degenerate direction leaves the previously stored position and direction as they were.
        if (activeSample == null) {
            return;
        }

        GunStatePoseProvider.getInstance().setPositionAndDirection(
                gunClientState,
                poseContext,
                activeSample.worldPosition(),
                activeSample.direction());

        // Everything below is diagnostic only and does not change stored state.
        if (!shouldTraceMuzzle(gunClientState, displayContext)) {
            return;
        }

        long traceIndex = TRACE_MUZZLE_COUNTER.incrementAndGet();
        // With rate 4, indices 4, 8 and 12 are logged; the counter still advances on skipped
        // calls.
        if (TRACE_MUZZLE_RATE > 1 && traceIndex % TRACE_MUZZLE_RATE != 0) {
            return;
        }

        // Computes the opposite branch for comparison only; its result is never stored.
        TraceSample alternateSample = computeTraceSample(
                mc,
                camera,
                cameraPos,
                poseStackMatrix,
                displayContext,
                !shaderEnabled,
                currentProjectionMatrix,
                fovProjectionMatrix);
        float aimingProgress = getAimingProgress(gunClientState);

        // Positive components mean the active branch puts the muzzle further along that axis than
        // the alternate; zero when the alternate was unavailable.
        Vec3 delta = alternateSample != null
                ? activeSample.worldPosition().subtract(alternateSample.worldPosition())
                : Vec3.ZERO;

        // One line with the gun state and both samples, tagged with traceIndex so it can be paired
        // with the context line below.
        LOGGER.info("[muzzle-trace] phase=capture idx={} gun={} bone={} pose={} hand={} aiming={} aimProgress={} firing={} shaderEnabled={} activeBranch={} modelScale={} activePos={} activeDir={} altBranch={} altPos={} altDir={} deltaPos={}",
                traceIndex,
                gunClientState.getGunItem().getItemName(),
                boneName,
                poseContext,
                displayContext,
                gunClientState.isAiming(),
                fmt(aimingProgress),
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

        // Second line for the same index with camera, relative positions, translations and
        // projection terms.
        LOGGER.info("[muzzle-trace] phase=capture-context idx={} gun={} bone={} cameraPos={} activeRel={} altRel={} poseTranslation={} activeTransformT={} altTransformT={} handProjection={} worldProjection={} gunFov={} settingFov={} pipFallback={}",
                traceIndex,
                gunClientState.getGunItem().getItemName(),
                boneName,
                formatVec(cameraPos),
                formatVec(activeSample.relativePosition()),
                alternateSample != null ? formatVec(alternateSample.relativePosition()) : "n/a",
                formatTranslation(poseStackMatrix),
                formatTranslation(activeSample.transform()),
                alternateSample != null ? formatTranslation(alternateSample.transform()) : "n/a",
                formatProjection(currentProjectionMatrix),
                formatProjection(fovProjectionMatrix),
                fmt(ClientEventHandler.getGunFov()),
                fmt(mc.options.fov().get().doubleValue()),
                ClientEventHandler.isPipFallbackZoomActive());
    }

    /**
     * Builds a matrix that maps bone-local points to camera-relative positions. First person
     * without shaders uses the pose directly. The shader path puts camera rotation first, but only
     * in first person. The remaining path (third person, no shaders) is read right to left: pose,
     * inverse camera rotation, the current projection, the inverse FOV projection, then the
     * inverse model-view.
     */
    private TraceSample computeTraceSample(Minecraft mc,
                                           Camera camera,
                                           Vec3 cameraPos,
                                           Matrix4f poseStackMatrix,
                                           ItemDisplayContext displayContext,
                                           boolean shaderPath,
                                           Matrix4f currentProjectionMatrix,
                                           Matrix4f fovProjectionMatrix) {
        boolean firstPerson = displayContext == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                || displayContext == ItemDisplayContext.FIRST_PERSON_LEFT_HAND;

        Matrix4f transform;
        if (firstPerson && !shaderPath) {
            transform = new Matrix4f(poseStackMatrix);
        } else if (shaderPath) {
            transform = new Matrix4f();
            if (firstPerson) {
                transform.mul(new Matrix4f().rotation(camera.rotation()));
            }
            transform.mul(poseStackMatrix);
        } else {
            // When no current projection is known, the FOV projection is used, and it cancels
            // against its own inverse in the chain.
            Matrix4f effectiveProjection = currentProjectionMatrix != null
                    ? new Matrix4f(currentProjectionMatrix)
                    : mc.gameRenderer.getProjectionMatrix((float) mc.options.fov().get().doubleValue());
            Quaternionf inverseCameraRotation = camera.rotation().conjugate(new Quaternionf());
            Matrix4f inverseViewRotationMatrix = new Matrix4f().rotation(inverseCameraRotation);
            transform = new Matrix4f()
                    .mul(new Matrix4f(RenderSystem.getModelViewMatrix()).invert())
                    .mul(new Matrix4f(fovProjectionMatrix).invert())
                    .mul(effectiveProjection)
                    .mul(inverseViewRotationMatrix)
                    .mul(poseStackMatrix);
        }

        // The bone origin through the transform gives the camera-relative position. Adding the
        // camera position gives world coordinates; the w sum is never read.
        Vector4f relPos = transform.transform(new Vector4f(0, 0, 0, 1));
        Vector4f worldPos = new Vector4f(relPos)
                .add((float) cameraPos.x, (float) cameraPos.y, (float) cameraPos.z, 1);
        // The direction is the bone's local -Z axis. For a pure translation (1,2,3), the end point
        // is (1,2,2), giving direction (0,0,-1).
        Vector4f directionEnd = transform.transform(new Vector4f(0, 0, -1, 1));
        Vector3f direction = new Vector3f(
                directionEnd.x - relPos.x,
                directionEnd.y - relPos.y,
                directionEnd.z - relPos.z);
        // A squared length below 1e-6 (a length under 0.001, for example from zero scale) returns
        // null, so normalize never divides by nearly zero.
        if (direction.lengthSquared() < 1.0e-6f) {
            return null;
        }
        direction.normalize();

        // The branch label follows the same three-way choice as the transform above, so logs show
        // which formula produced each sample.
        return new TraceSample(
                firstPerson && !shaderPath ? "first_person_pose" : (shaderPath ? "shader" : "non_shader"),
                new Vec3(worldPos.x, worldPos.y, worldPos.z),
                new Vec3(direction.x, direction.y, direction.z),
                new Vec3(relPos.x, relPos.y, relPos.z),
                new Matrix4f(transform));
    }

    /**
     * All of these must hold: tracing is on, the context is first person, the gun item is known,
     * and the name passes the filter.
     */
    private boolean shouldTraceMuzzle(GunClientState gunClientState, ItemDisplayContext displayContext) {
        if (!TRACE_MUZZLE) {
            return false;
        }
        if (displayContext != ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                && displayContext != ItemDisplayContext.FIRST_PERSON_LEFT_HAND) {
            return false;
        }
        GunItem gunItem = gunClientState.getGunItem();
        if (gunItem == null) {
            return false;
        }
        // A substring match on the lower-cased item name: the filter "rifle" matches any name
        // containing "rifle" in any case.
        return TRACE_MUZZLE_FILTER.isEmpty()
                || gunItem.getItemName().toLowerCase(Locale.ROOT).contains(TRACE_MUZZLE_FILTER);
    }

    /**
     * Prefers the continuous interpolator value when the "aiming" controller is one; otherwise
     * reports 1 or 0 from the aiming flag.
     */
    private float getAimingProgress(GunClientState gunClientState) {
        if (gunClientState.getAnimationController("aiming") instanceof BiDirectionalInterpolator interpolator) {
            return (float) interpolator.getValue();
        }
        return gunClientState.isAiming() ? 1.0f : 0.0f;
    }

    /**
     * Three components at five decimals, for the trace lines.
     */
    private static String formatVec(Vec3 vec) {
        return "(" + fmt(vec.x) + ", " + fmt(vec.y) + ", " + fmt(vec.z) + ")";
    }

    /**
     * JOML keeps the translation in m30, m31 and m32, so this prints the matrix's offset.
     */
    private static String formatTranslation(Matrix4f matrix) {
        return "(" + fmt(matrix.m30()) + ", " + fmt(matrix.m31()) + ", " + fmt(matrix.m32()) + ")";
    }

    /**
     * Prints only the scale and depth terms that tell projections apart; accepts null because the
     * current projection may be missing.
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
     * Locale.ROOT keeps a dot as the decimal separator whatever the system locale, so log lines
     * stay comparable.
     */
    private static String fmt(double value) {
        return String.format(Locale.ROOT, "%.5f", value);
    }

    /**
     * One result of computeTraceSample: the branch label, world and camera-relative positions, the
     * unit direction, and a copy of the transform used.
     */
    private record TraceSample(String branch,
                               Vec3 worldPosition,
                               Vec3 direction,
                               Vec3 relativePosition,
                               Matrix4f transform) {
    }

    /**
     * Deliberately empty: this layer only captures poses during the bone callbacks.
     */
    @Override
    public void submitRenderTask(RenderPassInfo<GeoRenderState> renderPassInfo, SubmitNodeCollector renderTasks) {
        // No rendering in this layer
    }
}
