// Stand-in for Minecraft's toast, the notice shown in the corner.
package net.minecraft.client.gui.components.toasts;

public interface Toast {
}
