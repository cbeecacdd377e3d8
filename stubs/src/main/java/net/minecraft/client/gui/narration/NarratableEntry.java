// Stand-in for Minecraft's element the narrator reads; there is no narrator here.
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
}
