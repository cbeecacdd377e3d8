// Stand-in for Minecraft's render state of a frame's particles: the group states extracted into it.
package net.minecraft.client.renderer.state;

import java.util.ArrayList;
import java.util.List;

public class ParticlesRenderState {
    private final List<ParticleGroupRenderState> groups = new ArrayList<>();

    public void add(ParticleGroupRenderState group) {
        groups.add(group);
    }

    /** Stand-in only: the group states added this frame. */
    public List<ParticleGroupRenderState> getGroups() {
        return groups;
    }
}
