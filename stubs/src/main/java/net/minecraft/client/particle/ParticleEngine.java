// Stand-in for Minecraft's particle engine: its particle groups by render type.
package net.minecraft.client.particle;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.particles.ParticleOptions;


public class ParticleEngine {
    private final Map<ParticleRenderType, ParticleGroup<?>> particles = new HashMap<>();

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }
}
