package com.alvavio.pointblank.client.render;

import com.alvavio.pointblank.client.BiDirectionalInterpolator;
import com.alvavio.pointblank.client.GunClientState;
import com.alvavio.pointblank.client.render.layer.GlowingItemLayer;
import com.alvavio.pointblank.client.render.layer.GunHandsItemLayer;
import com.alvavio.pointblank.client.render.layer.MuzzlePoseCaptureLayer;
import com.alvavio.pointblank.client.render.layer.SeeThroughItemLayer;
import com.alvavio.pointblank.constant.PointBlankDataTickets;
import com.alvavio.pointblank.feature.Feature;
import com.alvavio.pointblank.feature.GlowFeature;
import com.alvavio.pointblank.feature.PipFeature;
import com.alvavio.pointblank.item.GunItem;
import com.alvavio.pointblank.util.ClientUtil;

import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.model.DefaultedItemGeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;
import software.bernie.geckolib.renderer.base.GeoRenderState;

/**
 * The gun's GeckoLib renderer: the gun's model (item/name, textures/item/name.png), with the
 * player's arms in first person, a glow layer per glow feature, the scope's see-through fallback
 * for a picture-in-picture feature, and the capture of the muzzle poses. While a gun's render
 * state is captured, the gun is the current hierarchical render context and its client state is
 * the one the layers read.
 */
public class GunItemRenderer extends GeoItemRenderer<GunItem> {
    /**
     * One renderer serves every stack of this gun item. The field is overwritten on each capture
     * and keeps the last value after capture ends.
     */
    private @Nullable GunClientState gunClientState;

    public GunItemRenderer(GunItem gunItem) {
        // The model id is the gun's item name under the pointblank namespace, and the texture on
        // the next lines follows the same name.
        super(new DefaultedItemGeoModel<>(Identifier.fromNamespaceAndPath("pointblank", gunItem.getItemName())));
        withRenderLayer(new GunHandsItemLayer<>(this));
        Identifier gunTexture = Identifier.fromNamespaceAndPath("pointblank", "textures/item/" + gunItem.getItemName() + ".png");
        // Only glow features use up an id. For example, features [Glow, Pip, Glow] give ids 0 and
        // 1, in feature order.
        int glowEffectId = 0;
        for (Feature feature : gunItem.getFeatures()) {
            if (feature instanceof GlowFeature glowFeature) {
                Identifier texture = glowFeature.getTexture();
                // A glow feature without its own texture falls back to the gun's texture. The
                // boolean tells the layer whether a texture of its own was given.
                withRenderLayer(new GlowingItemLayer(this, glowEffectId++, texture != null ? texture : gunTexture,
                        glowFeature.getGlowingPartNames(), glowFeature.getDirections(), texture != null, null));
            }
        }
        // However many PipFeatures the gun has, only one see-through layer is added.
        if (gunItem.getFeatures().stream().anyMatch(PipFeature.class::isInstance)) {
            withRenderLayer(new SeeThroughItemLayer(this));
        }
        // This layer is always added, and it comes after the glow and see-through layers.
        withRenderLayer(new MuzzlePoseCaptureLayer(this));
    }

    @Override
    public void fillRenderState(GunItem animatable, RenderData renderData, GeoRenderState renderState, float partialTick) {
        ItemStack itemStack = renderData.itemStack();
        // This is set before the context opens and before super runs, so the layers read this
        // stack's state during capture.
        gunClientState = resolveGunClientState(itemStack);
        // Try-with-resources closes the context even if capture throws, so no stale entry stays on
        // this thread's stack.
        try (HierarchicalRenderContext context = HierarchicalRenderContext.push(itemStack, renderData.renderPerspective())) {
            // Arms drawn over the see-through scope reset the stencil, so the scope does not paint
            // over them.
            PipFeature pipFeature = PipFeature.getSelected(itemStack);
            // The value is a Boolean. It is false when nothing is selected, when the fallback is
            // not required, or when aiming progress is exactly 0.
            context.setAttribute("isPipFallbackEnabled",
                    pipFeature != null && pipFeature.isFallbackRequired() && getAimingProgress(itemStack) > 0);
            super.fillRenderState(animatable, renderData, renderState, partialTick);
        }
    }

    @Override
    public void captureDefaultRenderState(GunItem animatable, RenderData renderData, GeoRenderState renderState, float partialTick) {
        super.captureDefaultRenderState(animatable, renderData, renderState, partialTick);
        // Super runs first, then the stack is added, so the layers can find the stack in the
        // render state.
        renderState.addGeckolibData(PointBlankDataTickets.ITEMSTACK, renderData.itemStack());
    }

    /**
     * The state of the gun last captured; null when that gun was not in the local player's hands.
     */
    @Nullable
    public GunClientState getGunClientState() {
        return gunClientState;
    }

    /**
     * From 0, at rest, to 1, aimed; 0 for a gun not in the local player's hands.
     */
    public double getAimingProgress(ItemStack itemStack) {
        // The state is resolved again on every call instead of reading the cached field, so this
        // works for any stack passed in.
        GunClientState state = resolveGunClientState(itemStack);
        if (state == null) {
            return 0;
        }
        // Only a BiDirectionalInterpolator gives partial progress. Without one the result is
        // exactly 0 or 1.
        if (state.getAnimationController("aiming") instanceof BiDirectionalInterpolator interpolator) {
            return interpolator.getValue();
        }
        return state.isAiming() ? 1 : 0;
    }

    /**
     * The hand the rendered gun is drawn for: the hand of the first-person context, when it holds
     * that gun (the same stack or one with its id), else the hand that holds it; null when neither
     * hand does.
     */
    @Nullable
    public static GunItem.OperableGunContext resolveCurrentFirstPersonGunContext(Player player, ItemDisplayContext itemDisplayContext,
            ItemStack renderedStack) {
        if (player == null || renderedStack == null) {
            return null;
        }
        UUID id = GunItem.getItemStackId(renderedStack);
        for (InteractionHand hand : InteractionHand.values()) {
            GunItem.OperableGunContext context = hand == InteractionHand.MAIN_HAND
                    ? GunItem.resolveMainHandGunContext(player) : GunItem.resolveOffhandGunContext(player);
            // A hand matches only if its first-person display context equals the one being drawn.
            // A stack with no id can match only when it is the same object.
            if (context != null && GunItem.getFirstPersonDisplayContext(player, hand) == itemDisplayContext
                    && (context.itemStack() == renderedStack || id != null && id.equals(GunItem.getItemStackId(context.itemStack())))) {
                return context;
            }
        }
        // When no hand matched the display context, the method falls back to whichever hand holds
        // the stack, or null.
        return GunItem.resolveContextForStack(player, renderedStack);
    }

    @Nullable
    private static GunClientState resolveGunClientState(ItemStack itemStack) {
        Player player = ClientUtil.getClientPlayer();
        GunItem.OperableGunContext context = player != null ? GunItem.resolveContextForStack(player, itemStack) : null;
        // Both steps can give null: when there is no client player, or when the stack is not in
        // either hand.
        return context != null ? GunClientState.getState(player, itemStack, context.slotIndex(), context.offhand()) : null;
    }
}
