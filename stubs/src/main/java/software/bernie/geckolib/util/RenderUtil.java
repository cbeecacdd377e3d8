// Stand-in for GeckoLib 5's render helpers.
package software.bernie.geckolib.util;

import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Quaternionf;
import org.joml.Vector3f;

import software.bernie.geckolib.cache.model.GeoBone;
import software.bernie.geckolib.cache.model.cuboid.GeoCube;

public final class RenderUtil {
    private RenderUtil() {
    }

    /** Applies the bone's rotation around its pivot; no animation moves, turns or scales bones here. */
    public static void prepMatrixForBone(PoseStack poseStack, GeoBone bone) {
        poseStack.translate(bone.pivotX() / 16f, bone.pivotY() / 16f, bone.pivotZ() / 16f);
        poseStack.mulPose(new Quaternionf().rotationZYX(bone.baseRotZ(), bone.baseRotY(), bone.baseRotX()));
        poseStack.translate(-bone.pivotX() / 16f, -bone.pivotY() / 16f, -bone.pivotZ() / 16f);
    }

    /**
     * A cube flat along an axis has each face on that axis seen from both sides; its normal is
     * turned to the positive side of that axis, so the face is not lit as if from behind.
     */
    public static void fixInvertedFlatCube(GeoCube cube, Vector3f normal) {
        Vector3f size = cube.size();
        if (size.x() == 0 && normal.x() < 0) {
            normal.x = -normal.x;
        }
        if (size.y() == 0 && normal.y() < 0) {
            normal.y = -normal.y;
        }
        if (size.z() == 0 && normal.z() < 0) {
            normal.z = -normal.z;
        }
    }
}
