/*
 * Holds one extra OpenGL framebuffer that draws into an Iris render target's color texture while
 * sharing the Iris depth texture. install builds the FBO and registers apply and restore with
 * AuxBufferSwitchHook. apply saves the current draw framebuffer, binds the aux FBO and clears its
 * color if it hasn't been cleared yet; restore rebinds the saved framebuffer. resetFrame clears
 * the color attachment, and uninstall deletes the FBO and resets all state. Every method here
 * issues GL calls, so each must run on the thread that owns the GL context.
 */
package com.alvavio.pointblank.compat.iris;

import com.alvavio.pointblank.client.render.AuxBufferSwitchHook;

import net.irisshaders.iris.shadows.ShadowRenderingState;
import net.irisshaders.iris.targets.RenderTarget;
import net.irisshaders.iris.targets.RenderTargets;
import net.minecraft.class_10868;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

public final class IrisAuxBufferState {

    private static final Logger LOGGER = LogManager.getLogger("pointblank");

    /**
     * Marked volatile so reads from other threads see the latest assignment; -1 means nothing is
     * installed.
     */
    private static volatile int auxIndex = -1;

    private static volatile int auxTextureId = -1;

    /**
     * 0 means no framebuffer, and isAvailable tests for a value above 0.
     */
    private static int auxFbo = 0;

    /**
     * Holds the draw framebuffer bound before apply, or -1 when no switch is pending; restore
     * depends on this, so apply and restore calls must pair.
     */
    private static int savedFboId = -1;

    /**
     * Every clear sets this flag, and apply clears only when it is false, so after install the
     * first apply clears unless resetFrame ran first.
     */
    private static boolean clearedThisFrame = false;

    private static final float[] CLEAR_TRANSPARENT_BLACK = {0f, 0f, 0f, 0f};

    private IrisAuxBufferState() {}

    /**
     * Calls uninstall first so a previous FBO and hook are released before the new one is built.
     * On an incomplete FBO it logs, deletes the framebuffer and returns, leaving the state
     * uninstalled and no hook registered.
     */
    public static void install(int index, RenderTargets targets) {
        uninstall();

        RenderTarget rt = targets.getOrCreate(index);
        int colorTexId = rt.getMainTexture();
        int depthTexId = ((class_10868) (Object) targets.getDepthTexture()).method_68427();

        int fbo = GL30.glGenFramebuffers();

        // Saved so that building the FBO leaves the caller's framebuffer binding as it was.
        int prevFbo = GL11.glGetInteger(GL30.GL_FRAMEBUFFER_BINDING);
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, fbo);

        GL30.glFramebufferTexture2D(
                GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0,
                GL11.GL_TEXTURE_2D, colorTexId, 0);

        // The depth texture is bound briefly only to query its internal format, and the previous
        // 2D binding is restored right after.
        int prevTex = GL11.glGetInteger(GL30.GL_TEXTURE_BINDING_2D);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, depthTexId);
        int depthFormat = GL11.glGetTexLevelParameteri(
                GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_INTERNAL_FORMAT);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, prevTex);

        // Packed depth-stencil formats must be attached to the combined attachment point
        int depthAttachment = (depthFormat == GL30.GL_DEPTH24_STENCIL8
                || depthFormat == GL30.GL_DEPTH32F_STENCIL8)
                ? GL30.GL_DEPTH_STENCIL_ATTACHMENT
                : GL30.GL_DEPTH_ATTACHMENT;

        GL30.glFramebufferTexture2D(
                GL30.GL_FRAMEBUFFER, depthAttachment,
                GL11.GL_TEXTURE_2D, depthTexId, 0);

        GL30.glDrawBuffers(new int[]{GL30.GL_COLOR_ATTACHMENT0});

        int status = GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER);
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, prevFbo);

        if (status != GL30.GL_FRAMEBUFFER_COMPLETE) {
            LOGGER.error("IrisAuxBufferState: FBO incomplete! status=0x{}",
                    Integer.toHexString(status));
            GL30.glDeleteFramebuffers(fbo);
            return;
        }

        auxFbo = fbo;
        auxIndex = index;
        auxTextureId = colorTexId;
        // Resetting the flag makes the first apply after install wipe stale contents.
        clearedThisFrame = false;

        LOGGER.info("IrisAuxBufferState: installed  auxIndex={}, colorTex={}, depthTex={}, fbo={}",
                index, colorTexId, depthTexId, fbo);

        // Registered only after the FBO is complete, so the hook is never installed around a
        // failed FBO.
        AuxBufferSwitchHook.install(
                IrisAuxBufferState::apply,
                IrisAuxBufferState::restore);
    }

    public static void uninstall() {
        if (auxFbo != 0) {
            LOGGER.info("IrisAuxBufferState: uninstalled  (was auxIndex={}, fbo={})", auxIndex, auxFbo);
            GL30.glDeleteFramebuffers(auxFbo);
        }
        auxFbo = 0;
        auxIndex = -1;
        auxTextureId = -1;
        savedFboId = -1;
        clearedThisFrame = false;

        AuxBufferSwitchHook.uninstall();
    }

    /**
     * When nothing is installed it only resets the flag; otherwise it clears the aux color to
     * transparent black and marks the frame as cleared.
     */
    public static void resetFrame() {
        if (!isAvailable()) {
            clearedThisFrame = false;
            return;
        }

        pointblank$clearAuxColorAttachment();
    }

    public static boolean isAvailable() {
        return auxFbo > 0;
    }

    public static void apply() {
        if (!isAvailable()) {
            return;
        }

        // Shadow passes keep their own target, and savedFboId stays -1, so the matching restore
        // does nothing.
        if (ShadowRenderingState.areShadowsCurrentlyBeingRendered()) {
            return;
        }

        // Only the draw binding is switched; the read framebuffer is left unchanged.
        savedFboId = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);

        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, auxFbo);

        if (!clearedThisFrame) {
            pointblank$clearAuxColorAttachment();
        }
    }

    public static int getAuxTextureId() {
        return auxTextureId;
    }

    /**
     * Does nothing unless apply actually switched the binding, and resetting to -1 makes a second
     * restore a no-op.
     */
    public static void restore() {
        if (savedFboId < 0) {
            return;
        }
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, savedFboId);
        savedFboId = -1;
    }

    /**
     * Scissor is turned off around the clear because glClearBufferfv honours the scissor test and
     * would otherwise clear only part of the attachment. Only color buffer 0 is cleared, so depth
     * is kept, and the previous draw binding and scissor state are restored.
     */
    private static void pointblank$clearAuxColorAttachment() {
        int prevDrawFbo = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);

        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, auxFbo);

        boolean scissorWas = GL11.glIsEnabled(GL11.GL_SCISSOR_TEST);
        if (scissorWas) {
            GL11.glDisable(GL11.GL_SCISSOR_TEST);
        }

        GL30.glClearBufferfv(GL11.GL_COLOR, 0, CLEAR_TRANSPARENT_BLACK);

        if (scissorWas) {
            GL11.glEnable(GL11.GL_SCISSOR_TEST);
        }

        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, prevDrawFbo);
        clearedThisFrame = true;
    }
}
