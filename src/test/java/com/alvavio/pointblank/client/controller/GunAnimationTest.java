/*
 * Checks that a gun's GeckoLib controllers show the right animation for each client gun state.
 * Each test gets a gun stack the way a server hands one out, with its id, and a client copy in the
 * local player's slot. It then drives the client state (hide, trigger, reload) and runs client
 * ticks until a state is reached. Render passes built by hand then report which controllers give a
 * state and at which animation. The `age` counter is shared by every pass in a test, so each pass
 * lands one tick after the one before. The last test drives a timer controller over reload phases
 * directly, using real sleeps.
 */
package com.alvavio.pointblank.client.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alvavio.pointblank.client.GunClientState;
import com.alvavio.pointblank.client.GunClientState.FireState;
import com.alvavio.pointblank.constant.PointBlankDataTickets;
import com.alvavio.pointblank.item.GunItem;
import com.alvavio.pointblank.util.TimeUnit;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.fabricmc.loader.FabricHost;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.manager.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.object.LoopType;
import software.bernie.geckolib.animation.object.PlayState;
import software.bernie.geckolib.animation.state.ControllerState;
import software.bernie.geckolib.cache.animation.Animation;
import software.bernie.geckolib.cache.animation.BoneAnimation;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.base.GeoRenderState;

class GunAnimationTest {
    /**
     * Used by every test except the second, where `SLOW_DRAW_GUN` is used instead.
     */
    private static final GunItem GUN = new GunItem(new Item.Properties(), 30, 0, 30, 60_000, true, true);
    /**
     * Differs from `GUN` only in its first and fourth constructor arguments. The second test needs
     * its draw state still running when the gun is hidden again, which its assertion on
     * `draw_controller` confirms.
     */
    private static final GunItem SLOW_DRAW_GUN = new GunItem(new Item.Properties(), 60_000, 0, 30, 0, true, true);
    /** The guns' model: every animation lasts a second and moves no bone. */
    private static final GeoModel<GunItem> MODEL = new GeoModel<>() {
        @Override
        public Identifier getModelResource(GeoRenderState renderState) {
            return null;
        }

        @Override
        public Identifier getTextureResource(GeoRenderState renderState) {
            return null;
        }

        @Override
        public Animation getAnimation(GunItem animatable, String name) {
            // Every name gets a fresh animation under that same name, so `pass` can read back
            // whatever animation a controller asked for.
            return new Animation(name, 1, LoopType.HOLD_ON_LAST_FRAME, new BoneAnimation[0]);
        }
    };

    @TempDir
    static Path gameDir;

    private LocalPlayer player;
    /**
     * Fed to `DataTickets.TICK` and raised by one before each pass, so the first pass of a test
     * runs at tick 1.
     */
    private double age;

    @BeforeAll
    static void start() throws Exception {
        FabricHost.start(gameDir);
    }

    /** The local player joins a world; the guns it holds come from the server. */
    @BeforeEach
    void joinWorld() {
        // A fresh player per test; its level is then put on the client singleton together with the
        // player.
        player = new LocalPlayer(new ClientLevel());
        Minecraft.getInstance().level = (ClientLevel) player.level();
        Minecraft.getInstance().player = player;
    }

    @Test
    void aDrawnThenFiredGunPlaysEachStateAnimationInTheFirstPersonPassUntilTheStateLeaves() throws Exception {
        ItemStack gun = held(GUN, 0);
        GunClientState state = GunClientState.getState(player, gun, 0, false);
        // What the hand-swap coordinator does to a gun put away; held again, it is drawn.
        assertTrue(state.tryHide(player, gun));
        assertTrue(tickUntil(gun, state::isDrawing));
        assertEquals(Map.of("draw_controller", "animation.model.draw"), firstPersonPass(gun));

        // Animations hold on their last frame, so an empty map here shows the draw controller
        // stopped rather than froze on its end.
        assertTrue(tickUntil(gun, () -> state.getFireState() == FireState.IDLE));
        assertEquals(Map.of(), firstPersonPass(gun));
        assertEquals(PlayState.STOP, controller(gun, "draw_controller").getPlayState());

        // The trigger stays pressed, so firing is expected to start on a later client tick, not at
        // once.
        state.setTrigger(true);
        assertTrue(tickUntil(gun, state::isFiring));
        assertEquals(Map.of("fire_controller", "animation.model.fire"), firstPersonPass(gun));
        assertTrue(tickUntil(gun, () -> !state.isFiring()));
        assertEquals(Map.of(), firstPersonPass(gun));
    }

