/*
 * At the end of each particle extraction, scans the particle group kept under NO_RENDER for effect
 * particles that are still alive. When any are found, it adds a single extra group render state
 * holding all of them with the camera and partial tick. The list is rebuilt on every extraction,
 * so it always reflects the current frame's particles.
 */
package com.alvavio.pointblank.platform.neoforge.mixin;

import com.alvavio.pointblank.client.particle.EffectParticles;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleGroup;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.state.ParticlesRenderState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Extracts live effect particles from the {@link ParticleRenderType#NO_RENDER}
 * particle group and submits them as a separate render state.
 */
@Mixin(ParticleEngine.class)
public class ParticleEngineMixin {

    /**
     * The engine's own map from render type to particle group.
     */
    @Final
    @Shadow private Map<ParticleRenderType, ParticleGroup<?>> particles;

    @Inject(method = "extract", at = @At("TAIL"))
    private void extractEffectParticles(ParticlesRenderState reusedState,
                                         Frustum frustum,
                                         Camera camera, float partialTick,
                                         CallbackInfo ci) {
        // The map may have no group for this type, and an empty group needs no scan.
        ParticleGroup<?> noRenderGroup = this.particles.get(ParticleRenderType.NO_RENDER);
        if (noRenderGroup == null || noRenderGroup.isEmpty()) return;

        List<EffectParticles.EffectParticle> effectParticles = new ArrayList<>();
        // The group's element type is a wildcard, hence the Object loop and the type check; dead
        // particles still held in the group are skipped.
        for (Object particleObj : noRenderGroup.getAll()) {
            if (particleObj instanceof EffectParticles.EffectParticle ep && ep.isAlive()) {
                effectParticles.add(ep);
            }
        }

        // Frames without live effect particles add no render state at all.
        if (!effectParticles.isEmpty()) {
            reusedState.add(new EffectParticles.EffectParticleGroupRenderState(
                    effectParticles, camera, partialTick));
        }
    }
}
