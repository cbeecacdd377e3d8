// Stand-in for Minecraft's special item model.
package net.minecraft.client.renderer.item;

public class SpecialModelWrapper<T> implements ItemModel {
    private final ModelRenderProperties properties;

    public SpecialModelWrapper(ModelRenderProperties properties) {
        this.properties = properties;
    }
}
