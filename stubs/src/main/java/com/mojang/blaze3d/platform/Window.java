// Stand-in for Blaze3D's game window: no window here, only the keys held down.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;


public class Window {
    /** The default 854x480 window at GUI scale 2. */
    private static final int GUI_SCALED_WIDTH = 427;
    private static final int GUI_SCALED_HEIGHT = 240;

    private final Set<Integer> keysDown = new HashSet<>();

    /** Stand-in only: presses or releases a key. */
    public void setKeyDown(int key, boolean down) {
        if (down) {
            keysDown.add(key);
        } else {
            keysDown.remove(key);
        }
    }

    boolean isKeyDown(int key) {
        return keysDown.contains(key);
    }

    public int getGuiScaledWidth() {
        return GUI_SCALED_WIDTH;
    }

    public int getGuiScaledHeight() {
        return GUI_SCALED_HEIGHT;
    }
}