    @Test
    void aResetQueuedWhileAnotherStatePlaysIsAppliedAtTheNextFirstPersonPassOnly() throws Exception {
        ItemStack gun = held(SLOW_DRAW_GUN, 0);
        GunClientState state = GunClientState.getState(player, gun, 0, false);
        AnimationController<GunItem> hide = controller(gun, "hide_controller");
        state.tryHide(player, gun);
        // This first pass starts the hide animation. The next pass is one tick later, which is why
        // its timeline is already past 0.
        firstPersonPass(gun);
        assertEquals(Map.of("hide_controller", "animation.model.hide"), firstPersonPass(gun));
        double hiddenAt = hide.getCurrentTimelineTime();
        assertTrue(hiddenAt > 0);
        // Drawing starts on its own after the hide; no call in the test asks for it.
        assertTrue(tickUntil(gun, state::isDrawing));
        assertEquals(Map.of("draw_controller", "animation.model.draw"), firstPersonPass(gun));

        // Hiding again queues the hide animation's restart while the draw animation plays.
        state.tryHide(player, gun);
        // A third-person pass neither gives the hide state nor uses up the queued restart; the
        // next two assertions show the hide timeline unchanged and the draw still playing.
        assertEquals(Map.of(), pass(gun, ItemDisplayContext.THIRD_PERSON_RIGHT_HAND));
        assertEquals(hiddenAt, hide.getCurrentTimelineTime());
        assertEquals(PlayState.CONTINUE, controller(gun, "draw_controller").getPlayState());
        // Only the first-person pass applies the queued restart, which brings the hide timeline
        // back to 0.
        assertEquals(Map.of("hide_controller", "animation.model.hide"), firstPersonPass(gun));
        assertEquals(0, hide.getCurrentTimelineTime());
    }

    @Test
    void twoGunsOfOneKindInTheTwoHandsEachPlayTheirOwnHandsAnimation() throws Exception {
        ItemStack main = held(GUN, 0);
        ItemStack offhand = held(GUN, Inventory.SLOT_OFFHAND);
        // Each stack got its own id on the server, so `manager` finds a separate manager, with
        // separate controllers, for each one in the item's shared cache.
        assertNotEquals(GeoItem.getId(main), GeoItem.getId(offhand));
        GunClientState mainState = GunClientState.getState(player, main, 0, false);
        GunClientState offhandState = GunClientState.getState(player, offhand, Inventory.SLOT_OFFHAND, true);
        mainState.setTrigger(true);
        offhandState.setTrigger(true);
        // `tickUntil` only ticks the main-hand stack, so the check ticks the offhand stack itself,
        // as slot `SLOT_OFFHAND`, each round.
        assertTrue(tickUntil(main, () -> {
            GUN.clientInventoryTick(offhand, player.level(), player, Inventory.SLOT_OFFHAND, true, false);
            return mainState.isFiring() && offhandState.isFiring();
        }));

        assertEquals(Map.of("fire_controller", "animation.model.fire_dwright"), pass(main, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND));
        assertEquals(Map.of("fire_controller", "animation.model.fire_dwleft"), pass(offhand, ItemDisplayContext.FIRST_PERSON_LEFT_HAND));
    }

    @Test
    void aTimerRunsAChildAtItsOffsetWithinTheMatchingReloadPhaseOnly() throws Exception {
        ItemStack gun = held(GUN, 0);
        GunClientState state = GunClientState.getState(player, gun, 0, false);
        Child reloading = new Child();
        Child preparing = new Child();
        // Neither child runs by itself. The timer calls them from its own render ticks, filtered
        // by phase and offset.
        TimerController timer = new TimerController(60_000);
        timer.schedule(GunItem.ReloadPhase.RELOADING, 100, TimeUnit.MILLISECOND, reloading, null);
        timer.schedule(GunItem.ReloadPhase.PREPARING, 0, TimeUnit.MILLISECOND, preparing, null);
        assertTrue(state.tryReload(player, gun));
        assertEquals(GunItem.ReloadPhase.RELOADING, state.getReloadPhase());

        // Reset just before the first render tick. Under 100 ms have passed at that tick, so the
        // child at the 100 ms offset has not run yet.
        timer.reset();
        timer.onRenderTick(player, state, gun, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, 0);
        assertEquals(0, reloading.ticks);
        // Sleeping 120 ms goes past the 100 ms offset, so each of the next two render ticks runs
        // the reloading child once, giving 2.
        Thread.sleep(120);
        timer.onRenderTick(player, state, gun, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, 0);
        timer.onRenderTick(player, state, gun, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, 0);
        assertEquals(2, reloading.ticks);
        // The preparing child has offset 0 but belongs to a phase the state is not in, so it never
        // runs.
        assertEquals(0, preparing.ticks);
        assertEquals(List.of(reloading), timer.getActiveHandlers(player, state, gun));
    }

