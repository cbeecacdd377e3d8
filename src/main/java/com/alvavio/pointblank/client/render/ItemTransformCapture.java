/*
 * Keeps static copies of a pose matrix taken before and after an item transform is applied, plus a
 * flag that the post capture sets and reset clears. Setters and getters both copy, so callers
 * never share the stored matrices.
 */
package com.alvavio.pointblank.client.render;

import org.joml.Matrix4f;

public class ItemTransformCapture {
    private static Matrix4f preItemTransformMatrix = new Matrix4f();
    private static Matrix4f postItemTransformMatrix = new Matrix4f();
    /**
     * reset clears only this flag; the stored matrices keep their last values.
     */
    private static boolean hasValidMatrix = false;
    
    // Call this right BEFORE ItemTransform matrix is applied
    public static void setPreItemTransformMatrix(Matrix4f matrix) {
        preItemTransformMatrix = new Matrix4f(matrix);
    }
    
    // Call this right AFTER ItemTransform matrix is applied  
    public static void setPostItemTransformMatrix(Matrix4f matrix) {
        postItemTransformMatrix = new Matrix4f(matrix);
        // Only the post capture sets the flag; a pre capture alone leaves it unchanged.
        hasValidMatrix = true;
    }
    
    public static Matrix4f getPreItemTransformMatrix() {
        return new Matrix4f(preItemTransformMatrix);
    }
    
    public static Matrix4f getPostItemTransformMatrix() {
        return new Matrix4f(postItemTransformMatrix);
    }
    
    public static boolean hasValidMatrix() {
        return hasValidMatrix;
    }
    
    public static void reset() {
        hasValidMatrix = false;
    }
}
