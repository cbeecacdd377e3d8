/*
 * Builds a 256×256 texture that is clear in the centre and grows darker toward the edges, then
 * registers it with the client texture manager under TEXTURE_ID so other rendering can bind it by
 * that identifier.
 */
package com.alvavio.pointblank.client.render;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;

public final class VignetteTexture {

    public static final Identifier TEXTURE_ID =
            Identifier.fromNamespaceAndPath("pointblank", "internal/vignette");

    private static final int SIZE = 256;
    private static final float VIGNETTE_STRENGTH = 0.45F;

    /**
     * Set only after a successful register call, so later calls return at once and the image is
     * built and registered just once per run.
     */
    private static boolean registered;

    private VignetteTexture() {
    }

    /** Generate & register the texture the first time we ever need it. */
    public static void ensureRegistered() {
        if (registered) return;

        NativeImage image = new NativeImage(SIZE, SIZE, true);
        fillRadialGradient(image);

        DynamicTexture texture = new DynamicTexture(
                () -> "PointBlank Vignette",
                image
        );
        Minecraft.getInstance().getTextureManager()
                .register(TEXTURE_ID, texture);
        registered = true;
    }

    /** Pre-render the radial gradient into the image. */
    private static void fillRadialGradient(NativeImage img) {
        for (int y = 0; y < SIZE; y++) {
            // Maps pixel row 0 to -1 and row 255 to +1, so the squared distance runs from 0 at the
            // centre to 2 at the corners.
            float v = 2f * y / (SIZE - 1) - 1f;   // –1‥+1
            for (int x = 0; x < SIZE; x++) {
                float u = 2f * x / (SIZE - 1) - 1f;
                float dist2 = u * u + v * v;

                // brightness 1 in centre, falling off towards the edges
                float vignette = Math.max(0f, 1f - dist2 * VIGNETTE_STRENGTH);

                // alpha = how much black to add
                int alpha = Math.round((1f - vignette) * 255f);
                alpha = Math.min(255, Math.max(0, alpha));

                int color = ARGB.color(alpha, 0, 0, 0);
                img.setPixel(x, y, color);
            }
        }
    }
}
