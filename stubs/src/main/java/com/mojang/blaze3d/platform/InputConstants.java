// Stand-in for Blaze3D's input constants.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_F = 70;
    public static final int KEY_O = 79;
    public static final int KEY_LSHIFT = 340;
    public static final int KEY_LCONTROL = 341;
    public static final int KEY_LALT = 342;
    public static final int KEY_RSHIFT = 344;
    public static final int KEY_RCONTROL = 345;
    public static final int KEY_RALT = 346;

    private InputConstants() {
    }

    /**
     * This asks the stub Window, which reports every key as up, while Blaze3D reads the key state
     * from GLFW.
     */
    public static boolean isKeyDown(Window window, int key) {
        return window.isKeyDown(key);
    }

    public enum Type {
        KEYSYM,
        SCANCODE,
        MOUSE;

        public Key getOrCreate(int value) {
            return new Key(this, value);
        }
    }

    public record Key(Type type, int value) {
        public int getValue() {
            return value;
        }

        public Type getType() {
            return type;
        }
    }
}
