/*
 * Declares typed GeckoLib DataTicket keys under which values can be stored and retrieved by type.
 * Each key has a namespaced id, a value class and a Guava TypeToken. The values covered are an
 * item stack, a render pass, a texture, two item transforms, a mirroring flag, a hand anchor
 * matrix, and body inertia yaw and pitch.
 */
package com.alvavio.pointblank.constant;

import com.google.common.reflect.TypeToken;
import com.alvavio.pointblank.client.render.RenderPass;

import net.minecraft.client.renderer.block.model.ItemTransform;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

import software.bernie.geckolib.constant.dataticket.DataTicket;

public final class PointBlankDataTickets {

    /**
     * The anonymous TypeToken subclass keeps the full generic type available at runtime despite
     * erasure, alongside the raw class.
     */
    public static final DataTicket<ItemStack> ITEMSTACK = DataTicket.create("pointblank:itemstack", ItemStack.class, new TypeToken<ItemStack>() {});

    public static final DataTicket<RenderPass> RENDER_PASS = DataTicket.create("pointblank:render_pass", RenderPass.class, new TypeToken<RenderPass>() {});

    public static final DataTicket<Identifier> TEXTURE = DataTicket.create("pointblank:texture", Identifier.class, new TypeToken<Identifier>() {});

    public static final DataTicket<ItemTransform> ITEM_TRANSFORM = DataTicket.create("pointblank:item_transform", ItemTransform.class, new TypeToken<ItemTransform>() {});

    public static final DataTicket<ItemTransform> OPPOSITE_FIRST_PERSON_ITEM_TRANSFORM = DataTicket.create("pointblank:opposite_first_person_item_transform", ItemTransform.class, new TypeToken<ItemTransform>() {});

    /**
     * Boxed Boolean and Float are used because a type parameter cannot be a primitive.
     */
    public static final DataTicket<Boolean> MIRRORED_FIRST_PERSON_RENDER = DataTicket.create("pointblank:mirrored_first_person_render", Boolean.class, new TypeToken<Boolean>() {});

    public static final DataTicket<Matrix4f> FIRST_PERSON_HAND_ANCHOR_POSE = DataTicket.create("pointblank:first_person_hand_anchor_pose", Matrix4f.class, new TypeToken<Matrix4f>() {});

    public static final DataTicket<Float> FIRST_PERSON_BODY_INERTIA_YAW = DataTicket.create("pointblank:first_person_body_inertia_yaw", Float.class, new TypeToken<Float>() {});

    public static final DataTicket<Float> FIRST_PERSON_BODY_INERTIA_PITCH = DataTicket.create("pointblank:first_person_body_inertia_pitch", Float.class, new TypeToken<Float>() {});


    /**
     * Private, so the class only holds constants.
     */
    private PointBlankDataTickets() {}
}
