// Stand-in for Blaze3D's game window: no window here, only its size and the keys held down.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;


public class Window {
    private final Set<Integer> keysDown = new HashSet<>();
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
}
