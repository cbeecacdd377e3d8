/*
 * Drives a gun built from the test JSON definition through the Fabric test host to check how held
 * attack and use keys become client fire and aim states. It also checks which aiming change the
 * client sends and how the server's handler applies it, and how a pending main-hand slot change
 * holds the keys back. Before each test a fresh client level, player and connection are set up,
 * both keys are released and one tick runs. The tick helper runs one host tick and then the gun's
 * own inventory tick as the selected main-hand stack. Sent packets are counted on the fresh
 * connection, so the counts are per test.
 */
package com.alvavio.pointblank.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alvavio.pointblank.client.GunClientState.FireState;
import com.alvavio.pointblank.item.GunItem;
import com.alvavio.pointblank.item.ItemBuilder;
import com.alvavio.pointblank.util.MiscUtil;
import com.google.gson.JsonParser;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.client.player.ClientPreAttackCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.FabricHost;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The gun comes from the test definition (items/testgun.json): it aims and fires without cooldowns.
 */
class AimAndFireTest {
    @TempDir
    static Path gameDir;
    /**
     * Built once in start and shared by every test; each test gives it a fresh stack id through
     * held.
     */
    private static GunItem gun;

    private final Minecraft minecraft = Minecraft.getInstance();
    private LocalPlayer player;
    private ClientPacketListener connection;

    @BeforeAll
    static void start() throws Exception {
        FabricHost.start(gameDir);
        // The definition is read from the test resources as a file path, so the resource must live
        // on the file system.
        Path definition = Path.of(AimAndFireTest.class.getResource("/assets/pointblank/items/testgun.json").toURI());
        gun = ((GunItem.Builder) ItemBuilder.fromPath(definition, false)).build();
    }

    @BeforeEach
    void joinWorld() {
        minecraft.level = new ClientLevel();
        minecraft.player = player = new LocalPlayer(minecraft.level);
        // A new connection per test empties the list of sent packets that the assertions count.
        minecraft.setConnection(connection = new ClientPacketListener());
        // The keys a test left held are released.
        minecraft.options.keyAttack.setDown(false);
        minecraft.options.keyUse.setDown(false);
        // One tick with both keys up, so no press from an earlier test carries into this one.
        FabricHost.tick(1);
    }

    @Test
    void holdingAttackFiresOneShotAndTheAttackIsTheGunsWhileWithoutAGunItIsTheGames() {
        ItemStack stack = held(gun);
        GunClientState state = GunClientState.getMainHeldState();
        // With a gun in the selected slot, the pre-attack callback returns true, which cancels the
        // game's own attack.
        assertTrue(attackCancelled());

        minecraft.options.keyAttack.setDown(true);
        List<FireState> seen = new ArrayList<>();
        // Four ticks with attack held give one shot, a cooldown and then two idle ticks, since a
        // single-fire gun does not fire again while the key stays down.
        for (int i = 0; i < 4; i++) {
            tick(stack);
            seen.add(state.getFireState());
        }
        // One shot a press, however long the key is held.
        assertEquals(List.of(FireState.FIRE_SINGLE, FireState.FIRE_COOLDOWN_SINGLE, FireState.IDLE, FireState.IDLE), seen);
        // Releasing for one tick and pressing again starts a new shot on the next tick.
        minecraft.options.keyAttack.setDown(false);
        tick(stack);
        minecraft.options.keyAttack.setDown(true);
        tick(stack);
        assertEquals(FireState.FIRE_SINGLE, state.getFireState());

        // Replacing the gun with a plain item makes the callback return false, leaving the attack
        // to the game.
        player.getInventory().setItem(0, new ItemStack(new Item(new Item.Properties())));
        assertFalse(attackCancelled());
    }

    @Test
    void holdingUseAimsAndTheServerRecordsItReleasingStopsBothAndAGunThatCannotAimDoesNot() {
        KeyMapping useKey = minecraft.options.keyUse;
        ItemStack stack = held(gun);
        GunClientState state = GunClientState.getMainHeldState();
        useKey.setDown(true);
        tick(stack);
        tick(stack);
        assertTrue(state.isAiming());
        // Starting to aim sends exactly one packet; the release below sends a second one.
        assertEquals(1, connection.getSent().size());
        assertServerAims(stack, true);

        useKey.setDown(false);
        tick(stack);
        assertFalse(state.isAiming());
        assertServerAims(stack, false);

        // The gun is built from inline JSON that turns aiming off.
        ItemStack cannotAim = held(new GunItem.Builder()
                .withJsonObject(JsonParser.parseString("{\"name\":\"noaim\",\"aimingEnabled\":false}").getAsJsonObject())
                .build());
        useKey.setDown(true);
        tick(cannotAim);
        assertFalse(GunClientState.getMainHeldState().isAiming());
        // The count stays at 2 from the aim and its release, so a gun that cannot aim sends
        // nothing.
        assertEquals(2, connection.getSent().size());
    }

