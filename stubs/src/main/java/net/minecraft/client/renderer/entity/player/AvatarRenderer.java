// Stand-in for Minecraft's player (avatar) renderer.
package net.minecraft.client.renderer.entity.player;

import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.Avatar;


/**
 * No constructor or drawing, unlike Minecraft's.
 */
public class AvatarRenderer<T extends Avatar> extends LivingEntityRenderer<T, AvatarRenderState, PlayerModel> {
}
