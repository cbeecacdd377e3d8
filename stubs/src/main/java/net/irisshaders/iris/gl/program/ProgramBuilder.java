// Stand-in for Iris's program builder: no GPU here, so nothing is compiled.
package net.irisshaders.iris.gl.program;

import com.google.common.collect.ImmutableSet;

public class ProgramBuilder {
    public static ProgramBuilder begin(String name, String vertexSource, String geometrySource, String fragmentSource,
            ImmutableSet<Integer> reservedTextureUnits) {
        return new ProgramBuilder();
    }
}
