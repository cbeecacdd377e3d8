/*
 * Calls the NeoForge particle engine mixin's extract handler by reflection, on an engine whose
 * private `particles` map the test supplies. It runs three extracts into one
 * `ParticlesRenderState` as the groups fill up: none, then a dead particle and a non-effect
 * object, then a live particle too. The state is then submitted once, and each test particle
 * records what it was submitted with.
 */
package com.alvavio.pointblank.client.particle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alvavio.pointblank.platform.neoforge.mixin.ParticleEngineMixin;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.particle.ParticleGroup;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.client.renderer.state.ParticlesRenderState;
import net.neoforged.fml.NeoforgeHost;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

class EffectParticlesTest {
    @TempDir
    static Path gameDir;

    @BeforeAll
    static void start() throws Exception {
        NeoforgeHost.start(gameDir);
    }

    /**
     * ParticleEngineMixin's handler is called as the applied mixin calls it, at the end of the
     * engine's extract; the level renderer then submits the particles render state.
     */
    @Test
    void onlyLiveEffectParticlesAreExtractedAndEachIsSubmittedWithTheFrameItWasExtractedFor() throws Exception {
        ParticleEngineMixin engine = new ParticleEngineMixin();
        Map<ParticleRenderType, ParticleGroup<?>> groups = new HashMap<>();
        Field particles = ParticleEngineMixin.class.getDeclaredField("particles");
        particles.setAccessible(true);
        // Swaps in a map the test owns, so groups can be added between calls to the handler.
        particles.set(engine, groups);
        Method extract = ParticleEngineMixin.class.getDeclaredMethod("extractEffectParticles",
                ParticlesRenderState.class, Frustum.class, Camera.class, float.class, CallbackInfo.class);
        extract.setAccessible(true);
        ParticlesRenderState state = new ParticlesRenderState();
        Camera camera = new Camera();
        CallbackInfo callback = new CallbackInfo("extract", false);

        // The first call runs while the map has no `NO_RENDER` group at all.
        extract.invoke(engine, state, new Frustum(), camera, 0.25F, callback);
        ParticleGroup<Object> noRender = new ParticleGroup<>();
        groups.put(ParticleRenderType.NO_RENDER, noRender);
        Particle dead = new Particle(false);
        noRender.add(dead);
        // A plain string in the group is not an effect particle and must be skipped, not cast.
        noRender.add("another particle");
        extract.invoke(engine, state, new Frustum(), camera, 0.25F, callback);
        // A dead particle alone adds no groups to the render state.
        assertTrue(state.getGroups().isEmpty());

        Particle live = new Particle(true);
        noRender.add(live);
        extract.invoke(engine, state, new Frustum(), camera, 0.25F, callback);
        SubmitNodeStorage submitNodeStorage = new SubmitNodeStorage();
        state.submit(submitNodeStorage, new CameraRenderState());
        // The one entry holds the extract's camera and its 0.25 partial tick, not the
        // `CameraRenderState` given to `submit`. The live particle is submitted once, even though
        // the same state took three extracts.
        assertEquals(List.of(List.of(submitNodeStorage, camera, 0.25F)), live.submitted);
        assertEquals(List.of(), dead.submitted);
    }

    /** An effect particle that notes what it was submitted with. */
    private static final class Particle implements EffectParticles.EffectParticle {
        private final boolean alive;
        /**
         * One entry for each submit, holding the collector, camera and partial tick it was given.
         */
        private final List<List<Object>> submitted = new ArrayList<>();

        Particle(boolean alive) {
            this.alive = alive;
        }

        @Override
        public boolean isAlive() {
            return alive;
        }

        @Override
        public void submit(SubmitNodeCollector submitNodeCollector, Camera camera, float partialTick) {
            submitted.add(List.of(submitNodeCollector, camera, partialTick));
        }
    }
}
