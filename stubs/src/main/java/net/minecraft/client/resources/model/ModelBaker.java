// Stand-in for Minecraft's model baker.
package net.minecraft.client.resources.model;

public interface ModelBaker {
}
