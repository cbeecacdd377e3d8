/*
 * Declares GeckoLib data ticket keys, each pairing a namespaced string id with the type of value
 * stored under it. They let render code attach the item stack, render pass, texture, item
 * transforms, a mirroring flag, a hand anchor matrix and body inertia angles to a render.
 */
package com.alvavio.pointblank.constant;

import com.geckolib.constant.dataticket.DataTicket;
import com.alvavio.pointblank.client.render.RenderPass;

import net.minecraft.client.resources.model.cuboid.ItemTransform;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

/**
 * Holds constants only; the private constructor blocks instantiation.
 */
public final class PointBlankDataTickets {
    /**
     * Every id carries the pointblank namespace prefix, which keeps these tickets distinct from
     * ids in other namespaces.
     */
    public static final DataTicket<ItemStack> ITEMSTACK =
        DataTicket.create("pointblank:itemstack", ItemStack.class);

    public static final DataTicket<RenderPass> RENDER_PASS =
        DataTicket.create("pointblank:render_pass", RenderPass.class);

    public static final DataTicket<Identifier> TEXTURE =
        DataTicket.create("pointblank:texture", Identifier.class);

    public static final DataTicket<ItemTransform> ITEM_TRANSFORM =
        DataTicket.create("pointblank:item_transform", ItemTransform.class);

    public static final DataTicket<ItemTransform> OPPOSITE_FIRST_PERSON_ITEM_TRANSFORM =
        DataTicket.create("pointblank:opposite_first_person_item_transform", ItemTransform.class);

    public static final DataTicket<Boolean> MIRRORED_FIRST_PERSON_RENDER =
        DataTicket.create("pointblank:mirrored_first_person_render", Boolean.class);

    public static final DataTicket<Matrix4f> FIRST_PERSON_HAND_ANCHOR_POSE =
        DataTicket.create("pointblank:first_person_hand_anchor_pose", Matrix4f.class);

    public static final DataTicket<Float> FIRST_PERSON_BODY_INERTIA_YAW =
        DataTicket.create("pointblank:first_person_body_inertia_yaw", Float.class);

    public static final DataTicket<Float> FIRST_PERSON_BODY_INERTIA_PITCH =
        DataTicket.create("pointblank:first_person_body_inertia_pitch", Float.class);

    private PointBlankDataTickets() {
    }
}
