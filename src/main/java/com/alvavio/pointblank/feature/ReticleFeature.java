package com.alvavio.pointblank.feature;

import net.minecraft.util.Mth;

/**
 * A reticle seen through the gun's sights.
 */
public final class ReticleFeature implements Feature {
    /**
     * Cosine of the widest angle, 5 degrees, between the line of sight and the sight's axis at
     * which the reticle still shows.
     */
    public static final float DEFAULT_MAX_ANGULAR_OFFSET_COS = Mth.cos(Math.toRadians(5));
}
