// Stand-in for Minecraft's render state of one particle group: submits the group's particles to be drawn.
package net.minecraft.client.renderer.state;

import net.minecraft.client.renderer.SubmitNodeCollector;

public interface ParticleGroupRenderState {
    void submit(SubmitNodeCollector submitNodeCollector, CameraRenderState cameraRenderState);
}
