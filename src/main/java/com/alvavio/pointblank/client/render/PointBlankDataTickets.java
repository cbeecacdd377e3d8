package com.alvavio.pointblank.client.render;

import com.google.common.reflect.TypeToken;

import java.util.Map;
import java.util.Set;

import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.constant.dataticket.DataTicket;

/**
 * Custom DataTickets for PointBlank-specific render state.
 * <p>Read via e.g.
 * {@code renderState.getGeckolibData(PointBlankDataTickets.RENDER_PASS)}.
 */
public final class PointBlankDataTickets {

    /**
     * Constants only. The ITEMSTACK ticket that DeferredRenderHelper reads lives in the
     * PointBlankDataTickets class of the constant package, not here. ITEM_DISPLAY_CONTEXT is
     * separate from GeckoLib's ITEM_RENDER_PERSPECTIVE.
     */
    private PointBlankDataTickets() {
    }

    // ---- Render state flags ----

    public static final DataTicket<RenderPass> RENDER_PASS = DataTicket.create(
            "pointblank:render_pass",
            RenderPass.class,
            new TypeToken<RenderPass>(){}
    );

    /**
     * Typed as Object, so readers must cast the stored id themselves.
     */
    public static final DataTicket<Object> EFFECT_ID = DataTicket.create(
            "pointblank:effect_id",
            Object.class,
            new TypeToken<Object>(){}
    );

    /**
     * Stored as a boxed Boolean, so an unset flag reads as null rather than false.
     */
    public static final DataTicket<Boolean> IS_EFFECT_LAYER = DataTicket.create(
            "pointblank:is_effect_layer",
            Boolean.class,
            new TypeToken<Boolean>(){}
    );

    // ---- Item stack variants ----

    public static final DataTicket<ItemStack> ROOT_ITEM_STACK = DataTicket.create(
            "pointblank:root_item_stack",
            ItemStack.class,
            new TypeToken<ItemStack>(){}
    );

    /**
     * Holds an ItemStack under its own id, separate from ROOT_ITEM_STACK, so each slot is read and
     * written independently.
     */
    public static final DataTicket<ItemStack> CURRENT_ITEM_STACK = DataTicket.create(
            "pointblank:current_item_stack",
            ItemStack.class,
            new TypeToken<ItemStack>(){}
    );

    // ---- Path tracking ----

    public static final DataTicket<String> RENDER_PATH = DataTicket.create(
            "pointblank:render_path",
            String.class,
            new TypeToken<String>(){}
    );

    // ---- Context from ItemDisplayContext ----

    public static final DataTicket<ItemDisplayContext> ITEM_DISPLAY_CONTEXT = DataTicket.create(
            "pointblank:item_display_context",
            ItemDisplayContext.class,
            new TypeToken<ItemDisplayContext>(){}
    );

    // ---- HRC attributes ----

    /**
     * Map of HRC animatable attributes.
     */
    public static final DataTicket<Map> HRC_ATTRIBUTES = DataTicket.create(
            "pointblank:hrc_attributes",
            Map.class,
            new TypeToken<Map>(){}
    );

    // ---- Glow / emissive rendering layer data ----

    /**
     * Whether the glow effect is enabled.
     */
    public static final DataTicket<Boolean> GLOW_ENABLED = DataTicket.create(
            "pointblank:glow_enabled",
            Boolean.class,
            new TypeToken<Boolean>(){}
    );

    /**
     * Glow brightness.
     */
    public static final DataTicket<Float> GLOW_BRIGHTNESS = DataTicket.create(
            "pointblank:glow_brightness",
            Float.class,
            new TypeToken<Float>(){}
    );

    /**
     * Whether glow rendering is active.
     */
    public static final DataTicket<Boolean> GLOW_ACTIVE = DataTicket.create(
            "pointblank:glow_active",
            Boolean.class,
            new TypeToken<Boolean>(){}
    );

    /**
     * Glow sprite UV coordinates.
     */
    public static final DataTicket<float[]> GLOW_SPRITE_UV = DataTicket.create(
            "pointblank:glow_sprite_uv",
            float[].class,
            new TypeToken<float[]>(){}
    );

    /**
     * Set of bone names eligible for glow.
     */
    public static final DataTicket<Set> GLOW_BONE_NAMES = DataTicket.create(
            "pointblank:glow_bone_names",
            Set.class,
            new TypeToken<Set>(){}
    );

    /**
     * Set of bone names eligible for block glow.
     */
    public static final DataTicket<Set> BLOCK_GLOW_BONE_NAMES = DataTicket.create(
            "pointblank:block_glow_bone_names",
            Set.class,
            new TypeToken<Set>(){}
    );

    // ---- PIP render state ----

    /**
     * Whether the current render pass is rendering into the PIP auxiliary camera.
     */
    public static final DataTicket<Boolean> IS_PIP_PASS = DataTicket.create(
            "pointblank:is_pip_pass",
            Boolean.class,
            new TypeToken<Boolean>(){}
    );

    /**
     * Whether the current render pass is the see-through stencil overlay pass.
     */
    public static final DataTicket<Boolean> IS_SEE_THROUGH_PASS = DataTicket.create(
            "pointblank:is_see_through_pass",
            Boolean.class,
            new TypeToken<Boolean>(){}
    );
}
