// Stand-in for Minecraft's player (avatar) render state.
package net.minecraft.client.renderer.entity.state;

public class AvatarRenderState extends LivingEntityRenderState {
    /** The id of the entity drawn. */
    public int id;
}
