/*
 * Defers gun geometry to a render-task collector so it can be drawn later under a pose supplied at
 * that time. Each submit method captures the render pass's pose stack and registers a callback;
 * when the collector later runs the callback with a pose and a vertex consumer, the callback
 * pushes the stack, applies that pose, runs the caller's RenderBody and pops. The posed variants
 * run the body inside renderPassInfo.renderPosed() and the direct variants do not. The order
 * overloads first pick a target with method_73529(order). A null render type skips submission and
 * logging, and each accepted submission may be logged through HandSwapDebugLogger.
 */
package com.alvavio.pointblank.client.render;

import com.alvavio.pointblank.client.debug.HandSwapDebugLogger;

import net.minecraft.class_11659;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_811;

import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.renderer.base.GeoRenderState;
import software.bernie.geckolib.renderer.base.RenderPassInfo;

public final class DeferredRenderHelper {

    private DeferredRenderHelper() {}

    /**
     * Submits geometry that is rendered through renderPosed():
     * push pose stack, apply the submitted pose, render the body, pop.
     */
    public static <R extends GeoRenderState> void submitPosedGeometry(
            RenderPassInfo<R> renderPassInfo,
            class_11659 renderTasks,
            class_1921 renderType,
            RenderBody body) {
        if (renderType == null) return;
        logSubmission("DeferredRenderHelper-submitPosed", renderPassInfo, renderType, 0);

        // The stack is read now but changed only when the callback runs, so the push at 36 and the
        // pop at 43 must stay paired to leave it as it was.
        class_4587 poseStack = renderPassInfo.poseStack();

        // No order is chosen here, so the debug log records 0 for this overload.
        renderTasks.method_73483(poseStack, renderType, (pose, vertexConsumer) -> {
            poseStack.method_22903();
            // The pose passed to the callback, not the pose at submit time, is applied to the
            // freshly pushed top entry.
            poseStack.method_23760().method_66521(pose);

            renderPassInfo.renderPosed(() -> {
                body.render(poseStack, vertexConsumer);
            });

            poseStack.method_22909();
        });
    }

    /**
     * Overload targeting a specific order level.
     */
    public static <R extends GeoRenderState> void submitPosedGeometry(
            RenderPassInfo<R> renderPassInfo,
            class_11659 renderTasks,
            int order,
            class_1921 renderType,
            RenderBody body) {
        if (renderType == null) return;
        logSubmission("DeferredRenderHelper-submitPosed", renderPassInfo, renderType, order);

        class_4587 poseStack = renderPassInfo.poseStack();

        // method_73529(order) picks the target for this order before the same posed callback is
        // registered on it.
        renderTasks.method_73529(order).method_73483(poseStack, renderType, (pose, vertexConsumer) -> {
            poseStack.method_22903();
            poseStack.method_23760().method_66521(pose);

            renderPassInfo.renderPosed(() -> {
                body.render(poseStack, vertexConsumer);
            });

            poseStack.method_22909();
        });
    }

    /**
     * Submits geometry that is rendered directly, without renderPosed().
     */
    public static <R extends GeoRenderState> void submitDirectGeometry(
            RenderPassInfo<R> renderPassInfo,
            class_11659 renderTasks,
            class_1921 renderType,
            RenderBody body) {
        if (renderType == null) return;
        logSubmission("DeferredRenderHelper-submitDirect", renderPassInfo, renderType, 0);

        class_4587 poseStack = renderPassInfo.poseStack();

        // Same push, apply and pop sequence as the posed variant, except the body is called
        // without renderPosed().
        renderTasks.method_73483(poseStack, renderType, (pose, vertexConsumer) -> {
            poseStack.method_22903();
            poseStack.method_23760().method_66521(pose);

            body.render(poseStack, vertexConsumer);

            poseStack.method_22909();
        });
    }

    /**
     * Overload targeting a specific order level for direct geometry.
     */
    public static <R extends GeoRenderState> void submitDirectGeometry(
            RenderPassInfo<R> renderPassInfo,
            class_11659 renderTasks,
            int order,
            class_1921 renderType,
            RenderBody body) {
        if (renderType == null) return;
        logSubmission("DeferredRenderHelper-submitDirect", renderPassInfo, renderType, order);

        class_4587 poseStack = renderPassInfo.poseStack();

        // Routes through method_73529(order) as in the posed order overload, then renders the body
        // directly.
        renderTasks.method_73529(order).method_73483(poseStack, renderType, (pose, vertexConsumer) -> {
            poseStack.method_22903();
            poseStack.method_23760().method_66521(pose);

            body.render(poseStack, vertexConsumer);

            poseStack.method_22909();
        });
    }

    /**
     * Logs only when all checks pass: the logger is active, the perspective is field_4321 or
     * field_4322 (a null perspective matches neither), and the render state holds a non-empty item
     * stack.
     */
    private static <R extends GeoRenderState> void logSubmission(
            String site,
            RenderPassInfo<R> renderPassInfo,
            class_1921 renderType,
            int order) {
        if (!HandSwapDebugLogger.isActive()) return;
        class_811 perspective = renderPassInfo.getGeckolibData(DataTickets.ITEM_RENDER_PERSPECTIVE);
        if (perspective != class_811.field_4321 && perspective != class_811.field_4322) return;
        class_1799 stack = renderPassInfo.renderState()
                .getGeckolibData(com.alvavio.pointblank.constant.PointBlankDataTickets.ITEMSTACK);
        if (stack == null || stack.method_7960()) return;
        // Logs the caller, perspective, stack, order and render type, plus whether the pass will
        // render at all.
        HandSwapDebugLogger.log(null, site,
                "caller=%s perspective=%s stack=%s order=%d renderType=%s willRender=%s",
                findCaller(), perspective,
                HandSwapDebugLogger.describeStack(stack),
                order, renderType, renderPassInfo.willRender());
    }

    /**
     * Walks the current thread's stack and skips this helper's frames and JDK frames. It returns
     * the first frame under com.alvavio.pointblank. with that prefix removed. For example, a
     * frame for com.alvavio.pointblank.client.render.X in method y gives "client.render.X#y".
     * Frames from other packages are passed over, and "unknown" is returned when no frame matches.
     */
    private static String findCaller() {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        for (StackTraceElement e : trace) {
            String cls = e.getClassName();
            // This skips logSubmission, findCaller and the submit methods, so the reported frame
            // is the code that called this helper.
            if (cls.equals(DeferredRenderHelper.class.getName())) continue;
            // This also drops the Thread.getStackTrace frame itself, which is always first in the
            // array.
            if (cls.startsWith("java.") || cls.startsWith("jdk.") || cls.startsWith("sun.")) continue;
            if (cls.startsWith("com.alvavio.pointblank.")) {
                return cls.substring("com.alvavio.pointblank.".length()) + "#" + e.getMethodName();
            }
        }
        return "unknown";
    }

    /**
     * Receives the pushed pose stack and the collector's vertex consumer, and runs only inside the
     * deferred callback, never during submission.
     */
    @FunctionalInterface
    public interface RenderBody {
        void render(class_4587 poseStack, class_4588 vertexConsumer);
    }
}
