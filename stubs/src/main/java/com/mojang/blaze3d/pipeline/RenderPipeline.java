// Stand-in for Blaze3D's render pipeline: the shaders, samplers and fixed-function state a draw uses.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;

public class RenderPipeline {
    private final Identifier location;
    private final String vertexShader;
    private final String fragmentShader;
    private final Map<String, String> shaderDefines;
    private final List<String> samplers;
    private final boolean cull;
    private final boolean writeColor;
    private final boolean writeDepth;
    private final DepthTestFunction depthTestFunction;
    private final BlendFunction blendFunction;
    private final VertexFormat vertexFormat;
    private final VertexFormat.Mode vertexFormatMode;

    private RenderPipeline(Builder builder) {
        this.location = builder.location;
        this.vertexShader = builder.vertexShader;
        this.fragmentShader = builder.fragmentShader;
        this.shaderDefines = Map.copyOf(builder.shaderDefines);
        this.samplers = List.copyOf(builder.samplers);
        this.cull = builder.cull == null || builder.cull;
        this.writeColor = builder.writeColor == null || builder.writeColor;
        this.writeDepth = builder.writeDepth == null || builder.writeDepth;
        this.depthTestFunction = builder.depthTestFunction != null ? builder.depthTestFunction : DepthTestFunction.LEQUAL_DEPTH_TEST;
        this.blendFunction = builder.blendFunction;
        this.vertexFormat = builder.vertexFormat;
        this.vertexFormatMode = builder.vertexFormatMode;
    }

    /** A builder that starts from the values of the given snippets, later ones winning. */
    public static Builder builder(Snippet... snippets) {
        Builder builder = new Builder();
        for (Snippet snippet : snippets) {
            builder.withValuesOf(snippet.values());
        }
        return builder;
    }

    /** Stand-in only: where the pipeline is registered. */
    public Identifier getLocation() {
        return location;
    }

    /** Stand-in only: empty for a pipeline that does not blend. */
    public Optional<BlendFunction> getBlendFunction() {
        return Optional.ofNullable(blendFunction);
    }

    /** Stand-in only. */
    public DepthTestFunction getDepthTestFunction() {
        return depthTestFunction;
    }

    /** Stand-in only. */
    public boolean isWriteDepth() {
        return writeDepth;
    }

    public VertexFormat getVertexFormat() {
        return vertexFormat;
    }

    public VertexFormat.Mode getVertexFormatMode() {
        return vertexFormatMode;
    }

    @Override
    public String toString() {
        return String.valueOf(location);
    }

    /** A partial pipeline that others are built on. */
    public record Snippet(Builder values) {
    }

    public static class Builder {
        private Identifier location;
        private String vertexShader;
        private String fragmentShader;
        private final Map<String, String> shaderDefines = new LinkedHashMap<>();
        private final List<String> samplers = new ArrayList<>();
        private Boolean cull;
        private Boolean writeColor;
        private Boolean writeDepth;
        private DepthTestFunction depthTestFunction;
        private BlendFunction blendFunction;
        private VertexFormat vertexFormat;
        private VertexFormat.Mode vertexFormatMode;

        private void withValuesOf(Builder other) {
            if (other.location != null) location = other.location;
            if (other.vertexShader != null) vertexShader = other.vertexShader;
            if (other.fragmentShader != null) fragmentShader = other.fragmentShader;
            shaderDefines.putAll(other.shaderDefines);
            samplers.addAll(other.samplers);
            if (other.cull != null) cull = other.cull;
            if (other.writeColor != null) writeColor = other.writeColor;
            if (other.writeDepth != null) writeDepth = other.writeDepth;
            if (other.depthTestFunction != null) depthTestFunction = other.depthTestFunction;
            if (other.blendFunction != null) blendFunction = other.blendFunction;
            if (other.vertexFormat != null) {
                vertexFormat = other.vertexFormat;
                vertexFormatMode = other.vertexFormatMode;
            }
        }

        public Builder withLocation(Identifier location) {
            this.location = location;
            return this;
        }

        public Builder withVertexShader(String vertexShader) {
            this.vertexShader = vertexShader;
            return this;
        }

        public Builder withFragmentShader(String fragmentShader) {
            this.fragmentShader = fragmentShader;
            return this;
        }

        public Builder withShaderDefine(String flag) {
            shaderDefines.put(flag, "");
            return this;
        }

        public Builder withShaderDefine(String name, float value) {
            shaderDefines.put(name, String.valueOf(value));
            return this;
        }

        public Builder withSampler(String sampler) {
            samplers.add(sampler);
            return this;
        }

        public Builder withCull(boolean cull) {
            this.cull = cull;
            return this;
        }

        public Builder withColorWrite(boolean writeColor) {
            this.writeColor = writeColor;
            return this;
        }

        public Builder withDepthWrite(boolean writeDepth) {
            this.writeDepth = writeDepth;
            return this;
        }

        public Builder withDepthTestFunction(DepthTestFunction depthTestFunction) {
            this.depthTestFunction = depthTestFunction;
            return this;
        }

        public Builder withBlend(BlendFunction blendFunction) {
            this.blendFunction = blendFunction;
            return this;
        }

        public Builder withVertexFormat(VertexFormat vertexFormat, VertexFormat.Mode mode) {
            this.vertexFormat = vertexFormat;
            this.vertexFormatMode = mode;
            return this;
        }

        public Snippet buildSnippet() {
            Builder copy = new Builder();
            copy.withValuesOf(this);
            return new Snippet(copy);
        }

        /**
         * Builds with whatever is set, even with no location, shaders or vertex format, whereas
         * Blaze3D's build throws IllegalStateException when one of those is missing.
         */
        public RenderPipeline build() {
            return new RenderPipeline(this);
        }
    }
}