    /** A gun stack as the server hands it out in that slot: its first inventory tick there gives it an id for good. */
    private ItemStack held(GunItem item, int slot) {
        // A separate server player and level, used only to give the stack its id through an
        // inventory tick.
        ServerPlayer serverPlayer = new ServerPlayer(new ServerLevel(new MinecraftServer()));
        ItemStack stack = new ItemStack(item);
        serverPlayer.getInventory().setItem(slot, stack);
        serverPlayer.getInventory().tick();
        UUID id = GunItem.getItemStackId(stack);
        assertNotNull(id);
        // A second tick must keep the same id, so the id is not remade on every tick.
        serverPlayer.getInventory().tick();
        assertEquals(id, GunItem.getItemStackId(stack));
        // The client gets a copy of the server stack, carrying the id, placed in the same slot of
        // the local player's inventory.
        ItemStack clientStack = stack.copy();
        player.getInventory().setItem(slot, clientStack);
        return clientStack;
    }

    private static AnimationController<GunItem> controller(ItemStack gun, String name) {
        // `Map.get`, so a name with no controller gives null.
        return manager(gun).getAnimationControllers().get(name);
    }

    private static AnimatableManager<GunItem> manager(ItemStack gun) {
        // Controllers are stored per stack: the item's one instance cache is looked up by the
        // stack's GeckoLib id.
        return ((GunItem) gun.getItem()).getAnimatableInstanceCache().getManagerForId(GeoItem.getId(gun));
    }

    private Map<String, String> firstPersonPass(ItemStack gun) {
        return pass(gun, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND);
    }

    /**
     * What GeckoLib's item renderer does in a pass, one tick after the last: the controllers that
     * give a state, with the name of the animation they are at.
     */
    private Map<String, String> pass(ItemStack gun, ItemDisplayContext perspective) {
        GeoRenderState renderState = new GeoRenderState.Impl();
        renderState.addGeckolibData(DataTickets.ITEM_RENDER_PERSPECTIVE, perspective);
        renderState.addGeckolibData(PointBlankDataTickets.ITEMSTACK, gun);
        // Pre-incremented, so no two passes in a test share a tick, whatever perspective they use.
        renderState.addGeckolibData(DataTickets.TICK, ++age);
        Map<String, String> playing = new TreeMap<>();
        for (AnimationController<GunItem> controller : manager(gun).getAnimationControllers().values()) {
            ControllerState controllerState = controller.extractControllerState((GunItem) gun.getItem(), renderState, manager(gun), null, MODEL);
            // A null state means the controller gives nothing in this pass. It is left out, so an
            // idle gun gives an empty map.
            if (controllerState != null) {
                playing.put(controller.getName(), controllerState.animationPoint().animation().name());
            }
        }
        return playing;
    }

    /** Client ticks, each with what InventoryMixin does for the selected gun, until the check holds, for up to two seconds. */
    private boolean tickUntil(ItemStack gun, BooleanSupplier done) throws InterruptedException {
        // Two seconds in nanoseconds from now. If the check never holds by then, the method
        // returns false and the caller's `assertTrue` fails.
        long deadline = System.nanoTime() + 2_000_000_000L;
        while (System.nanoTime() < deadline) {
            FabricHost.tick(1);
            ((GunItem) gun.getItem()).clientInventoryTick(gun, player.level(), player, 0, false, true);
            if (done.getAsBoolean()) {
                return true;
            }
            // The short sleep lets wall-clock time pass between ticks for states that are timed in
            // milliseconds.
            Thread.sleep(5);
        }
        return false;
    }

    /**
     * Counts how often the timer runs it, after the base class's own render tick.
     */
    private static class Child extends AbstractProceduralAnimationController {
        private int ticks;

        Child() {
            // Passes 60 000 to the base constructor, the same figure the test gives its
            // `TimerController`.
            super(60_000);
        }

        @Override
        public void onRenderTick(net.minecraft.world.entity.LivingEntity livingEntity, GunClientState state, ItemStack itemStack,
                ItemDisplayContext itemDisplayContext, float partialTicks) {
            super.onRenderTick(livingEntity, state, itemStack, itemDisplayContext, partialTicks);
            ticks++;
        }
    }
}
