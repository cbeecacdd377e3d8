// Stand-in for Minecraft's collector of render submissions: what is submitted at order 0, and a collector for another order.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface SubmitNodeCollector extends OrderedSubmitNodeCollector {
    /** Submissions at a lower order are drawn before those at a higher one. */
    OrderedSubmitNodeCollector order(int order);

    /** Writes custom geometry with the pose it was submitted at. */
    @FunctionalInterface
    interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer vertexConsumer);
    }
}
