/*
 * Checks the client's hand-swap paths for guns through the Fabric test host: selecting another
 * hotbar slot, a slot change during a shot, the swap-offhand key with guns that may or may not go
 * to the offhand, and a shift-click that gives a moved gun a new id. It also checks the server's
 * test for duplicate gun ids from creative slot packets. ClientEventHandler and
 * GunHandSwapCoordinator are singletons shared by all tests, while each test gets a fresh level,
 * player and connection. Hiding takes real time, so tickUntil keeps running host ticks and
 * inventory ticks, sleeping briefly between them, until a condition holds or two seconds pass.
 */
package com.alvavio.pointblank.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alvavio.pointblank.client.GunClientState.FireState;
import com.alvavio.pointblank.item.GunItem;
import com.alvavio.pointblank.item.ItemExtra;
import com.alvavio.pointblank.network.AimingChangeRequestPacket;
import com.alvavio.pointblank.platform.fabric.FabricPayload;
import com.alvavio.pointblank.util.MiscUtil;

import io.netty.buffer.Unpooled;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.FabricHost;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GunHandsTest {
    /**
     * Passed as both guns' third constructor argument and used as the lower bound on real time
     * before a main-hand swap completes.
     */
    private static final long HIDE_MILLIS = 150;
    /**
     * The last argument lets this gun go to the offhand: the swap key hides and sends it, while
     * MAIN_HAND_GUN's swap is refused.
     */
    private static final GunItem DUAL_GUN = new GunItem(new Item.Properties(), 30, HIDE_MILLIS, 150, 0, true, true);
    private static final GunItem MAIN_HAND_GUN = new GunItem(new Item.Properties(), 30, HIDE_MILLIS, 150, 0, true, false);

    @TempDir
    static Path gameDir;

    private final ClientEventHandler handler = ClientEventHandler.getInstance();
    private final GunHandSwapCoordinator coordinator = GunHandSwapCoordinator.getInstance();
    private final KeyMapping swapKey = Minecraft.getInstance().options.keySwapOffhand;
    private LocalPlayer player;
    private Inventory inventory;
    private ClientPacketListener connection;

    @BeforeAll
    static void start() throws Exception {
        FabricHost.start(gameDir);
    }

    @BeforeEach
    void joinWorld() {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.level = new ClientLevel();
        minecraft.player = player = new LocalPlayer(minecraft.level);
        minecraft.setConnection(connection = new ClientPacketListener());
        inventory = player.getInventory();
    }

    @Test
    void selectingTheOtherGunHidesTheOutgoingOneAndSettlesTheSlotAfterItsHideCooldown() throws Exception {
        ItemStack outgoing = gun(DUAL_GUN);
        inventory.setItem(0, outgoing);
        inventory.setItem(1, gun(DUAL_GUN));
        FabricHost.tick(1);
        // The outgoing gun's state is looked up by slot 0 as a main-hand stack, and is aimed so
        // the stop can be checked later.
        GunClientState state = GunClientState.getState(player, outgoing, 0, false);
        state.setAiming(true);

        inventory.setSelectedSlot(1);
        // The time is taken before arming, so the elapsed check below covers the whole hide.
        long armedAt = System.nanoTime();
        // What the hand renderer's tick does with the gun it still shows.
        assertTrue(handler.hasPendingMainHandSlotChange(player));
        // Arming needs the outgoing stack, the newly selected stack and the slot the handler still
        // reports, which is 0 here.
        assertTrue(coordinator.armMainHandSwap(player, outgoing, player.getMainHandItem(), handler.getCurrentInventorySlot()));
        assertEquals(FireState.HIDING, state.getFireState());
        FabricHost.tick(1);
        tickInventory();
        // After one more tick the hide has not finished, so the handler keeps reporting slot 0.
        assertFalse(handler.completeHandSwapIfReady(player));
        assertEquals(0, handler.getCurrentInventorySlot());

        assertTrue(tickUntil(() -> handler.completeHandSwapIfReady(player)));
        // The swap completes only once at least 150 ms, the hide time, have passed since arming.
        assertTrue(System.nanoTime() - armedAt >= HIDE_MILLIS * 1_000_000L);
        assertEquals(FireState.HIDDEN, state.getFireState());
        assertEquals(1, handler.getCurrentInventorySlot());
        assertFalse(handler.hasPendingMainHandSlotChange(player));

        // The stop of aiming went to the server, which applies it to that gun.
        FabricPayload<?> payload = (FabricPayload<?>) connection.getSent().get(0);
        assertTrue(payload.getData() instanceof AimingChangeRequestPacket);
        ServerPlayer serverPlayer = new ServerPlayer(new ServerLevel(new MinecraftServer()));
        ItemStack serverGun = outgoing.copy();
        // The server copy starts aiming, so the stop is visible once applied.
        GunItem.setAiming(serverGun, true);
        serverPlayer.getInventory().setItem(0, serverGun);
        // The payload goes through the registered client-to-server codec, so the round trip also
        // checks that the packet encodes and decodes.
        StreamCodec<? super RegistryFriendlyByteBuf, CustomPacketPayload> codec = PayloadTypeRegistry.playC2S().getCodec(payload.type());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        codec.encode(buf, payload);
        assertTrue(ServerPlayNetworking.receive(serverPlayer, codec.decode(buf)));
        // The default of true makes a missing aim tag fail too.
        assertFalse(MiscUtil.getTag(serverGun).getBooleanOr("aim", true));
    }

    @Test
    void aSlotChangeWhileTheGunFiresIsPostponedUntilTheShotEndsAndTheGunHides() throws Exception {
        ItemStack firing = gun(DUAL_GUN);
        inventory.setItem(0, firing);
        inventory.setItem(1, gun(DUAL_GUN));
        FabricHost.tick(1);
        GunClientState state = GunClientState.getState(player, firing, 0, false);
        // Setting the trigger and running one inventory tick puts the gun into a firing state.
        state.setTrigger(true);
        tickInventory();
        assertTrue(state.isFiring());

        inventory.setSelectedSlot(1);
        FabricHost.tick(1);
        // The selection is held at slot 0 while the shot runs, and a main-hand swap is active.
        assertEquals(0, inventory.getSelectedSlot());
        assertTrue(coordinator.hasActiveMainHandSwap(player));

        List<FireState> seen = new ArrayList<>();
        assertTrue(tickUntil(() -> {
            seen.add(state.getFireState());
            return handler.completeHandSwapIfReady(player);
        }));
        // The fire cooldown is seen before hiding starts, so the swap waits for the shot to end.
        assertTrue(seen.indexOf(FireState.FIRE_COOLDOWN_SINGLE) < seen.indexOf(FireState.HIDING));
        assertEquals(FireState.HIDDEN, state.getFireState());
        // Once the swap completes, both the inventory and the handler report slot 1.
        assertEquals(1, inventory.getSelectedSlot());
        assertEquals(1, handler.getCurrentInventorySlot());
    }

    @Test
    void swapHandsWithAGunThatMayGoToTheOffhandHidesItSendsTheSwapAndEndsWhenTheInventoryShowsIt() throws Exception {
        ItemStack gun = gun(DUAL_GUN);
        inventory.setItem(0, gun);
        FabricHost.tick(1);
        // With a gun that may go to the offhand, pressing the swap key starts hiding it.
        pressSwapKey();
        GunClientState state = GunClientState.getState(player, gun, 0, false);
        assertEquals(FireState.HIDING, state.getFireState());

        // What the hand renderer's tick does while the swap runs.
        assertTrue(tickUntil(() -> {
            // While the hide runs, the swap does not advance; the loop ends once the swap packet
            // has been sent.
            assertFalse(handler.advanceOffhandSwapIfReady(player, player.getMainHandItem(), player.getOffhandItem()));
            return !connection.getSent().isEmpty();
        }));
        ServerboundPlayerActionPacket sent = (ServerboundPlayerActionPacket) connection.getSent().get(0);
        assertEquals(ServerboundPlayerActionPacket.Action.SWAP_ITEM_WITH_OFFHAND, sent.getAction());
        // These are the same arguments as below; only the inventory differs, so the swap advances
        // only once the inventory shows the gun in the offhand.
        assertFalse(handler.advanceOffhandSwapIfReady(player, gun, ItemStack.EMPTY));

        // The server's answer reaches the inventory.
        inventory.setItem(Inventory.SLOT_OFFHAND, gun);
        inventory.setItem(0, ItemStack.EMPTY);
        assertTrue(handler.advanceOffhandSwapIfReady(player, gun, ItemStack.EMPTY));
        // The swap is over, and the next inventory tick draws the gun in the offhand.
        assertFalse(coordinator.hasActiveSwap(player));
        tickInventory();
        assertTrue(state.isDrawing());
    }

    @Test
    void swapHandsWithAGunThatMayNotGoToTheOffhandIsRefusedAndWithoutGunsIsLeftToTheGame() {
        ItemStack gun = gun(MAIN_HAND_GUN);
        inventory.setItem(0, gun);
        FabricHost.tick(1);
        pressSwapKey();
        // The swap is refused: no swap starts, nothing is sent, the gun stays in the main hand and
        // its state stays idle.
        assertFalse(coordinator.hasActiveSwap(player));
        assertTrue(connection.getSent().isEmpty());
        assertSame(gun, player.getMainHandItem());
        assertEquals(FireState.IDLE, GunClientState.getState(player, gun, 0, false).getFireState());
        // The click is consumed, so the game does not swap the gun either.
        assertFalse(swapKey.consumeClick());

        inventory.setItem(0, new ItemStack(new Item(new Item.Properties())));
        pressSwapKey();
        // Without a gun the click is left for the game to consume, and the mod sends nothing.
        assertTrue(swapKey.consumeClick());
        assertTrue(connection.getSent().isEmpty());
    }

    @Test
    void aGunShiftClickedIntoTheSelectedSlotKeepsItsStateWhenTheMoveGivesItANewId() {
        ItemStack moved = gun(DUAL_GUN);
        // Slot 20 is in the main inventory, outside the hotbar.
        inventory.setItem(20, moved);
        FabricHost.tick(1);
        GunClientState state = GunClientState.getState(player, moved, 20, false);
        // What the container screen mixins do on a shift-click, before the stack leaves its slot.
        SelectedMainHandQuickMoveTracker.getInstance().recordQuickMoveCandidate(player, moved);
        // The copy with a fresh id stands in for the stack that arrives in the selected slot.
        ItemStack arrived = moved.copy();
        GunItem.assignFreshItemStackId(arrived);
        inventory.setItem(20, ItemStack.EMPTY);
        inventory.setItem(0, arrived);
        FabricHost.tick(1);
        assertNotEquals(state.getId(), GunItem.getItemStackId(arrived));
        // Although the ids differ, the recorded candidate lets the lookup for the arrived stack
        // return the moved gun's state.
        assertSame(state, GunClientState.getState(player, arrived, 0, false));

        inventory.setSelectedSlot(1);
        FabricHost.tick(1);
        // After another slot is selected, the same lookup no longer returns the carried state.
        assertNotSame(state, GunClientState.getState(player, arrived, 0, false));
    }

    @Test
    void aCreativeSlotPacketThatWouldDuplicateAGunIdGetsAFreshIdButAGunPutBackInItsSlotKeepsIt() {
        ServerPlayer serverPlayer = new ServerPlayer(new ServerLevel(new MinecraftServer()));
        ItemStack held = gun(DUAL_GUN);
        serverPlayer.getInventory().setItem(0, held);
        UUID id = GunItem.getItemStackId(held);

        // What the mixin does for a copy sent to hotbar slot 1 (menu slot 37), then to slot 0 (36).
        ItemStack copy = held.copy();
        // A copy headed for the empty menu slot 37 conflicts, because the original with the same
        // id is in menu slot 36.
        assertTrue(GunItem.hasConflictingItemStackId(serverPlayer, copy, serverPlayer.inventoryMenu.getSlot(37).getItem()));
        GunItem.assignFreshItemStackId(copy);
        assertNotEquals(id, GunItem.getItemStackId(copy));
        // A copy headed for slot 36, which holds the original, has no conflict, so a gun put back
        // in its own slot keeps its id.
        assertFalse(GunItem.hasConflictingItemStackId(serverPlayer, held.copy(), serverPlayer.inventoryMenu.getSlot(36).getItem()));
    }

    private static ItemStack gun(GunItem item) {
        ItemStack stack = new ItemStack(item);
        GunItem.assignFreshItemStackId(stack);
        return stack;
    }

    private void pressSwapKey() {
        // Pressing and releasing before the tick registers one click without leaving the key down.
        swapKey.setDown(true);
        swapKey.setDown(false);
        FabricHost.tick(1);
    }

    /** What InventoryMixin does at the end of the client's inventory tick. */
    private void tickInventory() {
        // Slots 0 to 35 are the main inventory; only the selected slot is ticked as held.
        for (int i = 0; i < 36; i++) {
            ItemStack stack = inventory.getItem(i);
            if (stack.getItem() instanceof ItemExtra item) {
                item.clientInventoryTick(stack, player.level(), player, i, false, i == inventory.getSelectedSlot());
            }
        }
        // The offhand is ticked with the offhand flag set and as not selected.
        ItemStack offhand = player.getOffhandItem();
        if (offhand.getItem() instanceof ItemExtra item) {
            item.clientInventoryTick(offhand, player.level(), player, Inventory.SLOT_OFFHAND, true, false);
        }
    }

    /** Client ticks until the check holds, for up to two seconds. */
    private boolean tickUntil(BooleanSupplier done) throws InterruptedException {
        // The deadline is 2,000,000,000 ns, two seconds from now.
        long deadline = System.nanoTime() + 2_000_000_000L;
        while (System.nanoTime() < deadline) {
            FabricHost.tick(1);
            tickInventory();
            if (done.getAsBoolean()) {
                return true;
            }
            // A 5 ms sleep lets real-time cooldowns pass, so the 150 ms hide takes about 30 rounds
            // plus the time the ticks themselves take.
            Thread.sleep(5);
        }
        return false;
    }
}
