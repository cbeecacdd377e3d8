package com.alvavio.pointblank.platform.fabric.mixin;

import net.minecraft.client.multiplayer.ClientPacketListener;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Declares no members or injections, so ClientPacketListener is unchanged.
 */
@Mixin(ClientPacketListener.class)
public abstract class ClientPacketListenerMixin {
}
