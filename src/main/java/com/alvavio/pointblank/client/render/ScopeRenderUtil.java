package com.alvavio.pointblank.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.datafixers.util.Pair;

import net.minecraft.core.Direction;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

import software.bernie.geckolib.cache.model.GeoBone;
import software.bernie.geckolib.cache.model.GeoQuad;
import software.bernie.geckolib.cache.model.GeoVertex;
import software.bernie.geckolib.cache.model.cuboid.CuboidGeoBone;
import software.bernie.geckolib.cache.model.cuboid.GeoCube;

/**
 * Geometry helpers for the scope passes, which draw on the north face of a scope bone's first cube.
 */
public final class ScopeRenderUtil {
    private ScopeRenderUtil() {
    }

    /**
     * Null when the bone has no cube.
     */
    @Nullable
    public static GeoCube extractFirstCube(GeoBone bone) {
        // Only the first cube counts. A bone that is not a CuboidGeoBone is treated as having
        // none.
        return bone instanceof CuboidGeoBone cuboidBone && cuboidBone.cubes.length > 0 ? cuboidBone.cubes[0] : null;
    }

    /**
     * The face of the bone's first cube that looks north, toward the target; null when there is
     * none.
     */
    @Nullable
    public static GeoQuad extractNorthQuad(GeoBone bone) {
        GeoCube cube = extractFirstCube(bone);
        if (cube == null) {
            return null;
        }
        // Null entries are skipped, and the first north-facing quad wins.
        for (GeoQuad quad : cube.quads()) {
            if (quad != null && quad.direction() == Direction.NORTH) {
                return quad;
            }
        }
        return null;
    }

    /**
     * The pose at the cube's centre, its rotation applied, moved the depth (in model units)
     * forward: the plane a parallax offset is measured on. The stack is left as it was.
     */
    public static Matrix4f captureCubeMatrix(PoseStack poseStack, GeoCube cube, int depth) {
        // Pushed so the cube's pivot, rotation and offset stay out of the caller's stack. Popped
        // before returning.
        poseStack.pushPose();
        cube.translateToPivotPoint(poseStack);
        cube.rotate(poseStack);
        cube.translateAwayFromPivotPoint(poseStack);
        // The bounds start at plus and minus infinity, so the first vertex sets both. A cube with
        // no vertices leaves them there, and their sum becomes NaN.
        Vector3f min = new Vector3f(Float.POSITIVE_INFINITY);
        Vector3f max = new Vector3f(Float.NEGATIVE_INFINITY);
        for (GeoQuad quad : cube.quads()) {
            for (GeoVertex vertex : quad.vertices()) {
                min.min(new Vector3f(vertex.posX(), vertex.posY(), vertex.posZ()));
                max.max(new Vector3f(vertex.posX(), vertex.posY(), vertex.posZ()));
            }
        }
        Vector3f center = min.add(max).mul(0.5f);
        // depth counts sixteenths of a block: a depth of 4 moves 0.25 toward -Z.
        poseStack.translate(center.x(), center.y(), center.z() - depth / 16f);
        // Copied so later changes to the stack cannot alter the returned matrix.
        Matrix4f matrix = new Matrix4f(poseStack.last().pose());
        poseStack.popPose();
        return matrix;
    }

    /**
     * Where the line of sight from the eye through the target point (both in view space) crosses
     * the model's XY plane, in model space, with the cosine of the angle between the line of sight
     * and the plane's normal. The point is null, and the cosine 0, when the line of sight runs
     * along the plane or the plane lies behind the eye.
     */
    public static Pair<Vector4f, Float> getPlayerViewIntersection(Matrix4f modelMatrix, Vector4f eye, Vector4f target) {
        // The inverse takes view-space points into model space, where the plane is z = 0.
        Matrix4f toModel = new Matrix4f(modelMatrix).invert();
        Vector4f origin = toModel.transform(new Vector4f(eye));
        // Both points have w 1, so for an affine matrix the difference has w 0.
        Vector4f direction = toModel.transform(new Vector4f(target)).sub(origin);
        float length = new Vector3f(direction.x(), direction.y(), direction.z()).length();
        if (length < 1.0e-6f || Math.abs(direction.z()) < 1.0e-6f) {
            return Pair.of(null, 0f);
        }
        // t is the multiple of the direction that brings z to 0, and t = 1 is the target itself.
        // Example: origin z 2 and direction z -4 give t = 0.5.
        float t = -origin.z() / direction.z();
        if (t < 0) {
            return Pair.of(null, 0f);
        }
        Vector4f point = new Vector4f(origin.x() + direction.x() * t, origin.y() + direction.y() * t, 0, 1);
        // The cosine is |dz| over the length. It is 1 when looking straight along the plane's
        // normal.
        return Pair.of(point, Math.abs(direction.z()) / length);
    }
}
