package com.alvavio.pointblank.client.render;

import com.google.common.reflect.TypeToken;

import java.util.Map;
import java.util.Set;

import net.minecraft.class_1799;
import net.minecraft.class_811;

import software.bernie.geckolib.constant.dataticket.DataTicket;

/**
 * DataTicket constants for renderer-related data, kept in one place.
 */
public final class PointBlankDataTickets {

    /**
     * Holds constants only. Each ticket pairs a "pointblank:" key with the class of its value. The
     * Map and Set tickets use raw types, so the compiler does not check their element types. The
     * length of GLOW_SPRITE_UV's array is not fixed here.
     */
    private PointBlankDataTickets() {}

    // ──────────────── Core Render Pass ────────────────

    /**
     * Render pass type.
     * See {@link RenderPass}.
     */
    public static final DataTicket<RenderPass> RENDER_PASS = DataTicket.create(
            "pointblank:render_pass",
            RenderPass.class,
            new TypeToken<RenderPass>() {}
    );

    // ──────────────── Effect Rendering ────────────────

    /**
     * Effect id.
     * Type: object
     */
    public static final DataTicket<Object> EFFECT_ID = DataTicket.create(
            "pointblank:effect_id",
            Object.class,
            new TypeToken<Object>() {}
    );

    /**
     * Marks this as an effect layer pass.
     */
    public static final DataTicket<Boolean> IS_EFFECT_LAYER = DataTicket.create(
            "pointblank:is_effect_layer",
            Boolean.class,
            new TypeToken<Boolean>() {}
    );

    // ──────────────── Root Item Stack ────────────────

    /**
     * Root ItemStack this render state was created for.
     * Type: class_1799
     */
    public static final DataTicket<net.minecraft.class_1799> ROOT_ITEM_STACK = DataTicket.create(
            "pointblank:root_item_stack",
            net.minecraft.class_1799.class,
            new TypeToken<net.minecraft.class_1799>() {}
    );

    /**
     * Current (possibly nested) ItemStack being rendered.
     * Type: class_1799
     */
    public static final DataTicket<net.minecraft.class_1799> CURRENT_ITEM_STACK = DataTicket.create(
            "pointblank:current_item_stack",
            net.minecraft.class_1799.class,
            new TypeToken<net.minecraft.class_1799>() {}
    );

    /**
     * Current render path.
     * Type: string
     */
    public static final DataTicket<String> RENDER_PATH = DataTicket.create(
            "pointblank:render_path",
            String.class,
            new TypeToken<String>() {}
    );

    // ──────────────── Display Context ────────────────

    /**
     * ItemDisplayContext of the render.
     * Type: class_811
     */
    public static final DataTicket<class_811> ITEM_DISPLAY_CONTEXT = DataTicket.create(
            "pointblank:item_display_context",
            class_811.class,
            new TypeToken<class_811>() {}
    );

    // ──────────────── HRC ────────────────

    /**
     * HRC attributes.
     * Type: Map
     */
    public static final DataTicket<Map> HRC_ATTRIBUTES = DataTicket.create(
            "pointblank:hrc_attributes",
            Map.class,
            new TypeToken<Map>() {}
    );

    // ──────────────── Glow System ────────────────

    /**
     * Whether glow is enabled.
     * Type: boolean
     */
    public static final DataTicket<Boolean> GLOW_ENABLED = DataTicket.create(
            "pointblank:glow_enabled",
            Boolean.class,
            new TypeToken<Boolean>() {}
    );

    /**
     * Glow brightness.
     * Type: float
     */
    public static final DataTicket<Float> GLOW_BRIGHTNESS = DataTicket.create(
            "pointblank:glow_brightness",
            Float.class,
            new TypeToken<Float>() {}
    );

    /**
     * Glow layer active for current render pass.
     * Type: boolean
     */
    public static final DataTicket<Boolean> GLOW_ACTIVE = DataTicket.create(
            "pointblank:glow_active",
            Boolean.class,
            new TypeToken<Boolean>() {}
    );

    /**
     * Sprite UV coordinates for glow texture mapping.
     * Type: float[]
     */
    public static final DataTicket<float[]> GLOW_SPRITE_UV = DataTicket.create(
            "pointblank:glow_sprite_uv",
            float[].class,
            new TypeToken<float[]>() {}
    );

    /**
     * Bone names for glow rendering.
     * Type: Set
     */
    public static final DataTicket<Set> GLOW_BONE_NAMES = DataTicket.create(
            "pointblank:glow_bone_names",
            Set.class,
            new TypeToken<Set>() {}
    );

    /**
     * Block glow bone names.
     * Type: Set
     */
    public static final DataTicket<Set> BLOCK_GLOW_BONE_NAMES = DataTicket.create(
            "pointblank:block_glow_bone_names",
            Set.class,
            new TypeToken<Set>() {}
    );

    // ──────────────── PiP/Rendering Flags ────────────────

    /**
     * Is this a PiP (picture-in-picture) pass?
     * Type: boolean
     */
    public static final DataTicket<Boolean> IS_PIP_PASS = DataTicket.create(
            "pointblank:is_pip_pass",
            Boolean.class,
            new TypeToken<Boolean>() {}
    );

    /**
     * Is this a see-through pass?
     * Type: boolean
     */
    public static final DataTicket<Boolean> IS_SEE_THROUGH_PASS = DataTicket.create(
            "pointblank:is_see_through_pass",
            Boolean.class,
            new TypeToken<Boolean>() {}
    );
}
