package com.alvavio.pointblank.platform.fabric.mixin;

import com.alvavio.pointblank.Platform;
import com.alvavio.pointblank.event.LevelEvent;

import net.minecraft.class_1937;
import net.minecraft.class_2874;
import net.minecraft.class_5321;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_6880;
import net.minecraft.class_761;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_638.class)
public class ClientLevelMixin {

	/**
	 * At TAIL, so the level is fully constructed when LevelEvent is posted.
	 */
	@Inject(method = "<init>", at = @At("TAIL"))
    private void onInit(class_634 clientPacketListener, class_638.class_5271 clientLevelData, class_5321<class_1937> resourceKey, class_6880<class_2874> holder, int viewDistance, int simulationDistance, class_761 levelRenderer, boolean isDebugWorld, long biomeZoomSeed, int seaLevel, CallbackInfo ci) {
        Platform.getInstance().getEventBus().postEvent(new LevelEvent((class_1937)(Object)this));
    }
}
