package com.alvavio.pointblank.compat.iris;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Patches a shader pack's final pass so that it blends the mod's aux buffer into its output.
 */
public final class IrisShaderUtil {

    /**
     * Matches "void main()" or "void main(void)" with any spacing, up to and including the opening
     * brace. Only the first match is patched.
     */
    private static final Pattern MAIN = Pattern.compile("void\\s+main\\s*\\(\\s*(void\\s*)?\\)\\s*\\{");

    private IrisShaderUtil() {
    }

    /**
     * Declares the varying and writes the screen position, 0 to 1, into it at the end of main.
     * Returned unchanged when it has no main.
     */
    public static String patchFinalPassVertexShader(String source, String varying) {
        // Clip space to 0..1. For example, x/w of -1 gives 0, 0 gives 0.5 and 1 gives 1.
        return patchMain(source, "out vec2 " + varying + ";\n",
                varying + " = gl_Position.xy / gl_Position.w * 0.5 + 0.5;\n");
    }

    /**
     * Samples the aux target ({@code colortex<auxIndex>}) at the varying and blends it by its
     * alpha over the colour the pass writes, {@code iris_FragData0} or else the first vec3 output
     * at location 0. Returned unchanged when it writes neither or has no main.
     */
    public static String patchFinalPassFragmentShader(String source, String varying, int auxIndex) {
        String output;
        if (GlslPatcher.containsIdentifier(source, "iris_FragData0")) {
            output = "iris_FragData0.rgb";
        } else {
            List<String> vec3Outputs = GlslPatcher.extractVec3LayoutVariables(source);
            if (vec3Outputs.isEmpty()) {
                return source;
            }
            output = vec3Outputs.get(0);
        }
        String sampler = "colortex" + auxIndex;
        // A pack that reads the target itself has declared its sampler already.
        String declarations = (GlslPatcher.containsIdentifier(source, sampler) ? "" : "uniform sampler2D " + sampler + ";\n")
                + "in vec2 " + varying + ";\n";
        // Alpha 0 keeps the pack's colour and 1 replaces it. Alpha 0.25 gives 75% pack colour and
        // 25% aux colour.
        return patchMain(source, declarations,
                "vec4 pointblankAux = texture(" + sampler + ", " + varying + ");\n"
                        + output + " = mix(" + output + ", pointblankAux.rgb, pointblankAux.a);\n");
    }

    /**
     * Puts the declarations before main and the statements at the end of its body.
     */
    private static String patchMain(String source, String declarations, String statements) {
        Matcher main = MAIN.matcher(source);
        if (!main.find()) {
            return source;
        }
        // Depth starts at 1 because the match ends just past main's opening brace. Every brace
        // counts, including those in comments or strings.
        int depth = 1;
        int end = main.end();
        while (end < source.length() && depth > 0) {
            char c = source.charAt(end++);
            depth += c == '{' ? 1 : c == '}' ? -1 : 0;
        }
        // The braces never balanced, so there is no closing brace to insert before.
        if (depth > 0) {
            return source;
        }
        // The loop stepped past the closing brace, so it sits at end - 1 and the statements go
        // just before it.
        int closingBrace = end - 1;
        // The declarations go right before "void main", so they are in scope inside main.
        return source.substring(0, main.start()) + declarations + source.substring(main.start(), closingBrace)
                + statements + source.substring(closingBrace);
    }
}
