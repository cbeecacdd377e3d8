package com.alvavio.pointblank.compat.iris;

import static org.lwjgl.opengl.GL30.*;

import com.mojang.blaze3d.opengl.GlTexture;
import com.alvavio.pointblank.client.render.AuxBufferSwitchHook;

import net.irisshaders.iris.shadows.ShadowRenderingState;
import net.irisshaders.iris.targets.RenderTarget;
import net.irisshaders.iris.targets.RenderTargets;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/**
 * Creates and installs a dedicated FBO whose color attachment is an Iris
 * render target and whose depth attachment is Iris's depth texture.
 *
 * <h3>Lifecycle</h3>
 * <ul>
 *   <li>{@link #install(int, RenderTargets)} — uninstalls any previous state, creates the
 *       FBO and installs the {@link AuxBufferSwitchHook}</li>
 *   <li>{@link #uninstall()} — deletes the FBO and removes the hook</li>
 *   <li>{@link #resetFrame()} — clears the aux color attachment</li>
 *   <li>{@link #apply()} — called from {@link AuxBufferSwitchHook} to bind the aux FBO</li>
 *   <li>{@link #restore()} — called from {@link AuxBufferSwitchHook} to rebind the
 *       previous FBO</li>
 * </ul>
 */
public final class IrisAuxBufferState {

    private static final Logger LOGGER = LogManager.getLogger("pointblank");

    // -----------------------------------------------------------------------
    // State
    // -----------------------------------------------------------------------

    /** Which Iris buffer index holds the aux color target. */
    private static volatile int auxIndex = -1;

    /** GL texture ID for auxIndex color (used by compositor). */
    private static volatile int auxTextureId = -1;

    /** Dedicated FBO: color at auxTextureId plus Iris's depth texture. */
    private static int auxFbo = 0;

    /** FBO that was bound before {@link #apply()} switched to the aux FBO. */
    private static int savedFboId = -1;

    /** Whether the aux color buffer has been cleared this frame. */
    private static boolean clearedThisFrame = false;

    private static final float[] CLEAR_TRANSPARENT_BLACK = {0f, 0f, 0f, 0f};

    // -----------------------------------------------------------------------
    // Lifecycle
    // -----------------------------------------------------------------------

    private IrisAuxBufferState() {}

    /**
     * Installs the aux FBO for the given Iris buffer index.
     *
     * @param index    Iris g-buffer slot to use for the aux buffer
     * @param targets  the {@link RenderTargets} instance from Iris
     */
    public static void install(int index, RenderTargets targets) {
        // Tear down any previous state before creating fresh objects.
        uninstall();

        RenderTarget rt = targets.getOrCreate(index);
        int colorTexId    = rt.getMainTexture();
        int depthTexId    = ((GlTexture) (Object) targets.getDepthTexture()).glId();

        int fbo = glGenFramebuffers();
        // Saved so that install leaves the caller's framebuffer bound on every path, including the
        // incomplete-FBO return.
        int prevFbo = glGetInteger(GL_FRAMEBUFFER_BINDING);
        glBindFramebuffer(GL_FRAMEBUFFER, fbo);

        // Attach aux color buffer directly to FBO.
        glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, colorTexId, 0);
        // Attach the shared depth texture, as depth-stencil when its format carries stencil.
        int prevTex = glGetInteger(GL_TEXTURE_BINDING_2D);
        // The depth texture is bound only long enough to query its format, and then the previous
        // 2D binding is put back.
        glBindTexture(GL_TEXTURE_2D, depthTexId);
        int depthFormat = glGetTexLevelParameteri(GL_TEXTURE_2D, 0, GL_TEXTURE_INTERNAL_FORMAT);
        glBindTexture(GL_TEXTURE_2D, prevTex);
        int depthAttachment = (depthFormat == GL_DEPTH32F_STENCIL8 || depthFormat == GL_DEPTH24_STENCIL8)
                ? GL_DEPTH_STENCIL_ATTACHMENT
                : GL_DEPTH_ATTACHMENT;
        glFramebufferTexture2D(GL_FRAMEBUFFER, depthAttachment, GL_TEXTURE_2D, depthTexId, 0);
        // Only attachment 0 receives fragment output. The clear with draw buffer 0 relies on this.
        glDrawBuffers(new int[]{ GL_COLOR_ATTACHMENT0 });

        int status = glCheckFramebufferStatus(GL_FRAMEBUFFER);
        glBindFramebuffer(GL_FRAMEBUFFER, prevFbo);
        // On failure the fields keep the values uninstall gave them. auxFbo stays 0, isAvailable
        // is false and the hook is not reinstalled.
        if (status != GL_FRAMEBUFFER_COMPLETE) {
            LOGGER.error("IrisAuxBufferState: FBO incomplete! status=0x{}", Integer.toHexString(status));
            glDeleteFramebuffers(fbo);
            return;
        }

