// Stand-in for Minecraft's render state of an item stack: the fields the mod's accessors name; it draws nothing here.
package net.minecraft.client.renderer.item;

import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemTransform;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.world.item.ItemDisplayContext;

public class ItemStackRenderState {
    ItemDisplayContext displayContext = ItemDisplayContext.NONE;
    private int activeLayerCount;
    private LayerRenderState[] layers = new LayerRenderState[0];

    public static class LayerRenderState {
        private SpecialModelRenderer<Object> specialRenderer;
        private RenderType renderType;
        private ItemTransform itemTransform;
        private List<BakedQuad> quads;
    }
}
