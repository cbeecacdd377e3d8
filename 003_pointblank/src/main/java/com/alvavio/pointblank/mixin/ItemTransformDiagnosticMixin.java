package com.alvavio.pointblank.mixin;

import com.alvavio.pointblank.client.render.ItemTransformCapture;

import net.minecraft.class_4587;
import net.minecraft.class_804;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Records class_804 pose matrices before and after method_23075 into ItemTransformCapture, for
 * non-identity transforms only.
 */
@Mixin(class_804.class)
public class ItemTransformDiagnosticMixin {
    private static final Logger LOGGER = LoggerFactory.getLogger("ItemTransformDiagnostic");
    private static long lastLogTime = 0;
    /**
     * Throttles the diagnostic tail of both hooks to once per 2000 ms. lastLogTime is static, so
     * one window is shared by every class_804 instance.
     */
    private static final long LOG_INTERVAL_MS = 2000;

    /**
     * Identity means translation and rotation both (0,0,0) and scale (1,1,1). Comparison is exact
     * float equality, so a component of 1e-7 already counts as a real transform.
     */
    @Shadow @Final private Vector3fc comp_3747;
    @Shadow @Final private Vector3fc comp_3748;
    @Shadow @Final private Vector3fc comp_3749;

    /**
     * The matrix is copied so the pre snapshot does not change when the transform is applied to
     * the same pose.
     */
    @Inject(method = "method_23075", at = @At("HEAD"))
    private void captureTransformBefore(boolean leftHanded, class_4587.class_4665 matrices, CallbackInfo ci) {
        // Capture before vanilla transformation fires
        if (comp_3747.x() != 0.0f || comp_3747.y() != 0.0f || comp_3747.z() != 0.0f
                || comp_3748.x() != 0.0f || comp_3748.y() != 0.0f || comp_3748.z() != 0.0f
                || comp_3749.x() != 1.0f || comp_3749.y() != 1.0f || comp_3749.z() != 1.0f) {
            // Real transform found, capture raw pose matrix before vanilla applies it
            ItemTransformCapture.setPreItemTransformMatrix(new Matrix4f(matrices.method_23761()));
        }

        long currentTime = System.currentTimeMillis();
        if (currentTime - lastLogTime < LOG_INTERVAL_MS) {
            return;
        }

        // Skip identity transforms
        if (comp_3747.x() == 0.0f && comp_3747.y() == 0.0f && comp_3747.z() == 0.0f
                && comp_3748.x() == 0.0f && comp_3748.y() == 0.0f && comp_3748.z() == 0.0f
                && comp_3749.x() == 1.0f && comp_3749.y() == 1.0f && comp_3749.z() == 1.0f) {
            return; // Skip identity transforms
        }

        // Extract rotation from pose matrix using JOML methods
        Matrix4f poseMatrix = new Matrix4f(matrices.method_23761());
        Vector3f translation_result = new Vector3f();
        poseMatrix.getTranslation(translation_result);

        // Extract rotation quaternion and convert to Euler
        Quaternionf rotation_q = poseMatrix.getNormalizedRotation(new Quaternionf());
        Vector3f euler = new Vector3f();
        rotation_q.getEulerAnglesXYZ(euler);
    }

    /**
     * Capture condition matches the HEAD hook, so each post matrix pairs with the pre matrix of
     * the same transform.
     */
    @Inject(method = "method_23075", at = @At("RETURN"))
    private void captureTransformAfter(boolean leftHanded, class_4587.class_4665 matrices, CallbackInfo ci) {
        // Capture after vanilla transformation fires
        if (comp_3747.x() != 0.0f || comp_3747.y() != 0.0f || comp_3747.z() != 0.0f
                || comp_3748.x() != 0.0f || comp_3748.y() != 0.0f || comp_3748.z() != 0.0f
                || comp_3749.x() != 1.0f || comp_3749.y() != 1.0f || comp_3749.z() != 1.0f) {
            // Capture the pose matrix after vanilla's transform has been applied
            ItemTransformCapture.setPostItemTransformMatrix(new Matrix4f(matrices.method_23761()));
        }

        long currentTime = System.currentTimeMillis();
        if (currentTime - lastLogTime < LOG_INTERVAL_MS) {
            return;
        }

        // Skip identity transforms
        if (comp_3747.x() == 0.0f && comp_3747.y() == 0.0f && comp_3747.z() == 0.0f
                && comp_3748.x() == 0.0f && comp_3748.y() == 0.0f && comp_3748.z() == 0.0f
                && comp_3749.x() == 1.0f && comp_3749.y() == 1.0f && comp_3749.z() == 1.0f) {
            return; // Skip identity transforms
        }

        // Extract rotation from pose matrix after vanilla transformation
        Matrix4f poseMatrix = new Matrix4f(matrices.method_23761());
        Vector3f translation_result = new Vector3f();
        poseMatrix.getTranslation(translation_result);

        Quaternionf rotation_q = poseMatrix.getNormalizedRotation(new Quaternionf());
        Vector3f euler = new Vector3f();
        rotation_q.getEulerAnglesXYZ(euler);

        // Reached only for non-identity transforms once the interval has passed, so a run of
        // identity transforms never resets the window.
        lastLogTime = currentTime;
    }
}
