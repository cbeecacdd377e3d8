package com.alvavio.pointblank.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

import software.bernie.geckolib.cache.model.GeoQuad;
import software.bernie.geckolib.cache.model.GeoVertex;

/**
 * Rendering state and helpers shared by the mod's renderers.
 */
public final class RenderUtil {
    /**
     * Starts as identity until the first setProjectionMatrix call. It is one static field shared
     * by all threads.
     */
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
        // Returns the stored copy itself. Modifying it changes what every later caller reads until
        // the next set.
        return projectionMatrix;
    }

    /**
     * The quad scaled by the factor around its centre, in its own plane; the texture coordinates
     * stay. A factor of 0 collapses it to its centre.
     */
    public static GeoQuad resizeQuad(GeoQuad quad, float factor) {
        GeoVertex[] vertices = quad.vertices();
        Vector3f center = new Vector3f();
        for (GeoVertex vertex : vertices) {
            center.add(vertex.posX(), vertex.posY(), vertex.posZ());
        }
        // Example: corners (0,0), (2,0), (2,2), (0,2) average to the centre (1,1). With factor
        // 0.5, the corner (2,2) moves to (1.5,1.5).
        center.div(vertices.length);
        GeoVertex[] resized = new GeoVertex[vertices.length];
        for (int i = 0; i < vertices.length; i++) {
            GeoVertex vertex = vertices[i];
            resized[i] = new GeoVertex(center.x() + (vertex.posX() - center.x()) * factor,
                    center.y() + (vertex.posY() - center.y()) * factor,
                    center.z() + (vertex.posZ() - center.z()) * factor,
                    vertex.texU(), vertex.texV());
        }
        // Scaling about the centre keeps the quad in its plane, so the original normal and
        // direction still hold.
        return new GeoQuad(resized, quad.normalX(), quad.normalY(), quad.normalZ(), quad.direction());
    }

    /**
     * Writes the quad's vertices in the stack's current pose.
     */
    public static void renderQuad(PoseStack poseStack, GeoQuad quad, VertexConsumer vertexConsumer, int packedLight,
            int packedOverlay, int color) {
        Matrix4f pose = poseStack.last().pose();
        // Uses the normal matrix rather than the pose, so translation does not shift the normal.
        Vector3f normal = poseStack.last().normal().transform(quad.normalVec());
        for (GeoVertex vertex : quad.vertices()) {
            // w is 1 so the pose's translation applies. The result goes into the new vector and
            // leaves the pose unchanged.
            Vector4f position = pose.transform(new Vector4f(vertex.posX(), vertex.posY(), vertex.posZ(), 1));
            vertexConsumer.addVertex(position.x(), position.y(), position.z(), color, vertex.texU(), vertex.texV(),
                    packedOverlay, packedLight, normal.x(), normal.y(), normal.z());
        }
    }
}
