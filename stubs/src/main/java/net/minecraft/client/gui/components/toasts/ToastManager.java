// Stand-in for Minecraft's toast queue: keeps the toasts added.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.List;

public class ToastManager {
    private final List<Toast> toasts = new ArrayList<>();

    public void addToast(Toast toast) {
        toasts.add(toast);
    }

    /** Stand-in only: the toasts added, in order. */
    public List<Toast> getToasts() {
        return List.copyOf(toasts);
    }
}
