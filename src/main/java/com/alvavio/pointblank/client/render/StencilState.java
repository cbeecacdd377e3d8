package com.alvavio.pointblank.client.render;

import org.lwjgl.opengl.GL11;

/**
 * The GL stencil state a render type draws with: test function, reference and test mask, the
 * operations on stencil fail, depth fail and depth pass, the write mask, and whether the stencil
 * buffer is cleared to 0 first. Applied around a draw and restored to GL's defaults after it.
 */
public record StencilState(boolean clear, int func, int ref, int funcMask, int stencilFailOp, int depthFailOp,
        int depthPassOp, int writeMask) {

    /**
     * First scope mask pass: clears the stencil and writes 1 wherever the mask quad is visible.
     */
    public static final StencilState MASK_PASS_1 = new StencilState(
            true, GL11.GL_ALWAYS, 1, 0xFF, GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_REPLACE, 0xFF);

    /**
     * Second scope mask pass: raises 1 to 2 inside the aiming-sized hole.
     */
    public static final StencilState MASK_PASS_2 = new StencilState(
            false, GL11.GL_EQUAL, 1, 0xFF, GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_INCR, 0xFF);

    /**
     * Arms drawn over the scope: they reset the stencil to 0 where they are visible, so the
     * picture-in-picture passes that test for 2 do not paint over them.
     */
    public static final StencilState MAIN_ITEM = new StencilState(
            false, GL11.GL_ALWAYS, 0, 0xFF, GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_REPLACE, 0xFF);

    /**
     * Glow and reticles: always drawn, and they leave the stencil as it is.
     */
    public static final StencilState GLOW = new StencilState(
            false, GL11.GL_ALWAYS, 0, 0xFF, GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_KEEP, 0x00);

    /**
     * Needs a current GL context.
     */
    public void apply() {
        // The test must be enabled for the function and operations below to have any effect.
        GL11.glEnable(GL11.GL_STENCIL_TEST);
        if (clear) {
            // glClear honours the write mask, so the mask is opened first. The record's own mask
            // is set afterwards.
            GL11.glStencilMask(0xFF);
            GL11.glClearStencil(0);
            GL11.glClear(GL11.GL_STENCIL_BUFFER_BIT);
        }
        // Compares (ref & funcMask) with (stored & funcMask). MASK_PASS_2 passes only where the
        // buffer holds 1.
        GL11.glStencilFunc(func, ref, funcMask);
        // The order is stencil fail, depth fail, depth pass. GL_INCR stops at the buffer's maximum
        // instead of wrapping.
        GL11.glStencilOp(stencilFailOp, depthFailOp, depthPassOp);
        // A write mask of 0, as in GLOW, leaves the buffer untouched whatever the operations say.
        GL11.glStencilMask(writeMask);
    }

    /**
     * Puts back GL's default stencil state and turns the stencil test off.
     */
    public void restore() {
        // Resets to GL defaults, not to the state before apply, so an outer stencil setup is not
        // brought back.
        GL11.glStencilMask(0xFF);
        GL11.glStencilFunc(GL11.GL_ALWAYS, 0, 0xFF);
        GL11.glStencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_KEEP);
        GL11.glDisable(GL11.GL_STENCIL_TEST);
    }
}
