package com.alvavio.pointblank.client.particle;

import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.state.ParticleGroupRenderState;

/**
 * The mod's effect particles. They sit in the particle engine's NO_RENDER group, which the engine
 * does not draw, and each frame the live ones are extracted into a render state of their own.
 */
public final class EffectParticles {
    private EffectParticles() {
    }

    /**
     * A particle of one of the mod's effects.
     */
    public interface EffectParticle {
        boolean isAlive();
    }

    /**
     * The live effect particles of one frame, with the camera and partial tick they are drawn
     * for.
     */
    public record EffectParticleGroupRenderState(List<EffectParticle> particles, Camera camera, float partialTick)
            implements ParticleGroupRenderState {
    }
}
