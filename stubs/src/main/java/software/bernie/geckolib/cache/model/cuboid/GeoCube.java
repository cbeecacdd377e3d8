// Stand-in for GeckoLib 5's model cube: its faces, and its pivot and rotation (radians) applied around the pivot.
package software.bernie.geckolib.cache.model.cuboid;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;

import software.bernie.geckolib.cache.model.GeoQuad;
import software.bernie.geckolib.cache.model.GeoVertex;
import software.bernie.geckolib.util.RenderUtil;

/**
 * Size and pivot are in model units (1/16 block).
 */
public record GeoCube(GeoQuad[] quads, Vector3f pivot, Vector3f rotation, Vector3f size) {
    public void translateToPivotPoint(PoseStack poseStack) {
        poseStack.translate(pivot.x() / 16f, pivot.y() / 16f, pivot.z() / 16f);
    }

    public void rotate(PoseStack poseStack) {
        poseStack.mulPose(new Quaternionf().rotationZYX(rotation.z(), rotation.y(), rotation.x()));
    }

    public void translateAwayFromPivotPoint(PoseStack poseStack) {
        poseStack.translate(-pivot.x() / 16f, -pivot.y() / 16f, -pivot.z() / 16f);
    }

    /** Writes the cube's faces in the stack's pose, its rotation applied. */
    public void render(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, int color) {
        poseStack.pushPose();
        translateToPivotPoint(poseStack);
        rotate(poseStack);
        translateAwayFromPivotPoint(poseStack);
        Matrix4f pose = poseStack.last().pose();
        for (GeoQuad quad : quads) {
            Vector3f normal = poseStack.last().normal().transform(quad.normalVec());
            RenderUtil.fixInvertedFlatCube(this, normal);
            for (GeoVertex vertex : quad.vertices()) {
                Vector4f position = pose.transform(new Vector4f(vertex.posX(), vertex.posY(), vertex.posZ(), 1));
                vertexConsumer.addVertex(position.x(), position.y(), position.z(), color, vertex.texU(), vertex.texV(),
                        packedOverlay, packedLight, normal.x(), normal.y(), normal.z());
            }
        }
        poseStack.popPose();
    }
}
