// Stand-in for Minecraft's particle provider.
package net.minecraft.client.particle;

import net.minecraft.core.particles.ParticleOptions;


public interface ParticleProvider<T extends ParticleOptions> {
}
