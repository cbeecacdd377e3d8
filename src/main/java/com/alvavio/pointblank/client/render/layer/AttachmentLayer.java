package com.alvavio.pointblank.client.render.layer;

import java.util.List;

import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

import software.bernie.geckolib.cache.model.BakedGeoModel;
import software.bernie.geckolib.cache.model.GeoBone;
import software.bernie.geckolib.constant.dataticket.DataTicket;

/**
 * What the attachments layer passes to the other layers of a gun: each attachment drawn on the
 * gun. No gun draws attachments yet, so render states carry none.
 */
public final class AttachmentLayer {
    /**
     * The double cast is needed because List.class cannot name List<AttachmentRenderData>. The
     * element type is never checked at runtime.
     */
    @SuppressWarnings("unchecked")
    public static final DataTicket<List<AttachmentRenderData>> ATTACHMENT_RENDER_DATA = DataTicket.create(
            "pointblank:attachment_render_data", (Class<List<AttachmentRenderData>>) (Class<?>) List.class);

    /**
     * Holds only the ticket and the record, so it is never instantiated.
     */
    private AttachmentLayer() {
    }

    /**
     * One attachment: the gun bone it hangs on, its model, stack and path, and the poses that
     * place it: the base position, then the attachment's own, after the transform of the
     * attachments it is chained to (null for one attached to the gun directly).
     */
    public record AttachmentRenderData(GeoBone rootBone, BakedGeoModel attachmentModel, ItemStack attachmentStack,
            String attachmentPath, @Nullable Matrix4f cumulativeTransform, Matrix4f basePosFirst,
            Matrix4f attachmentPosSecond) {
    }
}
