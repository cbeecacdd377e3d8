/*
 * Marks render types as having a mirrored front face. Registration ignores null, and lookups match
 * by reference identity, so a distinct but equal render type is not treated as mirrored.
 */
package com.alvavio.pointblank.client.render;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import net.minecraft.class_1921;

public final class MirroredFrontFaceRegistry {
    /**
     * Backed by an IdentityHashMap, so membership uses == rather than equals().
     */
    private static final Set<class_1921> MIRRORED_RENDER_TYPES = Collections.newSetFromMap(new IdentityHashMap<>());

    private MirroredFrontFaceRegistry() {}

    public static void register(class_1921 renderType) {
        if (renderType == null) {
            return;
        }
        MIRRORED_RENDER_TYPES.add(renderType);
    }

    public static boolean isMirrored(class_1921 renderType) {
        return renderType != null && MIRRORED_RENDER_TYPES.contains(renderType);
    }
}
