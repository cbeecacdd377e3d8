// Stand-in for Blaze3D's vertex consumer: receives the vertices of a draw.
package com.mojang.blaze3d.vertex;

@FunctionalInterface
public interface VertexConsumer {
    void addVertex(float x, float y, float z, int color, float u, float v, int packedOverlay, int packedLight,
            float normalX, float normalY, float normalZ);
}
