// Stand-in for Minecraft's group of particles that share a render type: the particles it holds.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ParticleGroup<P> {
    private final List<P> particles = new ArrayList<>();

    /** Stand-in only: a particle joins the group. */
    public void add(P particle) {
        particles.add(particle);
    }

    public boolean isEmpty() {
        return particles.isEmpty();
    }

    public Collection<P> getAll() {
        return particles;
    }
}
