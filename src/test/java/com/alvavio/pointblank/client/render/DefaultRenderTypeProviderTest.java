/*
 * Checks that the default render type provider hands back one cached render type per key. It also
 * checks that each type carries the stencil state and mirroring its key asks for, that effect
 * types pick their pipeline by blend mode, depth test and glow, and that the picture-in-picture
 * passes sample the aux render target and the vignette texture. Types are looked up again in the
 * stencil and mirror registries, so those registries must already hold an entry when a type comes
 * back from the provider. All tests share the two texture identifiers and the provider taken from
 * the static accessor.
 */
package com.alvavio.pointblank.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alvavio.pointblank.client.ClientSystem;
import com.alvavio.pointblank.client.effect.Effect.BlendMode;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.platform.NativeImage;

import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;
import org.junit.jupiter.api.Test;

class DefaultRenderTypeProviderTest {
    /**
     * Codes passed as a key's stencil function and operation; the expected stencil states below
     * are built from the same values, so a key and its state can be compared number for number.
     */
    private static final int ALWAYS = 519, EQUAL = 514, KEEP = 7680, REPLACE = 7681, INCR = 7682;
    private static final Identifier GUN = Identifier.fromNamespaceAndPath("pointblank", "textures/item/m4.png");
    private static final Identifier SCOPE = Identifier.fromNamespaceAndPath("pointblank", "textures/item/scope.png");

    /**
     * Taken from the static accessor rather than constructed, so the cache under test is the
     * shared one.
     */
    private final RenderTypeProvider provider = RenderTypeProvider.getInstance();

    /**
     * Arguments follow the key record's order: texture, stencil flag, stencil function, stencil
     * operation, reference value.
     */
    private static RenderTypeKey key(Identifier texture, boolean stencil, int func, int op, int ref) {
        return new RenderTypeKey(texture, stencil, func, op, ref);
    }

    /** Equal keys give one instance; the other key gives another. */
    private static <K> void assertMemoised(Function<K, RenderType> factory, K key, K equalKey, K otherKey) {
        // assertSame compares identity, so a factory that builds an equal but new type on each
        // call fails here; the third lookup shows it does not return one type for every key.
        RenderType type = factory.apply(key);
        assertSame(type, factory.apply(equalKey));
        assertNotSame(type, factory.apply(otherKey));
    }

    @Test
    void eachProviderMethodGivesOneInstancePerKey() {
        // These two keys differ only in the stencil flag; each call below also builds a fresh but
        // equal key, so lookup must go by key equality, not by identity.
        RenderTypeKey plain = key(GUN, false, 0, 0, 0);
        RenderTypeKey stencil = key(GUN, true, 0, 0, 0);
        assertMemoised(provider::getDefaultItemRenderType, plain, key(GUN, false, 0, 0, 0), stencil);
        assertMemoised(provider::getDefaultItemRenderType, stencil, key(GUN, true, 0, 0, 0), key(SCOPE, true, 0, 0, 0));
        assertMemoised(provider::getMirroredItemRenderType, plain, key(GUN, false, 0, 0, 0), stencil);
        assertMemoised(provider::getMirroredItemRenderType, stencil, key(GUN, true, 0, 0, 0), key(SCOPE, true, 0, 0, 0));
        // Mask keys differ by function and operation here: ALWAYS with REPLACE and EQUAL with
        // INCR, both at reference 1, must give two types.
        assertMemoised(provider::getPipMaskRenderType, key(GUN, true, ALWAYS, REPLACE, 1),
                key(GUN, true, ALWAYS, REPLACE, 1), key(GUN, true, EQUAL, INCR, 1));
        assertMemoised(provider::getPipMaskRenderType, key(GUN, true, EQUAL, INCR, 1),
                key(GUN, true, EQUAL, INCR, 1), key(SCOPE, true, EQUAL, INCR, 1));
        // Only the reference value differs, 2 against 1, so it must be part of the overlay's cache
        // key.
        assertMemoised(provider::getPipOverlayRenderType, key(SCOPE, true, EQUAL, KEEP, 2),
                key(SCOPE, true, EQUAL, KEEP, 2), key(SCOPE, true, EQUAL, KEEP, 1));
        // The shutter overlay is told apart by texture alone.
        assertMemoised(provider::getPipShutterOverlayRenderType, key(SCOPE, false, 0, 0, 0),
                key(SCOPE, false, 0, 0, 0), key(GUN, false, 0, 0, 0));
        // The PIP main and vignette passes sample their own texture, so only the stencil settings count.
        assertMemoised(provider::getPipRenderType, key(SCOPE, true, EQUAL, KEEP, 2),
                key(GUN, true, EQUAL, KEEP, 2), key(SCOPE, true, EQUAL, REPLACE, 2));
        // The other key here turns only the stencil flag off, so the flag counts for the vignette
        // as well.
        assertMemoised(provider::getPipVignetteRenderType, key(SCOPE, true, EQUAL, KEEP, 2),
                key(GUN, true, EQUAL, KEEP, 2), key(SCOPE, false, EQUAL, KEEP, 2));
        // The reticle method's boolean is fixed to true so that it fits the same one-argument
        // shape as the texture-only methods.
        for (Function<Identifier, RenderType> byTexture : java.util.List.<Function<Identifier, RenderType>>of(
                provider::getGlowRenderType, provider::getMuzzleFlashRenderType,
                t -> provider.getReticleRenderType(t, true), provider::getGlowBlockEntityRenderType)) {
            // The second argument is an equal identifier rebuilt from GUN's text, so lookup must
            // match by equality.
            assertMemoised(byTexture, GUN, Identifier.parse(GUN.toString()), SCOPE);
        }
    }

