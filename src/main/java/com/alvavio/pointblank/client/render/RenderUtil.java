package com.alvavio.pointblank.client.render;

import org.joml.Matrix4f;

/**
 * Rendering state and helpers shared by the mod's renderers.
 */
public final class RenderUtil {
    private static Matrix4f projectionMatrix = new Matrix4f();

    private RenderUtil() {
    }

    /**
     * Keeps a copy of the projection the game renders with now: the level's as the level starts
     * to render, the hand's as the held items start to render.
     */
    public static void setProjectionMatrix(Matrix4f matrix) {
        projectionMatrix = new Matrix4f(matrix);
    }

    public static Matrix4f getProjectionMatrix() {
        return projectionMatrix;
    }
}
