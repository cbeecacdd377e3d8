// Stand-in for Minecraft's collector of render submissions.
package net.minecraft.client.renderer;

public interface SubmitNodeCollector {
}
