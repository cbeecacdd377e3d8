/*
 * Posts a LevelEvent on the platform event bus each time a ClientLevel is constructed. The hook
 * sits at the constructor's tail, so listeners get the level after all of its constructor code has
 * run.
 */
package com.alvavio.pointblank.platform.fabric.mixin;

import com.alvavio.pointblank.Platform;
import com.alvavio.pointblank.event.LevelEvent;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ClientLevel.class)
public class ClientLevelMixin {

	/**
	 * The handler's parameters must match the ClientLevel constructor signature exactly, or the
	 * injection cannot be applied to it.
	 */
	@Inject(method = "<init>", at = @At("TAIL"))
    private void onInit(ClientPacketListener clientPacketListener, ClientLevel.ClientLevelData clientLevelData, ResourceKey<Level> resourceKey, Holder<DimensionType> holder, int viewDistance, int simulationDistance, LevelRenderer levelRenderer, boolean isDebugWorld, long biomeZoomSeed, int seaLevel, CallbackInfo ci) {
        Platform.getInstance().getEventBus().postEvent(new LevelEvent((Level)(Object)this));
    }
}
