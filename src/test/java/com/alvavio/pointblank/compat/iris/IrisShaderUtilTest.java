/*
 * Checks the text patches applied to a shader pack's final pass. The vertex shader gains an output
 * varying that holds normalised screen coordinates. The fragment shader gains a sampler for the
 * aux colour target and blends it into its vec3 output or Iris's vec4 output by the sample's
 * alpha. A fragment shader with no recognised output comes back unchanged, and the GLSL helpers
 * match identifiers and layout outputs only as whole tokens.
 */
package com.alvavio.pointblank.compat.iris;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class IrisShaderUtilTest {
    private static final String VARYING = "auxPointblankTexCoord";

    /**
     * This shader has exactly one "}\n", so the expected text below can place the added write by
     * replacing it.
     */
    private static final String VERTEX = """
            #version 330 core
            out vec2 texcoord;
            void main() {
                gl_Position = vec4(vec2(gl_VertexID & 1, gl_VertexID >> 1) * 4.0 - 1.0, 0.0, 1.0);
                texcoord = gl_Position.xy * 0.5 + 0.5;
            }
            """;

    private static final String FRAGMENT = """
            #version 330 core
            uniform sampler2D colortex0;
            in vec2 texcoord;
            layout(location = 0) out vec3 finalColor;
            void main() {
                finalColor = texture(colortex0, texcoord).rgb;
                if (finalColor.r > 1.0) {
                    finalColor = vec3(1.0);
                }
            }
            """;

    @Test
    void theVertexShaderDeclaresAndWritesTheVaryingAtTheEndOfMain() {
        // The declaration goes before main and the write before main's closing brace; the write
        // divides by w, so a clip position (2, 2, 0, 1) gives 1.5, 1.5.
        assertEquals(VERTEX.replace("void main", "out vec2 " + VARYING + ";\nvoid main")
                        .replace("}\n", VARYING + " = gl_Position.xy / gl_Position.w * 0.5 + 0.5;\n}\n"),
                IrisShaderUtil.patchFinalPassVertexShader(VERTEX, VARYING));
    }

    @Test
    void theFragmentShaderSamplesTheAuxTargetAndBlendsItIntoItsOutput() {
        String patched = IrisShaderUtil.patchFinalPassFragmentShader(FRAGMENT, VARYING, 15);
        // The sampler for index 15 and the input varying are declared just before main.
        assertTrue(patched.contains("uniform sampler2D colortex15;\nin vec2 " + VARYING + ";\nvoid main()"), patched);
        assertTrue(patched.endsWith("""
                    }
                vec4 pointblankAux = texture(colortex15, auxPointblankTexCoord);
                finalColor = mix(finalColor, pointblankAux.rgb, pointblankAux.a);
                }
                """), patched);

        // Iris's own output; a pack that already reads the aux target keeps its one declaration.
        String irisOutput = """
                uniform sampler2D colortex15;
                layout(location = 0) out vec4 iris_FragData0;
                void main() { iris_FragData0 = texture(colortex15, vec2(0.5)); }
                """;
        String patchedIris = IrisShaderUtil.patchFinalPassFragmentShader(irisOutput, VARYING, 15);
        // Splitting on the declaration and counting pieces minus one counts its occurrences; one
        // means the patch added no second copy.
        assertEquals(1, patchedIris.split("uniform sampler2D colortex15;", -1).length - 1);
        // Iris's vec4 output is blended on its rgb part only.
        assertTrue(patchedIris.contains("iris_FragData0.rgb = mix(iris_FragData0.rgb, pointblankAux.rgb, pointblankAux.a);\n}"));

        String noRecognisableOutput = FRAGMENT.replace("out vec3 finalColor", "out vec4 finalColor");
        // assertSame shows the input string itself comes back; a vec4 output named finalColor is
        // not a target the patch recognises.
        assertSame(noRecognisableOutput, IrisShaderUtil.patchFinalPassFragmentShader(noRecognisableOutput, VARYING, 15));
    }

    @Test
    void identifiersAndOutputsAreFoundAsWholeTokens() {
        // Neither a longer name nor a prefixed one counts as the identifier.
        assertFalse(GlslPatcher.containsIdentifier("out vec4 iris_FragData01; vec4 my_iris_FragData0;", "iris_FragData0"));
        assertTrue(GlslPatcher.containsIdentifier("iris_FragData0.rgb = c;", "iris_FragData0"));
        assertEquals(List.of("finalColor"), GlslPatcher.extractVec3LayoutVariables(FRAGMENT));
        // A vec3 output at location 1 yields nothing.
        assertEquals(List.of(), GlslPatcher.extractVec3LayoutVariables("layout(location = 1) out vec3 bloom;"));
    }
}
