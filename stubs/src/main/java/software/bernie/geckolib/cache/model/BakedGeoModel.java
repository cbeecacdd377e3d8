// Stand-in for GeckoLib 5's baked model: its top-level bones, found by name and drawn with their children.
package software.bernie.geckolib.cache.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Optional;

import software.bernie.geckolib.cache.model.cuboid.CuboidGeoBone;
import software.bernie.geckolib.cache.model.cuboid.GeoCube;
import software.bernie.geckolib.renderer.base.RenderPassInfo;
import software.bernie.geckolib.util.RenderUtil;

public record BakedGeoModel(GeoBone[] topLevelBones) {
    public Optional<GeoBone> getBone(String name) {
        return Optional.ofNullable(findBone(topLevelBones, name));
    }

    private static GeoBone findBone(GeoBone[] bones, String name) {
        for (GeoBone bone : bones) {
            GeoBone found = bone.name().equals(name) ? bone : findBone(bone.children(), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Writes every bone's cubes in the pass's pose stack, skipping hidden bones and their children. */
    public void render(RenderPassInfo<?> renderPassInfo, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, int color) {
        renderBones(topLevelBones, renderPassInfo.poseStack(), vertexConsumer, packedLight, packedOverlay, color);
    }

    private static void renderBones(GeoBone[] bones, PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight,
            int packedOverlay, int color) {
        for (GeoBone bone : bones) {
            if (bone.frameSnapshot != null && bone.frameSnapshot.isHidden()) {
                continue;
            }
            poseStack.pushPose();
            RenderUtil.prepMatrixForBone(poseStack, bone);
            if (bone instanceof CuboidGeoBone cuboidBone) {
                for (GeoCube cube : cuboidBone.cubes) {
                    cube.render(poseStack, vertexConsumer, packedLight, packedOverlay, color);
                }
            }
            renderBones(bone.children(), poseStack, vertexConsumer, packedLight, packedOverlay, color);
            poseStack.popPose();
        }
    }
}
