package com.alvavio.pointblank.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.alvavio.pointblank.client.render.ItemTransformCapture;

import net.minecraft.client.renderer.block.model.ItemTransform;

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
 * Records ItemTransform pose matrices before and after apply into ItemTransformCapture, for
 * non-identity transforms only.
 */
@Mixin(ItemTransform.class)
public class ItemTransformDiagnosticMixin {
    private static final Logger LOGGER = LoggerFactory.getLogger("ItemTransformDiagnostic");
    private static long lastLogTime = 0;
    /**
     * Throttles the diagnostic tail of both hooks to once per 2000 ms. lastLogTime is static, so
     * one window is shared by every ItemTransform instance.
     */
    private static final long LOG_INTERVAL_MS = 2000;

    /**
     * Identity means translation and rotation both (0,0,0) and scale (1,1,1). Comparison is exact
     * float equality, so a component of 1e-7 already counts as a real transform.
     */
    @Shadow @Final private Vector3fc rotation;
    @Shadow @Final private Vector3fc translation;
    @Shadow @Final private Vector3fc scale;

    /**
     * The matrix is copied so the pre snapshot does not change when the transform is applied to
     * the same pose.
     */
    @Inject(method = "apply", at = @At("HEAD"))
    private void captureTransformBefore(boolean leftHanded, PoseStack.Pose matrices, CallbackInfo ci) {
        // Capture before vanilla transformation fires
        if (rotation.x() != 0.0f || rotation.y() != 0.0f || rotation.z() != 0.0f
                || translation.x() != 0.0f || translation.y() != 0.0f || translation.z() != 0.0f
                || scale.x() != 1.0f || scale.y() != 1.0f || scale.z() != 1.0f) {
            // Real transform found, capture raw pose matrix before vanilla applies it
            ItemTransformCapture.setPreItemTransformMatrix(new Matrix4f(matrices.pose()));
        }

        long currentTime = System.currentTimeMillis();
        if (currentTime - lastLogTime < LOG_INTERVAL_MS) {
            return;
        }

        // Skip identity transforms
        if (rotation.x() == 0.0f && rotation.y() == 0.0f && rotation.z() == 0.0f
                && translation.x() == 0.0f && translation.y() == 0.0f && translation.z() == 0.0f
                && scale.x() == 1.0f && scale.y() == 1.0f && scale.z() == 1.0f) {
            return; // Skip identity transforms
        }

        // Extract rotation from pose matrix using JOML methods
        Matrix4f poseMatrix = new Matrix4f(matrices.pose());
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
    @Inject(method = "apply", at = @At("RETURN"))
    private void captureTransformAfter(boolean leftHanded, PoseStack.Pose matrices, CallbackInfo ci) {
        // Capture after vanilla transformation fires
        if (rotation.x() != 0.0f || rotation.y() != 0.0f || rotation.z() != 0.0f
                || translation.x() != 0.0f || translation.y() != 0.0f || translation.z() != 0.0f
                || scale.x() != 1.0f || scale.y() != 1.0f || scale.z() != 1.0f) {
            // Capture the pose matrix after vanilla's transform has been applied
            ItemTransformCapture.setPostItemTransformMatrix(new Matrix4f(matrices.pose()));
        }

        long currentTime = System.currentTimeMillis();
        if (currentTime - lastLogTime < LOG_INTERVAL_MS) {
            return;
        }

        // Skip identity transforms
        if (rotation.x() == 0.0f && rotation.y() == 0.0f && rotation.z() == 0.0f
                && translation.x() == 0.0f && translation.y() == 0.0f && translation.z() == 0.0f
                && scale.x() == 1.0f && scale.y() == 1.0f && scale.z() == 1.0f) {
            return; // Skip identity transforms
        }

        // Extract rotation from pose matrix after vanilla transformation
        Matrix4f poseMatrix = new Matrix4f(matrices.pose());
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
