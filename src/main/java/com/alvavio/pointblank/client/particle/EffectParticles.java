package com.alvavio.pointblank.client.particle;

import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.CameraRenderState;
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
        /**
         * Per the class description, only particles answering true here are extracted into a
         * frame's render state.
         */
        boolean isAlive();

        /**
         * Submits what the particle draws, seen from the camera at the partial tick.
         */
        void submit(SubmitNodeCollector submitNodeCollector, Camera camera, float partialTick);
    }

    /**
     * The live effect particles of one frame, with the camera and partial tick they are drawn
     * for.
     */
    public record EffectParticleGroupRenderState(List<EffectParticle> particles, Camera camera, float partialTick)
            implements ParticleGroupRenderState {

        /**
         * Each particle is submitted with the camera and partial tick it was extracted for.
         */
        @Override
        public void submit(SubmitNodeCollector submitNodeCollector, CameraRenderState cameraRenderState) {
            // The record stores the list it is given, not a copy, so changes to that list after
            // extraction change what is submitted. The cameraRenderState argument goes unused.
            for (EffectParticle particle : particles) {
                particle.submit(submitNodeCollector, camera, partialTick);
            }
        }
    }
}
