/*
 * Supplies the render types PointBlank draws with while Iris is present, forwarding most requests
 * unchanged to the shared default provider. Reticles always get the first-person compat pipeline.
 * First-person muzzle flashes get the compat pipeline only when Iris has a pack loaded and the
 * config accepts it, judged from the current pack name, the configured pack name, the pack's
 * profile info and the current name without its extension. Each decision is recorded with a
 * signature of those inputs so that a repeat of the same inputs and outcome returns early.
 */
package com.alvavio.pointblank.compat.iris;

import com.alvavio.pointblank.Config;
import com.alvavio.pointblank.client.render.DefaultRenderTypeProvider;
import com.alvavio.pointblank.client.render.PointBlankRenderPipelines;
import com.alvavio.pointblank.client.render.RenderTypeKey;
import com.alvavio.pointblank.client.render.RenderTypeProvider;

import net.irisshaders.iris.Iris;
import net.irisshaders.iris.shaderpack.ShaderPack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Iris-compatible render type provider.
 *
 * <p>Delegates to {@link DefaultRenderTypeProvider} for most render types.
 * Reticles always use the first-person compat pipeline; first-person muzzle
 * flashes use it only when a configured fallback shader pack is active.
 */
public class IrisRenderTypeProvider implements RenderTypeProvider {

    private static final Logger LOGGER = LogManager.getLogger(IrisRenderTypeProvider.class);
    /**
     * Last recorded pack-name/profile signature; volatile so a write on one thread is seen on
     * others, though the compare and the two writes are not atomic together.
     */
    private static volatile String lastFallbackLogSignature = "";
    private static volatile boolean lastFallbackLogDecision;

    /**
     * All forwarded calls share this one default provider instance.
     */
    private final DefaultRenderTypeProvider delegate = DefaultRenderTypeProvider.getInstance();

    @Override
    public MultiBufferSource wrapBufferSource(MultiBufferSource source) {
        // Buffer sources pass through without wrapping.
        return source;
    }

    @Override
    public RenderType getDefaultItemRenderType(RenderTypeKey key) {
        return delegate.getDefaultItemRenderType(key);
    }

    @Override
    public RenderType getMirroredItemRenderType(RenderTypeKey key) {
        return delegate.getMirroredItemRenderType(key);
    }

    @Override
    public RenderType getPipShutterOverlayRenderType(RenderTypeKey renderTypeKey) {
        return delegate.getPipShutterOverlayRenderType(renderTypeKey);
    }

    @Override
    public RenderType getPipRenderType(RenderTypeKey key) {
        return delegate.getPipRenderType(key);
    }

    @Override
    public RenderType getPipOverlayRenderType(RenderTypeKey key) {
        return delegate.getPipOverlayRenderType(key);
    }

    @Override
    public RenderType getPipMaskRenderType(RenderTypeKey key) {
        return delegate.getPipMaskRenderType(key);
    }

    @Override
    public RenderType getPipVignetteRenderType(RenderTypeKey key) {
        return delegate.getPipVignetteRenderType(key);
    }

    @Override
    public RenderType getGlowRenderType(Identifier textureLocation) {
        return delegate.getGlowRenderType(textureLocation);
    }

    @Override
    public RenderType getMuzzleFlashRenderType(Identifier textureLocation) {
        // The one-argument form counts the flash as not first-person, so it always resolves
        // through the delegate.
        return getMuzzleFlashRenderType(textureLocation, false);
    }

    @Override
    public RenderType getMuzzleFlashRenderType(Identifier textureLocation, boolean isFirstPerson) {
        // Short-circuit: third-person flashes never query Iris or touch the recorded decision.
        return (isFirstPerson && isFirstPersonEffectFallbackShaderPackActive())
            ? PointBlankRenderPipelines.firstPersonMuzzleFlashCompat(textureLocation)
            : delegate.getMuzzleFlashRenderType(textureLocation);
    }

    @Override
    public RenderType getReticleRenderType(Identifier textureLocation, boolean isParallaxEnabled) {
        // The parallax flag is ignored; every reticle uses the compat pipeline.
        return PointBlankRenderPipelines.firstPersonReticleCompat(textureLocation);
    }

    @Override
    public RenderType getGlowBlockEntityRenderType(Identifier textureLocation) {
        return delegate.getGlowBlockEntityRenderType(textureLocation);
    }

    private static boolean isFirstPersonEffectFallbackShaderPackActive() {
        // With no shader pack loaded, the names and profile are never read and the compat path is
        // off.
        if (Iris.getCurrentPack().isEmpty()) {
            return false;
        }
        String currentPackName = Iris.getCurrentPackName();
        // Null when the Iris config names no pack.
        String configuredPackName = Iris.getIrisConfig().getShaderPackName().orElse(null);
        String profileInfo = Iris.getCurrentPack().map(ShaderPack::getProfileInfo).orElse(null);
        // Gives the config a second form of the name to match, e.g. "Pack.zip" becomes "Pack".
        String currentPackNameWithoutExtension = stripExtension(currentPackName);
        boolean matched = Config.isFirstPersonEffectFallbackShaderPack(
            currentPackName,
            configuredPackName,
            profileInfo,
            currentPackNameWithoutExtension
        );
        // Runs on every check, whether or not the pack matched.
        logFallbackDecision(currentPackName, configuredPackName, profileInfo, matched);
        return matched;
    }

    private static void logFallbackDecision(
        String currentPackName,
        String configuredPackName,
        String profileInfo,
        boolean matched
    ) {
        // Example: current "A.zip", configured null, profile null gives "A.zip|<null>|<null>".
        String signature = safe(currentPackName) + "|" + safe(configuredPackName) + "|" + safe(profileInfo);
        // Identical inputs with an identical outcome leave the recorded state untouched.
        if (signature.equals(lastFallbackLogSignature) && matched == lastFallbackLogDecision) {
            return;
        }
        lastFallbackLogSignature = signature;
        lastFallbackLogDecision = matched;
        // A matching pack ends here; a non-matching one also just returns.
        if (matched) {
            return;
        }
    }

    private static String stripExtension(String value) {
        // Null and blank names come back as given.
        if (value == null || value.isBlank()) {
            return value;
        }
        int extensionIndex = value.lastIndexOf('.');
        // An index of 0 keeps dot-leading names whole (".pack" stays ".pack"); only the last dot
        // counts, so "a.b.zip" becomes "a.b".
        return extensionIndex <= 0 ? value : value.substring(0, extensionIndex);
    }

    private static String safe(String value) {
        return value == null ? "<null>" : value;
    }
}
