/*
 * Drives the Fabric networking path inside one JVM. The server's join event, or a direct send,
 * queues payloads on the test player's connection. deliverSentPayloads encodes each payload with
 * the codec registered for its type, decodes it, hands it to client networking and then advances
 * the host one tick. The first test checks that recipes and persistent player data reach the
 * client. The second checks that the enabled item indices come back. The host starts once for the
 * class.
 */
package com.alvavio.pointblank.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.alvavio.pointblank.Platform;
import com.alvavio.pointblank.crafting.PointBlankIngredient;
import com.alvavio.pointblank.crafting.PointBlankRecipe;
import com.alvavio.pointblank.platform.fabric.PersistentDataSupport;
import com.alvavio.pointblank.registry.ItemRegistry;

import io.netty.buffer.Unpooled;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.FabricHost;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SyncPacketsTest {
    @TempDir
    static Path gameDir;

    /**
     * JUnit makes a new instance per test method by default, so each test has its own server,
     * players and connection. The sent count checked later only covers that test's payloads.
     */
    private final MinecraftServer server = new MinecraftServer();
    private final ServerSidePlayer serverPlayer = new ServerSidePlayer(new ServerLevel(server));
    private final ClientSidePlayer clientPlayer = new ClientSidePlayer();

    @BeforeAll
    static void start() throws Exception {
        FabricHost.start(gameDir);
    }

    @Test
    void loginSendsTheRecipesAndPlayerDataWhichTheClientKeeps() {
        ResourceKey<net.minecraft.world.item.crafting.Recipe<?>> id =
                ResourceKey.create(Registries.RECIPE, Identifier.fromNamespaceAndPath("pointblank", "rifle"));
        PointBlankRecipe recipe = new PointBlankRecipe("guns", new ItemStack(Items.GOLD_INGOT),
                List.of(PointBlankIngredient.of(Items.IRON_INGOT, 3)));
        // The server's recipes are replaced with this one alone, so exactly one synced recipe is
        // expected on the client.
        server.getRecipeManager().replaceRecipes(List.of(new RecipeHolder<>(id, recipe)));
        CompoundTag slotMapping = new CompoundTag();
        slotMapping.put("scope", new CompoundTag());
        // Stored under the same key that the client's data is read from at the end.
        serverPlayer.data.put("pointblank:attachmentSlotMapping", slotMapping);
        // Set before delivery, so the player data that arrives has this client player to land on.
        Minecraft.getInstance().player = clientPlayer;

        // Fires the join callbacks as a login would, with null passed as the packet sender.
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(serverPlayer.connection, null, server);
        // Two payloads are expected, one carrying the recipes and one carrying the player data.
        deliverSentPayloads(2);

        List<RecipeHolder<?>> synced = PointBlankRecipe.getClientRecipes();
        assertEquals(1, synced.size());
        assertEquals(id, synced.get(0).id());
        PointBlankRecipe syncedRecipe = (PointBlankRecipe) synced.get(0).value();
        assertSame(Items.GOLD_INGOT, syncedRecipe.getResult().getItem());
        // The ingredient's count of 3 survives the encode and decode.
        assertEquals(3, syncedRecipe.getIngredients().get(0).getCount());
        assertEquals(slotMapping, clientPlayer.data.getCompound("pointblank:attachmentSlotMapping").orElseThrow());
    }

    @Test
    void playerDataPacketRestoresTheEnabledItems() {
        ItemRegistry.ITEMS.register("first", () -> new Item(Platform.getInstance().createItemProperties()));
        ItemRegistry.ITEMS.register("second", () -> new Item(Platform.getInstance().createItemProperties()));
        // The index is the position of "second" among the registry's names. It depends on how many
        // items were registered before it, so it is looked up rather than fixed.
        int second = List.copyOf(ItemRegistry.ITEMS.getItemsByName().keySet()).indexOf("second");

        Platform.getInstance().getNetworkService().sendToClient(
                new ClientBoundPlayerDataSyncPacket(new CompoundTag(), List.of(second)), serverPlayer);
        deliverSentPayloads(1);

        // After delivery, only the index that was sent is enabled.
        assertEquals(List.of(second), ItemRegistry.ITEMS.getEnabledItems());
    }

    /** Writes what the server sent with its payload codec, reads it on the client and runs a tick. */
    private void deliverSentPayloads(int expected) {
        // The count check fails the test if the server sent too few or too many payloads.
        List<Object> sent = serverPlayer.connection.getSent();
        assertEquals(expected, sent.size());
        for (Object payload : sent) {
            CustomPacketPayload.Type<?> type = ((CustomPacketPayload) payload).type();
            // The codec comes from the server-to-client play registry for the payload's own type.
            StreamCodec<? super RegistryFriendlyByteBuf, CustomPacketPayload> codec = PayloadTypeRegistry.playS2C().getCodec(type);
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
            // Encoding into a real buffer and decoding it again tests the codec, not just the
            // object that is handed across.
            codec.encode(buf, (CustomPacketPayload) payload);
            ClientPlayNetworking.receive(codec.decode(buf));
        }
        // A single tick, run after all payloads have been received and before the assertions.
        FabricHost.tick(1);
    }

    /** A player with the persistent data that the Fabric entity mixin gives every player. */
    private static class ServerSidePlayer extends ServerPlayer implements PersistentDataSupport {
        /**
         * The same tag is returned each time, so whatever the test puts in is what the sync code
         * reads.
         */
        final CompoundTag data = new CompoundTag();

        ServerSidePlayer(ServerLevel level) {
            super(level);
        }

        @Override
        public CompoundTag getPointBlankPersistentData() {
            return data;
        }
    }

    /**
     * Client-side counterpart, whose data field shows what the received packet stored.
     */
    private static class ClientSidePlayer extends LocalPlayer implements PersistentDataSupport {
        final CompoundTag data = new CompoundTag();

        ClientSidePlayer() {
            super(new ClientLevel());
        }

        @Override
        public CompoundTag getPointBlankPersistentData() {
            return data;
        }
    }
}
