// Stand-in for Minecraft's key input (GLFW key codes).
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
    public boolean isEscape() {
        return key == 256;
    }

    /** Enter, keypad enter or space. */
    public boolean isSelection() {
        return key == 257 || key == 335 || key == 32;
    }
}
