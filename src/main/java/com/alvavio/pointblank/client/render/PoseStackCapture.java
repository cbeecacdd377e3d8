package com.alvavio.pointblank.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Thread-local storage for capturing the pose stack matrix during rendering.
 * This allows us to capture the full pose stack transformation (including parent transforms)
 * together with its inverse and normal matrix.
 */
public class PoseStackCapture {
    private static final ThreadLocal<Matrix4f> CAPTURED_POSE = new ThreadLocal<>();
    private static final ThreadLocal<Matrix4f> CAPTURED_POSE_INVERSE = new ThreadLocal<>();
    private static final ThreadLocal<Matrix3f> CAPTURED_NORMAL = new ThreadLocal<>();
    
    /**
     * Captures the current pose stack matrix. Call this from render methods where you have access to poseStack.
     */
    public static void capture(PoseStack poseStack) {
        // Copies are stored so later changes to the pose stack do not affect the captured state
        Matrix4f pose = new Matrix4f(poseStack.last().pose());
        // The inverse is taken from the stored copy, so it always matches the captured pose and
        // readers never have to invert it themselves.
        Matrix4f poseInverse = new Matrix4f(pose).invert();
        Matrix3f normal = new Matrix3f(poseStack.last().normal());
        
        // All three values are set together in one call, and each thread sees only its own
        // capture. A capture made on another thread is never visible here.
        CAPTURED_POSE.set(pose);
        CAPTURED_POSE_INVERSE.set(poseInverse);
        CAPTURED_NORMAL.set(normal);
    }
    
    /**
     * Gets the captured pose matrix for the current thread.
     * @return The captured matrix, or null if not captured yet
     */
    public static Matrix4f getCapturedPose() {
        return CAPTURED_POSE.get();
    }
    
    /**
     * Gets the captured pose inverse matrix for the current thread.
     */
    public static Matrix4f getCapturedPoseInverse() {
        return CAPTURED_POSE_INVERSE.get();
    }
    
    /**
     * Gets the captured normal matrix for the current thread.
     */
    public static Matrix3f getCapturedNormal() {
        return CAPTURED_NORMAL.get();
    }
    
    /**
     * Clears the captured pose, inverse and normal for the current thread.
     */
    public static void clear() {
        // After this call, every getter returns null and hasCapturedPose returns false, until the
        // next capture on this thread.
        CAPTURED_POSE.remove();
        CAPTURED_POSE_INVERSE.remove();
        CAPTURED_NORMAL.remove();
    }
    
    /**
     * Checks if a pose has been captured for the current thread.
     */
    public static boolean hasCapturedPose() {
        // Only the pose is checked. This is enough because capture always sets the inverse and
        // normal in the same call.
        return CAPTURED_POSE.get() != null;
    }
}