    @Test
    void typesCarryTheStencilStateOfTheirKeyAndMirroredOnesAreMarked() {
        // The expected record puts the key's function in the second slot, its reference in the
        // third and its operation in the seventh; the overlay has false first and 0x00 last, the
        // main PIP pass true and 0xFF, the vignette false and 0xFF.
        assertEquals(new StencilState(false, EQUAL, 2, 0xFF, KEEP, KEEP, KEEP, 0x00),
                StencilStateRegistry.get(provider.getPipOverlayRenderType(key(SCOPE, true, EQUAL, KEEP, 2))));
        assertEquals(new StencilState(true, ALWAYS, 1, 0xFF, KEEP, KEEP, REPLACE, 0xFF),
                StencilStateRegistry.get(provider.getPipRenderType(key(SCOPE, true, ALWAYS, REPLACE, 1))));
        assertEquals(new StencilState(false, EQUAL, 3, 0xFF, KEEP, KEEP, INCR, 0xFF),
                StencilStateRegistry.get(provider.getPipVignetteRenderType(key(SCOPE, true, EQUAL, INCR, 3))));
        // With the stencil flag off no state is registered, so the registry answers null even
        // though the key still holds EQUAL and reference 2.
        assertNull(StencilStateRegistry.get(provider.getPipOverlayRenderType(key(SCOPE, false, EQUAL, KEEP, 2))));

        // The two mask passes map to shared constants, so identity is checked rather than
        // equality.
        assertSame(StencilState.MASK_PASS_1,
                StencilStateRegistry.get(provider.getPipMaskRenderType(key(SCOPE, true, ALWAYS, REPLACE, 1))));
        assertSame(StencilState.MASK_PASS_2,
                StencilStateRegistry.get(provider.getPipMaskRenderType(key(SCOPE, true, EQUAL, INCR, 1))));
        // A reticle asked for with false gets the shared GLOW state.
        assertSame(StencilState.GLOW, StencilStateRegistry.get(provider.getReticleRenderType(SCOPE, false)));

        // Mirroring is tracked apart from stencil state: a mirrored type without the stencil flag
        // has no stencil entry, and a stencil type from the default method is not marked mirrored.
        RenderType plain = provider.getDefaultItemRenderType(key(GUN, false, 0, 0, 0));
        RenderType mirrored = provider.getMirroredItemRenderType(key(GUN, false, 0, 0, 0));
        RenderType mirroredStencil = provider.getMirroredItemRenderType(key(GUN, true, 0, 0, 0));
        assertFalse(MirroredFrontFaceRegistry.isMirrored(plain));
        assertNull(StencilStateRegistry.get(plain));
        assertTrue(MirroredFrontFaceRegistry.isMirrored(mirrored));
        assertNull(StencilStateRegistry.get(mirrored));
        assertTrue(MirroredFrontFaceRegistry.isMirrored(mirroredStencil));
        assertSame(StencilState.MAIN_ITEM, StencilStateRegistry.get(mirroredStencil));
        assertFalse(MirroredFrontFaceRegistry.isMirrored(provider.getDefaultItemRenderType(key(GUN, true, 0, 0, 0))));
    }

