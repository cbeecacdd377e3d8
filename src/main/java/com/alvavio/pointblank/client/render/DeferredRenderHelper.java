package com.alvavio.pointblank.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.alvavio.pointblank.client.debug.HandSwapDebugLogger;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.renderer.base.GeoRenderState;
import software.bernie.geckolib.renderer.base.RenderPassInfo;

/**
 * Helper class for GeckoLib deferred rendering.
 * Provides utilities to render custom geometry during the submit phase
 * with proper pose stack usage.
 */
public final class DeferredRenderHelper {

    private DeferredRenderHelper() {
    }

    /**
     * Submits custom geometry during the submit phase.
     * The callback is invoked later by the submit node collector with the pose stack and buffer.
     *
     * <p>The callback runs inside {@code renderPosed()}, so the model's current bone
     * pose is applied. Use {@link #submitDirectGeometry} to render without it.
     *
     * @param renderPassInfo the current render pass info
     * @param renderTasks    the submit node collector
     * @param renderType     the render type for the geometry
     * @param renderCallback callback that receives pose stack and vertex buffer for rendering
     * @param <R>            the render state type
     */
    public static <R extends GeoRenderState> void submitPosedGeometry(
            RenderPassInfo<R> renderPassInfo,
            SubmitNodeCollector renderTasks,
            RenderType renderType,
            RenderBody renderCallback) {

        // A null render type skips the submission silently, before any logging.
        if (renderType == null) {
            return;
        }

        logSubmission("DeferredRenderHelper-submitPosed", renderPassInfo, renderType, 0);

        PoseStack poseStack = renderPassInfo.poseStack();

        // The callback runs later, when the collector flushes. Pushing and then overwriting the
        // top entry with the collector's pose leaves the caller's entry intact after popPose.
        renderTasks.submitCustomGeometry(poseStack, renderType, (pose, vertexConsumer) -> {
            poseStack.pushPose();
            poseStack.last().set(pose);

            // renderPosed wraps the callback in the current bone pose. The direct variants skip
            // this step.
            renderPassInfo.renderPosed(() -> renderCallback.render(poseStack, vertexConsumer));

            poseStack.popPose();
        });
    }

    /**
     * Submits custom geometry during the submit phase with an explicit submit order.
     *
     * @param renderPassInfo the current render pass info
     * @param renderTasks    the submit node collector
     * @param order          the submit order
     * @param renderType     the render type for the geometry
     * @param renderCallback callback that receives pose stack and vertex buffer for rendering
     * @param <R>            the render state type
     */
    public static <R extends GeoRenderState> void submitPosedGeometry(
            RenderPassInfo<R> renderPassInfo,
            SubmitNodeCollector renderTasks,
            int order,
            RenderType renderType,
            RenderBody renderCallback) {

        if (renderType == null) {
            return;
        }

        logSubmission("DeferredRenderHelper-submitPosed", renderPassInfo, renderType, order);

        PoseStack poseStack = renderPassInfo.poseStack();

        // order(order) ranks this submission against others. The unordered overloads log an order
        // of 0 instead.
        renderTasks.order(order).submitCustomGeometry(poseStack, renderType, (pose, vertexConsumer) -> {
            poseStack.pushPose();
            poseStack.last().set(pose);

            renderPassInfo.renderPosed(() -> renderCallback.render(poseStack, vertexConsumer));

            poseStack.popPose();
        });
    }

    /**
     * Submits custom geometry that should be rendered directly with the provided pose,
     * bypassing additional bone transformations.
     */
    public static <R extends GeoRenderState> void submitDirectGeometry(
            RenderPassInfo<R> renderPassInfo,
            SubmitNodeCollector renderTasks,
            RenderType renderType,
            RenderBody renderCallback) {

        if (renderType == null) {
            return;
        }

        logSubmission("DeferredRenderHelper-submitDirect", renderPassInfo, renderType, 0);

        PoseStack poseStack = renderPassInfo.poseStack();

        renderTasks.submitCustomGeometry(poseStack, renderType, (pose, vertexConsumer) -> {
            poseStack.pushPose();
            poseStack.last().set(pose);

            renderCallback.render(poseStack, vertexConsumer);

            poseStack.popPose();
        });
    }

    /**
     * Submits custom geometry using a submit order and direct rendering.
     *
     * @see #submitDirectGeometry(RenderPassInfo, SubmitNodeCollector, RenderType, RenderBody)
     * @see #submitPosedGeometry(RenderPassInfo, SubmitNodeCollector, int, RenderType, RenderBody)
     */
    public static <R extends GeoRenderState> void submitDirectGeometry(
            RenderPassInfo<R> renderPassInfo,
            SubmitNodeCollector renderTasks,
            int order,
            RenderType renderType,
            RenderBody renderCallback) {

        if (renderType == null) {
            return;
        }

        logSubmission("DeferredRenderHelper-submitDirect", renderPassInfo, renderType, order);

        PoseStack poseStack = renderPassInfo.poseStack();

        renderTasks.order(order).submitCustomGeometry(poseStack, renderType, (pose, vertexConsumer) -> {
            poseStack.pushPose();
            poseStack.last().set(pose);

            renderCallback.render(poseStack, vertexConsumer);

            poseStack.popPose();
        });
    }

    /**
     * Logs only while the hand-swap logger is active, for first-person hand perspectives and a
     * non-empty stack. Every other case returns before the stack walk in findCaller.
     */
    private static <R extends GeoRenderState> void logSubmission(
            String site,
            RenderPassInfo<R> renderPassInfo,
            RenderType renderType,
            int order) {
        if (!HandSwapDebugLogger.isActive()) {
            return;
        }

        ItemDisplayContext displayContext = renderPassInfo.getGeckolibData(
                DataTickets.ITEM_RENDER_PERSPECTIVE);
        if (displayContext != ItemDisplayContext.FIRST_PERSON_LEFT_HAND
                && displayContext != ItemDisplayContext.FIRST_PERSON_RIGHT_HAND) {
            return;
        }

        // The stack comes from the ITEMSTACK ticket that GunItemRenderer2 stores. Renders that
        // never set it produce no log.
        ItemStack itemStack = renderPassInfo.renderState()
                .getGeckolibData(com.alvavio.pointblank.constant.PointBlankDataTickets.ITEMSTACK);
        if (itemStack == null || itemStack.isEmpty()) {
            return;
        }

        HandSwapDebugLogger.log(null, site,
                "caller=%s perspective=%s stack=%s order=%d renderType=%s willRender=%s",
                findCaller(),
                displayContext,
                HandSwapDebugLogger.describeStack(itemStack),
                order,
                renderType,
                renderPassInfo.willRender());
    }

    /**
     * Returns the first mod frame outside this class and the JDK, with the package prefix dropped.
     * For example, com.alvavio.pointblank.client.Foo.bar becomes client.Foo#bar. Frames from
     * other libraries are skipped, and if none match the result is unknown.
     */
    private static String findCaller() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        for (StackTraceElement element : stack) {
            String className = element.getClassName();
            if (className.equals(DeferredRenderHelper.class.getName())
                    || className.startsWith("java.")
                    || className.startsWith("jdk.")
                    || className.startsWith("sun.")) {
                continue;
            }
            if (className.startsWith("com.alvavio.pointblank.")) {
                return className.substring("com.alvavio.pointblank.".length()) + "#"
                        + element.getMethodName();
            }
        }
        return "unknown";
    }

    /**
     * Functional interface for rendering callback.
     */
    @FunctionalInterface
    public interface RenderBody {
        void render(PoseStack poseStack, VertexConsumer vertexConsumer);
    }
}
