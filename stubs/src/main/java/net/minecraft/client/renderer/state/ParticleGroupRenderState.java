// Stand-in for Minecraft's render state of one particle group.
package net.minecraft.client.renderer.state;

public interface ParticleGroupRenderState {
}