        // Fields are set only after the completeness check, so isAvailable never reports an FBO
        // that failed it.
        auxFbo = fbo;
        auxIndex = index;
        auxTextureId = colorTexId;
        clearedThisFrame = false;

        LOGGER.info("IrisAuxBufferState: installed  auxIndex={}, colorTex={}, depthTex={}, fbo={}",
                index, colorTexId, depthTexId, fbo);

        AuxBufferSwitchHook.install(IrisAuxBufferState::apply, IrisAuxBufferState::restore);
    }

    /**
     * Uninstalls and deletes the FBO when Iris releases shaders.
     */
    public static void uninstall() {
        // With auxFbo 0 there is nothing to delete, so repeated uninstall calls only reset fields
        // and the hook.
        if (auxFbo != 0) {
            LOGGER.info("IrisAuxBufferState: uninstalled  (was auxIndex={}, fbo={})", auxIndex, auxFbo);
            glDeleteFramebuffers(auxFbo);
        }
        auxFbo           = 0;
        auxIndex         = -1;
        auxTextureId     = -1;
        // With savedFboId at -1, a restore arriving after uninstall does nothing.
        savedFboId       = -1;
        clearedThisFrame = false;
        AuxBufferSwitchHook.uninstall();
    }

    /**
     * Clears the aux color attachment; intended to be called once at the start of each frame.
     */
    public static void resetFrame() {
        // Without an FBO the flag is only reset. No GL call is made.
        if (!isAvailable()) { clearedThisFrame = false; return; }
        pointblank$clearAuxColorAttachment();
    }

    // -----------------------------------------------------------------------
    // Hot-path (called per gun render)
    // -----------------------------------------------------------------------

    public static boolean isAvailable() { return auxFbo > 0; }

    /**
     * Switches GL to the aux FBO for RT_COLOR writes.
     * Called by {@link AuxBufferSwitchHook} before each gun's RT_COLOR pass.
     */
    public static void apply() {
        if (!isAvailable()) return;

        // Never redirect shader output to the aux buffer while shadows are being rendered.
        if (ShadowRenderingState.areShadowsCurrentlyBeingRendered()) return;

        // GL_FRAMEBUFFER_BINDING reports the draw binding, which is exactly what restore rebinds.
        savedFboId = GL11.glGetInteger(GL_FRAMEBUFFER_BINDING);
        // Bind to DRAW_FRAMEBUFFER only, leaving the READ binding untouched.
        GL30.glBindFramebuffer(GL_DRAW_FRAMEBUFFER, auxFbo);

        // Clear the color attachment once per frame.
        if (!clearedThisFrame) {
            // clearedThisFrame is set false only by install, uninstall, or resetFrame while
            // unavailable. This catches draws before resetFrame has run since install.
            pointblank$clearAuxColorAttachment();
        }
    }

    /** Returns the GL texture ID of the aux color buffer for use by the compositor. */
    public static int getAuxTextureId() {
        return auxTextureId;
    }

    /**
     * Restores GL to the FBO that was active before {@link #apply()}.
     * Called by {@link AuxBufferSwitchHook} after each gun's RT_COLOR pass.
     */
    public static void restore() {
        // Stays -1 when apply returned early, with no FBO or during a shadow pass, so restore then
        // leaves the binding untouched. A second restore without an apply also does nothing.
        if (savedFboId < 0) return;
        GL30.glBindFramebuffer(GL_DRAW_FRAMEBUFFER, savedFboId);
        savedFboId = -1;
    }

    private static void pointblank$clearAuxColorAttachment() {
        // The prior draw binding is put back afterwards. Called from apply, that prior binding is
        // already the aux FBO, so it stays bound.
        int prevDrawFbo = GL11.glGetInteger(GL_FRAMEBUFFER_BINDING);
        GL30.glBindFramebuffer(GL_DRAW_FRAMEBUFFER, auxFbo);

        // Disable scissor so the clear always covers the full aux FBO.
        boolean scissorWas = glIsEnabled(GL_SCISSOR_TEST);
        if (scissorWas) {
            glDisable(GL_SCISSOR_TEST);
        }

        glClearBufferfv(GL_COLOR, 0, CLEAR_TRANSPARENT_BLACK);

        if (scissorWas) {
            glEnable(GL_SCISSOR_TEST);
        }

        GL30.glBindFramebuffer(GL_DRAW_FRAMEBUFFER, prevDrawFbo);
        clearedThisFrame = true;
    }
}