    @Test
    void whileAHandSwapRunsTheHeldUseKeyDoesNotAimTheOutgoingGunAgain() {
        ItemStack outgoing = held(gun);
        GunClientState state = GunClientState.getMainHeldState();
        // A second stack of the same gun is placed in slot 1, so selecting it starts a swap
        // between two guns.
        player.getInventory().setItem(1, new ItemStack(gun));
        minecraft.options.keyUse.setDown(true);
        minecraft.options.keyAttack.setDown(true);
        tick(outgoing);
        // A single tick with both keys held both aims and fires the outgoing gun.
        assertTrue(state.isAiming() && state.isFiring());

        // The shot postpones the slot change, and the swap releases the aim.
        player.getInventory().setSelectedSlot(1);
        tick(outgoing);
        // The slot change is still pending because of the shot, yet the outgoing gun's aim is
        // already released.
        assertTrue(GunHandSwapCoordinator.getInstance().hasActiveMainHandSwap(player));
        assertFalse(state.isAiming());
    }

    @Test
    void aGunSelectedBetweenTicksTakesTheKeysOnlyOnceTheSlotChangeSettles() {
        ItemStack rifle = held(gun);
        ItemStack carbine = new ItemStack(gun);
        // A fresh id gives the carbine its own client state rather than sharing the rifle's.
        GunItem.assignFreshItemStackId(carbine);
        player.getInventory().setItem(1, carbine);
        tick(rifle);

        // The mouse wheel selects the carbine between two ticks, with use held and attack clicked.
        player.getInventory().setSelectedSlot(1);
        minecraft.options.keyUse.setDown(true);
        minecraft.options.keyAttack.setDown(true);
        // On the tick where the selection changed, the held keys neither aim nor fire the carbine
        // and nothing is sent.
        tick(carbine);
        GunClientState state = GunClientState.getMainHeldState();
        assertFalse(state.isAiming());
        assertEquals(FireState.IDLE, state.getFireState());
        assertTrue(connection.getSent().isEmpty());

        // The change settled at that tick's end, so the held use key aims the carbine now.
        tick(carbine);
        assertTrue(state.isAiming());
        assertEquals(1, connection.getSent().size());
    }

    private ItemStack held(GunItem item) {
        ItemStack stack = new ItemStack(item);
        GunItem.assignFreshItemStackId(stack);
        player.getInventory().setItem(0, stack);
        return stack;
    }

    private boolean attackCancelled() {
        // The callback's return value is whether the attack is cancelled.
        return ClientPreAttackCallback.EVENT.invoker().onClientPlayerPreAttack(minecraft, player, 1);
    }

    /** A client tick, with what InventoryMixin does for the selected gun. */
    private void tick(ItemStack stack) {
        // The host tick runs first so the gun's inventory tick sees this tick's key state.
        FabricHost.tick(1);
        ((GunItem) stack.getItem()).clientInventoryTick(stack, player.level(), player, 0, false, true);
    }

    /** The server's handler, given the last change the client sent, records it on that gun. */
    private void assertServerAims(ItemStack stack, boolean aiming) {
        // A fresh server player holds a copy of the client's stack, so the handler finds the gun
        // by its stack id.
        ServerPlayer serverPlayer = new ServerPlayer(new ServerLevel(new MinecraftServer()));
        ItemStack serverGun = stack.copy();
        // The server copy starts in the opposite aim state, so the check below passes only if the
        // packet changed it.
        GunItem.setAiming(serverGun, !aiming);
        serverPlayer.getInventory().setItem(0, serverGun);
        List<Object> sent = connection.getSent();
        // Only the last packet sent is replayed, which is the newest aiming change.
        assertTrue(ServerPlayNetworking.receive(serverPlayer, (CustomPacketPayload) sent.get(sent.size() - 1)));
        // The default is also the opposite value, so a missing aim tag fails as well.
        assertEquals(aiming, MiscUtil.getTag(serverGun).getBooleanOr("aim", !aiming));
    }
}
