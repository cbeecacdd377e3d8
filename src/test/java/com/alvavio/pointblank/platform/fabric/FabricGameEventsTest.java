/*
 * Posts the events that the Fabric mixins post, and calls the GameRenderer and Entity mixin
 * handlers directly. Listeners on the platform's event bus get death and equipment change events,
 * and a swap listener cancels the hand swap. START and END render ticks bracket a frame, and the
 * field of view is halved only for the world view. Persistent data is saved as a copy and loaded
 * back. The host starts once for the class.
 */
package com.alvavio.pointblank.platform.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alvavio.pointblank.Platform;
import com.alvavio.pointblank.event.CustomEvent;
import com.alvavio.pointblank.event.EventBus;
import com.alvavio.pointblank.event.LivingDeathEvent;
import com.alvavio.pointblank.event.LivingEquipmentChangeEvent;
import com.alvavio.pointblank.event.LivingSwapItemsEvent;
import com.alvavio.pointblank.event.TickEvent;
import com.alvavio.pointblank.event.ViewportEvent;
import com.alvavio.pointblank.platform.fabric.mixin.EntityMixin;
import com.alvavio.pointblank.platform.fabric.mixin.GamerRendererMixin;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.FabricHost;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * What the Fabric platform mixins post, as they post it, reaches the mod's common listeners.
 */
class FabricGameEventsTest {
    /**
     * Not cancellable, so a handler that tried to cancel it would throw. One instance is shared by
     * every void handler call.
     */
    private static final CallbackInfo CALLBACK = new CallbackInfo("handler", false);

    @TempDir
    static Path gameDir;

    @BeforeAll
    static void start() throws Exception {
        FabricHost.start(gameDir);
    }

    @Test
    void livingEventsReachCommonListenersAndACancelledHandSwapIsReportedCancelled() {
        List<CustomEvent> received = new ArrayList<>();
        EventBus bus = Platform.getInstance().getEventBus();
        // A plain object is registered. Its public methods take the event types that they receive,
        // as the received list shows.
        bus.register(new Object() {
            public void onDeath(LivingDeathEvent event) {
                received.add(event);
            }

            public void onEquipmentChange(LivingEquipmentChangeEvent event) {
                received.add(event);
            }

            public void onSwapHands(LivingSwapItemsEvent.Hands event) {
                // This listener records nothing. It cancels the swap, which isCanceled checks
                // afterwards.
                event.setCanceled(true);
            }
        });
        LivingEntity entity = new LivingEntity(new ServerLevel(new MinecraftServer()));

        // As LivingEntityMixin posts them: at the head of die, before each recorded equipment change,
        // and at the head of swapHandItems, which a cancelled event skips.
        LivingDeathEvent death = new LivingDeathEvent(entity, new DamageSource());
        bus.postEvent(death);
        LivingEquipmentChangeEvent change = new LivingEquipmentChangeEvent(entity, EquipmentSlot.MAINHAND,
                ItemStack.EMPTY, new ItemStack(new Item(new Item.Properties())));
        bus.postEvent(change);
        LivingSwapItemsEvent.Hands swap = new LivingSwapItemsEvent.Hands(entity);
        bus.postEvent(swap);

        // Only death and change appear, in the order they were posted.
        assertEquals(List.of(death, change), received);
        assertTrue(swap.isCanceled());
    }

    @Test
    void renderTicksBracketEachFrameAndListenersSetTheFieldOfView() {
        List<TickEvent.Phase> phases = new ArrayList<>();
        // The lambda returns 0.5 for any query. Only its identity is checked, in the render tick
        // listener.
        DeltaTracker deltaTracker = runsNormally -> 0.5F;
        EventBus bus = Platform.getInstance().getEventBus();
        bus.addListener(TickEvent.RenderTickEvent.class, event -> {
            phases.add(((TickEvent) event).getPhase());
            // The tick event carries the very tracker that was passed to onRenderStart.
            assertSame(deltaTracker, ((TickEvent.RenderTickEvent) event).getDeltaTracker());
        });
        // A zoom that leaves the hand's field of view alone.
        bus.addListener(ViewportEvent.ComputeFov.class, event -> {
            ViewportEvent.ComputeFov fov = (ViewportEvent.ComputeFov) event;
            // The third argument to onGetFov, true for the world and false for the hand, arrives
            // here as useFovSetting.
            if (fov.useFovSetting()) {
                fov.setFOV(fov.getFOV() / 2);
            }
        });
        GamerRendererMixin gameRenderer = new GamerRendererMixin();

        gameRenderer.onRenderStart(deltaTracker, true, CALLBACK);
        // Starts at 70. For the world view the listener halves it to 35, which becomes the return
        // value.
        CallbackInfoReturnable<Float> world = new CallbackInfoReturnable<>("getFov", true, 70.0F);
        gameRenderer.onGetFov(new Camera(), 0.5F, true, world);
        CallbackInfoReturnable<Float> hand = new CallbackInfoReturnable<>("getFov", true, 70.0F);
        // Called with false, so the listener leaves the hand's 70 unchanged.
        gameRenderer.onGetFov(new Camera(), 0.5F, false, hand);
        gameRenderer.onRenderEnd(deltaTracker, true, CALLBACK);

        // Exactly one START, before the field of view calls, and one END after them.
        assertEquals(List.of(TickEvent.Phase.START, TickEvent.Phase.END), phases);
        assertEquals(35.0F, world.getReturnValue());
        assertEquals(70.0F, hand.getReturnValue());
    }

    @Test
    void persistentDataSavedWithTheEntityIsLoadedBack() {
        EntityMixin entity = new EntityMixin();
        TagValueOutput nothing = TagValueOutput.createWithoutContext();
        // The data is asked for before the save, yet an untouched empty tag still leaves the
        // output empty.
        entity.getPointBlankPersistentData();
        entity.onSaveWithoutId(nothing, CALLBACK);
        assertTrue(nothing.buildResult().isEmpty());

        entity.getPointBlankPersistentData().putString("kills", "3");
        TagValueOutput saved = TagValueOutput.createWithoutContext();
        entity.onSaveWithoutId(saved, CALLBACK);
        // The copy was saved, not the live tag.
        entity.getPointBlankPersistentData().putString("kills", "4");

        EntityMixin loaded = new EntityMixin();
        // The saved output is built into a CompoundTag and read back through a fresh entity's load
        // handler.
        loaded.onLoad(TagValueInput.create(saved.buildResult()), CALLBACK);
        assertEquals("3", loaded.getPointBlankPersistentData().getString("kills").orElseThrow());
        // Saved data without the mod's entry leaves what the entity holds.
        loaded.onLoad(TagValueInput.create(new CompoundTag()), CALLBACK);
        assertEquals("3", loaded.getPointBlankPersistentData().getString("kills").orElseThrow());
    }
}
