// Stand-in for Minecraft's render setup: a pipeline with its textures and the options of a render type.
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/**
 * Only holds the options: nothing here turns useLightmap or useOverlay into lightmap or overlay
 * texture bindings, as Minecraft does.
 */
public final class RenderSetup {
    final RenderPipeline pipeline;
    final Map<String, Identifier> textures;
    final boolean useLightmap;
    final boolean useOverlay;
    final boolean affectsCrumbling;
    final boolean sortOnUpload;
    final int bufferSize;

    private RenderSetup(RenderSetupBuilder builder) {
        this.pipeline = builder.pipeline;
        this.textures = Map.copyOf(builder.textures);
        this.useLightmap = builder.useLightmap;
        this.useOverlay = builder.useOverlay;
        this.affectsCrumbling = builder.affectsCrumbling;
        this.sortOnUpload = builder.sortOnUpload;
        this.bufferSize = builder.bufferSize;
    }

    public static RenderSetupBuilder builder(RenderPipeline pipeline) {
        return new RenderSetupBuilder(pipeline);
    }

    public static final class RenderSetupBuilder {
        private final RenderPipeline pipeline;
        private final Map<String, Identifier> textures = new LinkedHashMap<>();
        private boolean useLightmap;
        private boolean useOverlay;
        private boolean affectsCrumbling;
        private boolean sortOnUpload;
        private int bufferSize = 1536;

        private RenderSetupBuilder(RenderPipeline pipeline) {
            this.pipeline = pipeline;
        }

        public RenderSetupBuilder withTexture(String sampler, Identifier texture) {
            textures.put(sampler, texture);
            return this;
        }

        public RenderSetupBuilder useLightmap() {
            useLightmap = true;
            return this;
        }

        public RenderSetupBuilder useOverlay() {
            useOverlay = true;
            return this;
        }

        public RenderSetupBuilder affectsCrumbling() {
            affectsCrumbling = true;
            return this;
        }

        public RenderSetupBuilder sortOnUpload() {
            sortOnUpload = true;
            return this;
        }

        public RenderSetup createRenderSetup() {
            return new RenderSetup(this);
        }
    }
}
