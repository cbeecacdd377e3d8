package com.alvavio.pointblank.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.cache.model.GeoBone;
import software.bernie.geckolib.util.RenderUtil;

/**
 * Shared bone-walking helper.
 */
public final class BoneWalker {

    private BoneWalker() {}

    @FunctionalInterface
    public interface BoneVisitor {
        void visit(GeoBone bone, PoseStack poseStack);
    }

    /**
     * Walks the bone hierarchy, passing each bone that passes
     * {@code renderFilter} to the visitor with its pose applied. Does not
     * filter traversal; if a bone fails {@code renderFilter} it still recurses
     * for its children.
     */
    public static void walk(GeoBone[] bones, PoseStack poseStack, Predicate<GeoBone> renderFilter,
                             BoneVisitor visitor) {
        // A bone failing renderFilter is not visited, but its children are still walked and
        // inherit its pose.
        for (GeoBone bone : bones) {
            // A null traverseFilter means no subtree is pruned.
            walkRecursive(bone, poseStack, null, renderFilter, visitor);
        }
    }

    /**
     * Walks the bone hierarchy but prunes any subtree rooted at a bone that fails
     * {@code traverseFilter}. A bone failing the filter is skipped entirely — its
     * siblings after it are still walked, but it and its descendants are not
     * visited.
     *
     * @param traverseFilter if non-null, only bones that pass are recursed into
     *                       (effectively prunes hidden sub-trees).
     * @param renderFilter   bones that pass this are passed to the visitor in
     *                       addition to being recursed.
     */
    public static void walk(GeoBone[] bones, PoseStack poseStack, @Nullable Predicate<GeoBone> traverseFilter,
                             Predicate<GeoBone> renderFilter, BoneVisitor visitor) {
        for (GeoBone bone : bones) {
            walkRecursive(bone, poseStack, traverseFilter, renderFilter, visitor);
        }
    }

    private static void walkRecursive(GeoBone bone, PoseStack poseStack, @Nullable Predicate<GeoBone> traverseFilter,
                                       Predicate<GeoBone> renderFilter, BoneVisitor visitor) {
        // This check runs before any pose change, so a pruned subtree leaves poseStack untouched.
        if (traverseFilter != null && !traverseFilter.test(bone)) {
            return;
        }
        // This must stay paired with the popPose call after the children, so the stack ends
        // at the depth it started. Children run in between and start from this bone's prepared
        // pose.
        poseStack.pushPose();
        RenderUtil.prepMatrixForBone(poseStack, bone);
        if (renderFilter.test(bone)) {
            visitor.visit(bone, poseStack);
        }
        for (GeoBone child : bone.children()) {
            walkRecursive(child, poseStack, traverseFilter, renderFilter, visitor);
        }
        poseStack.popPose();
    }
}
