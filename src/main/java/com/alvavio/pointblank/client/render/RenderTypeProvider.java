package com.alvavio.pointblank.client.render;

import com.alvavio.pointblank.compat.iris.IrisCompat;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

/**
 * Hands out the render types the gun layers draw with. Providers return the same instance for
 * equal arguments, because the stencil and mirror registries match render types by identity.
 */
public interface RenderTypeProvider {

    /**
     * Returned by a layer that picks its own render type per sub-pass and so offers none.
     */
    RenderType NO_RENDER_TYPE = null;

    /**
     * The Iris provider while a shader pack is on, else the default one. Asked on every call, so
     * turning a shader pack on or off takes effect at once.
     */
    static RenderTypeProvider getInstance() {
        IrisCompat iris = IrisCompat.getInstance();
        if (iris.isShaderPackEnabled()) {
            RenderTypeProvider irisProvider = iris.getRenderTypeProvider();
            // A shader pack can be on without an Iris provider. The default provider is then used.
            if (irisProvider != null) {
                return irisProvider;
            }
        }
        return DefaultRenderTypeProvider.getInstance();
    }

    /**
     * The key's stencil fields pick the variant. Equal keys must yield the same instance, since
     * the registries compare by identity.
     */
    RenderType getDefaultItemRenderType(RenderTypeKey key);

    RenderType getMirroredItemRenderType(RenderTypeKey key);

    RenderType getPipRenderType(RenderTypeKey key);

    RenderType getPipOverlayRenderType(RenderTypeKey key);

    RenderType getPipMaskRenderType(RenderTypeKey key);

    RenderType getPipVignetteRenderType(RenderTypeKey key);

    RenderType getPipShutterOverlayRenderType(RenderTypeKey key);

    /**
     * Glow, flash, reticle and block-entity types take only a texture, with no stencil key.
     */
    RenderType getGlowRenderType(Identifier texture);

    RenderType getMuzzleFlashRenderType(Identifier texture);

    /**
     * A provider may draw a flash seen in first person differently; by default it is the same.
     */
    default RenderType getMuzzleFlashRenderType(Identifier texture, boolean isFirstPerson) {
        return getMuzzleFlashRenderType(texture);
    }

    /**
     * The parallax flag selects a separate render type for the same texture.
     */
    RenderType getReticleRenderType(Identifier texture, boolean isParallaxEnabled);

    RenderType getGlowBlockEntityRenderType(Identifier texture);

    /**
     * Brightness of glowing parts, from 0 to 1; full brightness unless a provider dims them.
     */
    default float getGlowBrightness() {
        return 1f;
    }

    /**
     * The buffer source layers draw into; passed through unchanged unless a provider wraps it.
     */
    default MultiBufferSource wrapBufferSource(MultiBufferSource source) {
        // The default adds no wrapping, so layers draw straight into the given source.
        return source;
    }
}
