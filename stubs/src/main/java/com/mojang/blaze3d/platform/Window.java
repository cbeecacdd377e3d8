// Stand-in for Blaze3D's game window: no window here, only its size; no key is held down.
package com.mojang.blaze3d.platform;

public class Window {
    /** The GUI scale the game picks for the default 854x480 window. */
    private static final int GUI_SCALE = 2;

    private int width = 854;
    private int height = 480;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Stand-in only: the window is resized. */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    boolean isKeyDown(int key) {
        return false;
    }

    /**
     * Floors; the game rounds an uneven division up.
     */
    public int getGuiScaledWidth() {
        return width / GUI_SCALE;
    }

    public int getGuiScaledHeight() {
        return height / GUI_SCALE;
    }
}
