// Stand-in for Minecraft's block entity render state.
package net.minecraft.client.renderer.blockentity.state;

public class BlockEntityRenderState {
}
