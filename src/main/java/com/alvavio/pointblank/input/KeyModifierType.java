/*
 * Each constant holds the key codes that count as its modifier. isDown asks the game window about
 * each code in turn and returns true on the first one held.
 */
package com.alvavio.pointblank.input;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;

/**
 * A modifier key that must be held with a key mapping. NONE is always down.
 */
public enum KeyModifierType {
    NONE(),
    SHIFT(InputConstants.KEY_LSHIFT, InputConstants.KEY_RSHIFT),
    CONTROL(InputConstants.KEY_LCONTROL, InputConstants.KEY_RCONTROL),
    ALT(InputConstants.KEY_LALT, InputConstants.KEY_RALT);

    private final int[] keys;

    KeyModifierType(int... keys) {
        this.keys = keys;
    }

    public boolean isDown() {
        // A constant with no codes needs no modifier held, so it reports down.
        if (keys.length == 0) {
            return true;
        }
        // The left and right keys are checked separately, so holding either one is enough.
        for (int key : keys) {
            if (InputConstants.isKeyDown(Minecraft.getInstance().getWindow(), key)) {
                return true;
            }
        }
        return false;
    }
}
