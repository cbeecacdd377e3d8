/*
 * Listeners call registerSpriteSet with a particle type and a factory, and the factory later turns
 * a sprite set into that type's provider.
 */
package com.alvavio.pointblank.event;

import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;

/**
 * Each loader supplies the registration itself.
 */
public abstract class RegisterParticleProvidersEvent extends CustomEvent {
    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        /**
         * Builds the provider from the sprite set it is handed. T keeps the provider and the
         * particle type on the same options class.
         */
        ParticleProvider<T> create(SpriteSet spriteSet);
    }

    public abstract <T extends ParticleOptions> void registerSpriteSet(ParticleType<T> particleType,
            SpriteParticleRegistration<T> registration);
}
