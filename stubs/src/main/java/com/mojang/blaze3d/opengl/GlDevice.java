// Stand-in for Blaze3D's OpenGL device, which compiles pipelines.
package com.mojang.blaze3d.opengl;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public class GlDevice {
    /** No GPU here: the pipeline gets no program. */
    public GlRenderPipeline getOrCompilePipeline(RenderPipeline pipeline) {
        return new GlRenderPipeline(pipeline, null);
    }
}
