// Stand-in for NeoForge's key modifiers: active while their key is held.
package net.neoforged.neoforge.client.settings;

import com.mojang.blaze3d.platform.InputConstants;


import net.minecraft.client.Minecraft;

public enum KeyModifier {
    CONTROL(InputConstants.KEY_LCONTROL, InputConstants.KEY_RCONTROL),
    SHIFT(InputConstants.KEY_LSHIFT, InputConstants.KEY_RSHIFT),
    ALT(InputConstants.KEY_LALT, InputConstants.KEY_RALT),
    NONE();

    private final int[] keys;

    KeyModifier(int... keys) {
        this.keys = keys;
    }

    /** NONE is always active; the others while their left or right key is held. */
    public boolean isActive(KeyConflictContext conflictContext) {
        if (this == NONE) {
            return true;
        }
        for (int key : keys) {
            if (InputConstants.isKeyDown(Minecraft.getInstance().getWindow(), key)) {
                return true;
            }
        }
        return false;
    }
}
