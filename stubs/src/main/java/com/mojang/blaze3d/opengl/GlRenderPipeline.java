// Stand-in for Blaze3D's compiled pipeline: a render pipeline with the program it draws with.
package com.mojang.blaze3d.opengl;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public record GlRenderPipeline(RenderPipeline info, GlProgram program) {
}
