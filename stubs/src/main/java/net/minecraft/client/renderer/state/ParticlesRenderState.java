// Stand-in for Minecraft's render state of a frame's particles: the group states extracted into it, each submitted in turn.
package net.minecraft.client.renderer.state;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.SubmitNodeStorage;

public class ParticlesRenderState {
    private final List<ParticleGroupRenderState> groups = new ArrayList<>();

    public void add(ParticleGroupRenderState group) {
        groups.add(group);
    }

    public void submit(SubmitNodeStorage submitNodeStorage, CameraRenderState cameraRenderState) {
        for (ParticleGroupRenderState group : groups) {
            group.submit(submitNodeStorage, cameraRenderState);
        }
    }

    /** Stand-in only: the group states added this frame. */
    public List<ParticleGroupRenderState> getGroups() {
        return groups;
    }
}
