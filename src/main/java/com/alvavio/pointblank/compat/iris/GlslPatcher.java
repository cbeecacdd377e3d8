package com.alvavio.pointblank.compat.iris;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text checks on GLSL source.
 */
public final class GlslPatcher {

    /**
     * Matches only a vec3 at location 0, with any spacing around the parentheses and the '='.
     * Group 1 is the name.
     */
    private static final Pattern VEC3_LAYOUT_OUTPUT = Pattern.compile(
            "layout\\s*\\(\\s*location\\s*=\\s*0\\s*\\)\\s*out\\s+vec3\\s+([A-Za-z_]\\w*)");

    private GlslPatcher() {
    }

    /**
     * True when the name stands in the source as a whole identifier, not only inside a longer one.
     */
    public static boolean containsIdentifier(String source, String identifier) {
        // The name is quoted so regex characters in it match literally. The start and end of the
        // source also count as boundaries.
        return Pattern.compile("(?<!\\w)" + Pattern.quote(identifier) + "(?!\\w)").matcher(source).find();
    }

    /**
     * Names of the {@code vec3} outputs declared at location 0, in source order.
     */
    public static List<String> extractVec3LayoutVariables(String source) {
        List<String> names = new ArrayList<>();
        Matcher matcher = VEC3_LAYOUT_OUTPUT.matcher(source);
        while (matcher.find()) {
            names.add(matcher.group(1));
        }
        return names;
    }
}