    @Test
    void effectTypesArePickedByBlendModeDepthTestAndGlow() {
        // Each row holds blend mode, depth test, glow and the expected pipeline; the eight rows
        // cover every combination of the two modes and two flags.
        Object[][] cases = {
                {BlendMode.NORMAL, true, false, PointBlankRenderPipelines.EFFECT_TRANSLUCENT},
                {BlendMode.NORMAL, false, false, PointBlankRenderPipelines.EFFECT_TRANSLUCENT_NO_DEPTH},
                {BlendMode.ADDITIVE, true, false, PointBlankRenderPipelines.EFFECT_ADDITIVE},
                {BlendMode.ADDITIVE, false, false, PointBlankRenderPipelines.EFFECT_ADDITIVE_NO_DEPTH},
                {BlendMode.NORMAL, true, true, PointBlankRenderPipelines.SPRITE_TRANSLUCENT},
                {BlendMode.NORMAL, false, true, PointBlankRenderPipelines.SPRITE_TRANSLUCENT_NO_DEPTH},
                {BlendMode.ADDITIVE, true, true, PointBlankRenderPipelines.SPRITE_ADDITIVE},
                {BlendMode.ADDITIVE, false, true, PointBlankRenderPipelines.SPRITE_ADDITIVE_NO_DEPTH},
        };
        for (Object[] c : cases) {
            BlendMode blend = (BlendMode) c[0];
            boolean depthTest = (Boolean) c[1];
            RenderPipeline pipeline = PointBlankRenderPipelines
                    .getEffectRenderType(GUN, blend, depthTest, (Boolean) c[2]).pipeline();
            // The message names the row, since a failure inside the loop would otherwise not show
            // which case broke.
            assertSame(c[3], pipeline, blend + " depth " + depthTest + " glow " + c[2]);
            // Additive rows must use the LIGHTNING blend function and normal rows TRANSLUCENT;
            // depth-tested rows must use LEQUAL and the others no depth test.
            assertSame(blend == BlendMode.ADDITIVE ? BlendFunction.LIGHTNING : BlendFunction.TRANSLUCENT,
                    pipeline.getBlendFunction().orElseThrow());
            assertSame(depthTest ? DepthTestFunction.LEQUAL_DEPTH_TEST : DepthTestFunction.NO_DEPTH_TEST,
                    pipeline.getDepthTestFunction());
            // No effect pipeline writes depth, whether or not it tests it.
            assertFalse(pipeline.isWriteDepth());
        }
    }

    @Test
    void pipPassesSampleTheAuxTargetAndTheVignette() {
        // Sampler0 of the main PIP pass names a texture whose view must be the aux level
        // renderer's colour target, so the pass samples what that renderer drew.
        RenderType pip = provider.getPipRenderType(key(SCOPE, true, EQUAL, KEEP, 2));
        Identifier pipTexture = pip.textures().get("Sampler0");
        assertSame(ClientSystem.getInstance().getAuxLevelRenderer().getRenderTarget().getColorTextureView(),
                Minecraft.getInstance().getTextureManager().getTexture(pipTexture).getTextureView());

        RenderType vignette = provider.getPipVignetteRenderType(key(SCOPE, true, EQUAL, KEEP, 2));
        assertEquals(VignetteTexture.TEXTURE_ID, vignette.textures().get("Sampler0"));
        // The vignette is read back through the texture manager as a DynamicTexture so its pixels
        // can be checked.
        NativeImage image = ((DynamicTexture) Minecraft.getInstance().getTextureManager()
                .getTexture(VignetteTexture.TEXTURE_ID)).getPixels();
        // Black throughout; alpha 0 in the centre, 115 at an edge's middle, 230 in the corners.
        assertEquals(0x00000000, image.getPixel(127, 128));
        // 115 << 24 puts alpha 115 in the top byte with every colour bit zero; one edge middle is
        // checked at x 0 and another at y 255.
        assertEquals(115 << 24, image.getPixel(0, 127));
        assertEquals(115 << 24, image.getPixel(128, 255));
        assertEquals(230 << 24, image.getPixel(0, 0));
        assertEquals(230 << 24, image.getPixel(255, 255));
    }
}
