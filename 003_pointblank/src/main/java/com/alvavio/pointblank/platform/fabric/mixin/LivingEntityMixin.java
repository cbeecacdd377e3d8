package com.alvavio.pointblank.platform.fabric.mixin;

import com.alvavio.pointblank.Platform;
import com.alvavio.pointblank.event.LivingDeathEvent;
import com.alvavio.pointblank.event.LivingDropsEvent;
import com.alvavio.pointblank.event.LivingEquipmentChangeEvent;
import com.alvavio.pointblank.event.LivingEvent;
import com.alvavio.pointblank.event.LivingSwapItemsEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.class_1282;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.spongepowered.asm.mixin.injection.callback.LocalCapture;

@Mixin(value = class_1309.class)
public class LivingEntityMixin {
	
	/**
	 * At RETURN, so LivingJumpEvent fires after method_6043 has run.
	 */
	@Inject(method = "method_6043", at = @At(value = "RETURN"))
	public void onJumpFromGround(CallbackInfo ci) {
		Platform.getInstance().getEventBus().postEvent(new LivingEvent.LivingJumpEvent((class_1309)(Object)this));
	}
	
	@Inject(method = "method_30127", at = @At(value = "HEAD"), cancellable = true)
	public void onSwapHandItems(CallbackInfo ci) {
		LivingSwapItemsEvent.Hands event = new LivingSwapItemsEvent.Hands((class_1309)(Object)this);
		Platform.getInstance().getEventBus().postEvent(event);
		// Cancelling skips method_30129's original body entirely, so no swap happens.
		if(event.isCanceled()) {
			ci.cancel();
		}
	}
	
	/**
	 * Fires before each Map.put in method_30129. CAPTURE_FAILEXCEPTION makes the mixin fail to
	 * apply if the captured locals stop matching this parameter list.
	 */
	@Inject(method = "method_30129", at = @At(value = "INVOKE", target = "Ljava/util/Map;put(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;", shift = At.Shift.BEFORE), locals = LocalCapture.CAPTURE_FAILEXCEPTION)
	public void onCollectEquipmentChanges(CallbackInfoReturnable<Map<class_1304, class_1799>> cir, Map<class_1304, class_1799> map, Iterator<?> iterator, class_1304 equipmentSlot, class_1799 itemStack, class_1799 itemStack2) {
		LivingEquipmentChangeEvent event = new LivingEquipmentChangeEvent((class_1309)(Object)this, equipmentSlot, itemStack, itemStack2);
		Platform.getInstance().getEventBus().postEvent(event);
	}
	
	@Inject(method = "method_16080", at = @At(value = "RETURN"))
	public void onDropAllDeathLoot(class_3218 level, class_1282 damageSource, CallbackInfo ci) {
		// The list starts empty; only entities that listeners add are spawned, after the original
		// drop logic has returned.
		Collection<class_1542> drops = new ArrayList<>();
		class_1309 livingEntity = (class_1309) (Object) this;
	    LivingDropsEvent event = new LivingDropsEvent(livingEntity, drops);
		Platform.getInstance().getEventBus().postEvent(event);
		
		for(var drop : drops) {
			level.method_8649(drop);
		}
	}

	/**
	 * At HEAD and not cancellable: listeners see the death before method_6078 runs but cannot stop
	 * it.
	 */
	@Inject(method = "method_6078", at = @At(value = "HEAD"))
	public void onLivingDeath(class_1282 damageSource, CallbackInfo ci) {
		class_1309 livingEntity = (class_1309) (Object) this;
		LivingDeathEvent event = new LivingDeathEvent(livingEntity, damageSource);
		Platform.getInstance().getEventBus().postEvent(event);
	}

}
