/*
 * Posts Point Blank living-entity events from LivingEntity for jumps, hand swaps, equipment
 * changes, death loot and death. Only the hand-swap event can stop vanilla behaviour, by being
 * cancelled. The death-loot hook spawns whatever ItemEntities listeners add to a fresh collection.
 * The other hooks only notify listeners.
 */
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

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.spongepowered.asm.mixin.injection.callback.LocalCapture;

@Mixin(value = LivingEntity.class)
public class LivingEntityMixin {
	
	/**
	 * At RETURN, so LivingJumpEvent fires after jumpFromGround has run.
	 */
	@Inject(method = "jumpFromGround", at = @At(value = "RETURN"))
	public void onJumpFromGround(CallbackInfo ci) {
		// The (Object) cast is needed because the compiler sees this mixin class, not
		// LivingEntity, as the type of this.
		Platform.getInstance().getEventBus().postEvent(new LivingEvent.LivingJumpEvent((LivingEntity)(Object)this));
	}
	
	@Inject(method = "swapHandItems", at = @At(value = "HEAD"), cancellable = true)
	public void onSwapHandItems(CallbackInfo ci) {
		// A new event holding only the entity is made for each call, and its cancel flag is read
		// once all listeners have run.
		LivingSwapItemsEvent.Hands event = new LivingSwapItemsEvent.Hands((LivingEntity)(Object)this);
		Platform.getInstance().getEventBus().postEvent(event);
		// Cancelling skips collectEquipmentChanges's original body entirely, so no swap happens.
		if(event.isCanceled()) {
			// Returning at HEAD leaves both hands holding what they held before.
			ci.cancel();
		}
	}
	
	/**
	 * Fires before each Map.put in collectEquipmentChanges. CAPTURE_FAILEXCEPTION makes the mixin fail to
	 * apply if the captured locals stop matching this parameter list.
	 */
	@Inject(method = "collectEquipmentChanges", at = @At(value = "INVOKE", target = "Ljava/util/Map;put(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;", shift = At.Shift.BEFORE), locals = LocalCapture.CAPTURE_FAILEXCEPTION)
	public void onCollectEquipmentChanges(CallbackInfoReturnable<Map<EquipmentSlot, ItemStack>> cir, Map<EquipmentSlot, ItemStack> map, Iterator<?> iterator, EquipmentSlot equipmentSlot, ItemStack from, ItemStack to) {
		// One event is posted per matched Map.put. Nothing is read back from the event, so
		// listeners cannot change the map or the return value.
		LivingEquipmentChangeEvent event = new LivingEquipmentChangeEvent((LivingEntity)(Object)this, equipmentSlot, from, to);
		Platform.getInstance().getEventBus().postEvent(event);
	}
	
	@Inject(method = "dropAllDeathLoot", at = @At(value = "RETURN"))
	public void onDropAllDeathLoot(ServerLevel level, DamageSource damageSource, CallbackInfo ci) {
		// The collection starts empty on every death, so only ItemEntities that listeners add here
		// are spawned. The drops made by the original method body are not in it.
		Collection<ItemEntity> drops = new ArrayList<>();
		LivingEntity livingEntity = (LivingEntity) (Object) this;
	    LivingDropsEvent event = new LivingDropsEvent(livingEntity, drops);
		Platform.getInstance().getEventBus().postEvent(event);
		
		for(var drop : drops) {
			// Each added entity is spawned into the level passed to dropAllDeathLoot, and only
			// after every listener has run.
			level.addFreshEntity(drop);
		}
	}

	/**
	 * At HEAD and not cancellable: listeners see the death before die runs but cannot stop
	 * it.
	 */
	@Inject(method = "die", at = @At(value = "HEAD"))
	public void onLivingDeath(DamageSource damageSource, CallbackInfo ci) {
		LivingEntity livingEntity = (LivingEntity) (Object) this;
		// The damage source passed to die goes to listeners unchanged.
		LivingDeathEvent event = new LivingDeathEvent(livingEntity, damageSource);
		Platform.getInstance().getEventBus().postEvent(event);
	}

}
