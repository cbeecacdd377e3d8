package com.alvavio.pointblank.event;

import org.joml.Matrix4f;

/**
 * This base carries no data. The bus tells Pre and Post apart by type.
 */
public class RenderLevelEvent extends CustomEvent {

    /**
     * Posted as the level starts to render, before any of it is drawn.
     */
    public static class Pre extends RenderLevelEvent {
        /**
         * Stored as passed in.
         */
        private final Matrix4f inverseFrustumMatrix;

        public Pre(Matrix4f inverseFrustumMatrix) {
            this.inverseFrustumMatrix = inverseFrustumMatrix;
        }

        /**
         * The inverse of the frustum matrix the level renders with, as a matrix of its own.
         */
        public Matrix4f getInverseFrustumMatrix() {
            return inverseFrustumMatrix;
        }
    }

    /**
     * Posted once the level and the hands are drawn, before the GUI is.
     */
    public static class Post extends RenderLevelEvent {
    }
}
