// Stand-in for an Iris pipeline's programs by key.
package net.irisshaders.iris.pipeline.programs;

import com.mojang.blaze3d.opengl.GlProgram;

public class ShaderMap {
    /** No GPU here: no program is compiled. */
    public GlProgram getShader(ShaderKey key) {
        return null;
    }
}
