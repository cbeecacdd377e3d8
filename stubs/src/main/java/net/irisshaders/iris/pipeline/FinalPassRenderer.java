// Stand-in for Iris's final pass, whose program is built from the pack's final shaders.
package net.irisshaders.iris.pipeline;

import com.google.common.collect.ImmutableSet;

import net.irisshaders.iris.gl.program.ProgramBuilder;

public class FinalPassRenderer {
    private ProgramBuilder createProgram(String vertexSource, String fragmentSource) {
        return ProgramBuilder.begin("final", vertexSource, null, fragmentSource, ImmutableSet.of());
    }
}
