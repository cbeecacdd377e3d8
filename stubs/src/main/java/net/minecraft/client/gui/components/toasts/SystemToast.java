// Stand-in for Minecraft's system notice toast.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.network.chat.Component;

public record SystemToast(SystemToastId id, Component title, Component message) implements Toast {
    public static void add(ToastManager toastManager, SystemToastId id, Component title, Component message) {
        toastManager.addToast(new SystemToast(id, title, message));
    }

    public enum SystemToastId {
        PERIODIC_NOTIFICATION
    }
}
