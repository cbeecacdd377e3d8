// Stand-in for Minecraft's model rotation state.
package net.minecraft.client.resources.model;

public interface ModelState {
}
