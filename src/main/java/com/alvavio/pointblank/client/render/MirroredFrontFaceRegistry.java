/*
 * Keeps a static set of RenderType instances that register fills and isMirrored queries; null is
 * ignored on both sides.
 */
package com.alvavio.pointblank.client.render;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import net.minecraft.client.renderer.rendertype.RenderType;

/**
 * Tracks render types that should be drawn with a mirrored front face.
 */
public final class MirroredFrontFaceRegistry {

    /**
     * Compared by identity, so a separately built type that is equal by equals does not match;
     * entries are never removed.
     */
    private static final Set<RenderType> MIRRORED_RENDER_TYPES = Collections.newSetFromMap(new IdentityHashMap<>());

    private MirroredFrontFaceRegistry() {
    }

    public static void register(RenderType renderType) {
        if (renderType == null) {
            return;
        }
        MIRRORED_RENDER_TYPES.add(renderType);
    }

    public static boolean isMirrored(RenderType renderType) {
        return renderType != null && MIRRORED_RENDER_TYPES.contains(renderType);
    }
}
