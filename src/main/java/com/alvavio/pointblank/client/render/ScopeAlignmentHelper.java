package com.alvavio.pointblank.client.render;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class for scope alignment.
 *
 * <p>Contains the matrix computation and debug logic for the
 * ADS scope-alignment system.
 */
public final class ScopeAlignmentHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger("ScopeAlignmentHelper");

    /** Master debug flag */
    public static boolean DEBUG_ENABLED = true;

    /** Rate-limit debug output: at most one full block every N ms */
    private static final long DEBUG_LOG_INTERVAL_MS = 2000L;
    /**
     * This is shared static state, so the interval applies across all callers. The first call
     * always logs because this starts at zero.
     */
    private static long lastDebugLogTime = 0L;

    private ScopeAlignmentHelper() { }

    // -----------------------------------------------------------------------
    // Aiming-transform computation
    // -----------------------------------------------------------------------

    /**
     * Computes the aiming transform that positions the scope's aim point
     * on the view-centre vector.
     *
     * <h3>Mathematics</h3>
     * <pre>
     *   T_target = C^(-1) * T(-p.x, -p.y, adsZTarget - p.z) * T_bone_static^(-1)
     * </pre>
     * where {@code C = MV * M} is the combined camera-and-model transform
     * and {@code p} is the aim point in bone-local space.
     *
     * @param poseStack           the pose-stack at the scope rendering node
     * @param inverseScopeBoneMatrix
     *                            <code>T_bone_static⁻¹</code>
     * @param scopeAimPointLocal  optical-axis midpoint (bone-local space)
     * @param adsZTarget          desired Z in camera space
     * @return the aiming transform T_target, or {@code null} on failure
     */
    public static Matrix4f computeAimingTransform(PoseStack poseStack,
                                                   Matrix4f inverseScopeBoneMatrix,
                                                   Vector3f scopeAimPointLocal,
                                                   float adsZTarget) {
        // Callers treat null as "no alignment this frame", the same as the singular case below.
        if (inverseScopeBoneMatrix == null) return null;

        // 1. Model transform
        Matrix4f M = poseStack.last().pose();

        // 2. Camera transform
        Matrix4fStack mvStack = RenderSystem.getModelViewStack();
        // Copied so the later multiplication does not modify RenderSystem's model-view stack.
        Matrix4f MV = new Matrix4f(mvStack);

        // 3. Combined C = MV * M
        Matrix4f C = new Matrix4f(MV).mul(M);

        // 4. Desired camera-space position of the optical-axis midpoint
        Matrix4f targetCamera = new Matrix4f()
                .translation(-scopeAimPointLocal.x(),
                             -scopeAimPointLocal.y(),
                             adsZTarget - scopeAimPointLocal.z());

        // 5. T_target = C⁻¹ * T_cam * T_bone⁻¹, unless C cannot be inverted
        float det = C.determinant();
        // invert divides by the determinant, so a value near zero would give huge or non-finite
        // entries.
        if (Math.abs(det) < 1.0e-10f) {
            if (DEBUG_ENABLED) {
                LOGGER.warn("computeAimingTransform: C near-singular (det={}) — skipping", det);
            }
            return null;
        }

        // The rightmost matrix is applied first: bone inverse, then the target translation, then C
        // inverse. Example: with C and the bone both identity, p=(0.1,-0.2,0.3) and
        // adsZTarget=-0.5, the translation is (-0.1,0.2,-0.8). It moves p to (0,0,-0.5), on the
        // view axis.
        return new Matrix4f(C).invert().mul(targetCamera).mul(inverseScopeBoneMatrix);
    }

    /**
     * Linearly interpolates from the identity transform to the aiming transform.
     */
    public static Matrix4f lerpAimingTransform(Matrix4f aimingTransform, float progress) {
        Matrix4f result = new Matrix4f();
        // new Matrix4f() is identity and lerp writes into result, so aimingTransform is left
        // unchanged. Progress 0 gives identity and 1 gives aimingTransform, interpolated element
        // by element.
        new Matrix4f().lerp(aimingTransform, progress, result);
        return result;
    }

    // -----------------------------------------------------------------------
    // Debug / simulation logging
    // -----------------------------------------------------------------------

    /**
     * Simulates where the scope's aim point lands on screen.
     * Only a failure of the projection is logged.
     *
     * <p>Runs at most once every
     * {@value #DEBUG_LOG_INTERVAL_MS} ms.
     */
    public static void logSimulationDebug(PoseStack actualPoseStack,
                                           Matrix4f scopeBoneMatrix,
                                           Vector3f scopeAimPointLocal,
                                           Matrix4f aimingTransform,
                                           float aimingProgress) {
        long now = System.currentTimeMillis();
        if (now - lastDebugLogTime < DEBUG_LOG_INTERVAL_MS) return;
        lastDebugLogTime = now;

        // --- gather matrices ---
        Matrix4f M = actualPoseStack.last().pose();
        Matrix4fStack mvStack = RenderSystem.getModelViewStack();
        Matrix4f MV = new Matrix4f(mvStack);
        Matrix4f C = new Matrix4f(MV).mul(M);

        // Maps bone-local points into camera space.
        Matrix4f Cscope = new Matrix4f(C).mul(scopeBoneMatrix);

        // --- transform scope optical-axis point into camera space ---
        Vector4f pCam = new Vector4f(scopeAimPointLocal.x(),
                                     scopeAimPointLocal.y(),
                                     scopeAimPointLocal.z(),
                                     1.0f);
        // w=1 so the translation part applies. Transforms pCam in place.
        Cscope.transform(pCam);

        // Compute what we'd expect with perspective
        try {
            Window window = Minecraft.getInstance().getWindow();
            int width = window.getWidth();
            int height = window.getHeight();
            // Float division: a height of 0 gives an infinite or NaN aspect instead of throwing.
            float aspect = (float) width / height;
            // Fixed value, not read from settings. 35° half-angle: tan≈0.700, f_y≈1.428. At
            // 1920x1080 the aspect is ≈1.778 and f_x≈0.803.
            float handFovDeg = 70.0f;
            float halfFovRad = (float) Math.toRadians(handFovDeg / 2.0);
            float f_y = 1.0f / (float) Math.tan(halfFovRad);
            float f_x = f_y / aspect;

            // Points in front of the camera have negative z, hence the division by -z. Values near
            // zero are skipped to avoid dividing by almost nothing.
            if (Math.abs(pCam.z) > 1.0e-6f) {
                float ndcX = (f_x * pCam.x) / (-pCam.z);
                float ndcY = (f_y * pCam.y) / (-pCam.z);
                // Offsets are in pixels from the screen centre. NDC 0 gives 0 and NDC 1 gives
                // width/2. Y is flipped because screen rows grow downward.
                float pixOffX = (ndcX * 0.5f + 0.5f) * width  - (width / 2.0f);
                float pixOffY = (1 - (ndcY * 0.5f + 0.5f)) * height - (height / 2.0f);
            }
        } catch (Exception e) {
            LOGGER.warn("  Could not compute NDC: {}", e.getMessage());
        }
    }

}
