// Stand-in for Minecraft's store of a frame's render submissions: keeps each one with its order, its render type and the vertices its geometry callback writes; nothing is drawn.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.rendertype.RenderType;

public class SubmitNodeStorage implements SubmitNodeCollector {
    private final List<CustomGeometrySubmit> customGeometrySubmits = new ArrayList<>();

    @Override
    public OrderedSubmitNodeCollector order(int order) {
        return (poseStack, renderType, renderer) -> submit(order, poseStack, renderType, renderer);
    }

    @Override
    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
        submit(0, poseStack, renderType, renderer);
    }

    /** The callback gets a copy of the pose at submission, as when the game flushes the frame; here it runs at once. */
    private void submit(int order, PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
        List<Vertex> vertices = new ArrayList<>();
        renderer.render(poseStack.last().copy(), (x, y, z, color, u, v, packedOverlay, packedLight, normalX, normalY, normalZ) ->
                vertices.add(new Vertex(x, y, z, color, u, v, packedOverlay, packedLight, normalX, normalY, normalZ)));
        customGeometrySubmits.add(new CustomGeometrySubmit(order, renderType, List.copyOf(vertices)));
    }

    /** Stand-in only: the custom geometry submitted, in the order it was submitted. */
    public List<CustomGeometrySubmit> getCustomGeometrySubmits() {
        return List.copyOf(customGeometrySubmits);
    }

    /** Stand-in only: one submission and the vertices its callback wrote. */
    public record CustomGeometrySubmit(int order, RenderType renderType, List<Vertex> vertices) {
    }

    /** Stand-in only: one vertex as written. */
    public record Vertex(float x, float y, float z, int color, float u, float v, int packedOverlay, int packedLight,
            float normalX, float normalY, float normalZ) {
    }
}
