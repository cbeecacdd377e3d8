/*
 * Checks the NeoForge platform layer in two ways. Entries given to its deferred item and sound
 * registries must be created and registered when the mod bus posts each registry's RegisterEvent.
 * Listeners added to the mod's own event bus must act on the NeoForge events posted to
 * NeoForge.EVENT_BUS. Each test gets a fresh platform, built while a mod container named
 * pointblank and holding the test's mod bus is active. The render test also sets and then clears
 * Minecraft's client level, which is shared by every test.
 */
package com.alvavio.pointblank.platform.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alvavio.pointblank.event.InputEvent;
import com.alvavio.pointblank.event.RenderLivingEvent;
import com.alvavio.pointblank.event.ViewportEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class NeoforgePlatformTest {
    private final IEventBus modBus = new IEventBus();
    private NeoforgePlatform platform;

    @BeforeEach
    void createPlatform() {
        // The platform is built only after this container is made active, and the later
        // RegisterEvent posts on modBus reach it only because it found that bus through the active
        // container.
        ModLoadingContext.get().setActiveContainer(new ModContainer("pointblank", modBus));
        platform = new NeoforgePlatform();
    }

    @Test
    void deferredEntriesAreRegisteredAtTheRegistryEventWithTheirIds() {
        Supplier<Item> gun = platform.getItemRegistry().register("test_gun", () -> new Item(platform.createItemProperties()));
        Supplier<SoundEvent> shot = platform.getSoundRegistry().register("shot",
                () -> new SoundEvent(Identifier.fromNamespaceAndPath("pointblank", "shot")));
        // Called before any registry event is posted; the item and sound suppliers are expected to
        // resolve only once those events arrive below.
        platform.onRegistrationCompleted();

        // One event per registry: the item event must register test_gun under namespace
        // pointblank, and the sound event must register the shot sound.
        modBus.post(new RegisterEvent(BuiltInRegistries.ITEM));
        modBus.post(new RegisterEvent(BuiltInRegistries.SOUND_EVENT));
        Identifier gunId = Identifier.fromNamespaceAndPath("pointblank", "test_gun");
        assertSame(gun.get(), BuiltInRegistries.ITEM.getValue(gunId));
        // The item's id equals the key it was registered under, so createItemProperties picked up
        // the key that was current while the gun supplier ran.
        assertEquals(ResourceKey.create(Registries.ITEM, gunId), gun.get().getId());
        assertSame(shot.get(), BuiltInRegistries.SOUND_EVENT.getValue(Identifier.fromNamespaceAndPath("pointblank", "shot")));
        // Outside an item supplier no key is current, so the properties get no id.
        assertNull(new Item(platform.createItemProperties()).getId());
    }

    @Test
    void commonListenersChangesReachTheNeoforgeEvents() {
        // The listener sets yaw to 90 on an event posted with yaw 10, pitch 20 and roll 0; the
        // expected yaw is 90 with pitch still 20, so the change is written back and the other
        // fields pass through untouched.
        platform.getEventBus().addListener(ViewportEvent.ComputeCameraAngles.class,
                event -> ((ViewportEvent.ComputeCameraAngles) event).setYaw(90f));
        platform.getEventBus().addListener(InputEvent.InteractionKeyMappingTriggered.class, event -> event.setCanceled(true));

        var angles = NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.ViewportEvent.ComputeCameraAngles(10f, 20f, 0f));
        assertEquals(90f, angles.getYaw());
        assertEquals(20f, angles.getPitch());
        // Cancelling the common interaction event must cancel the NeoForge one, and the cancelled
        // event then reports that the hand should not swing.
        var interaction = NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.InputEvent.InteractionKeyMappingTriggered());
        assertTrue(interaction.isCanceled());
        assertFalse(interaction.shouldSwingHand());
    }

    @Test
    void playerRendersResolveTheLivingEntityOfTheRenderState() {
        List<Object> entities = new ArrayList<>();
        platform.getEventBus().addListener(RenderLivingEvent.Pre.class,
                event -> entities.add(((RenderLivingEvent<?, ?, ?>) event).getEntity()));
        ClientLevel level = new ClientLevel();
        Player player = new Player(level);
        level.addEntity(player);

        // The render state carries only the entity id, so the common event's entity has to be
        // looked up by that id in Minecraft's current client level.
        AvatarRenderState renderState = new AvatarRenderState();
        renderState.id = player.getId();
        // Posted before any level is set, so the lookup has nowhere to search.
        NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(renderState, null));
        Minecraft.getInstance().level = level;
        NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(renderState, null));
        renderState.id = -1;
        NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(renderState, null));
        // Clearing the level afterwards keeps the shared Minecraft instance from carrying this
        // level into other tests.
        Minecraft.getInstance().level = null;
        // Without a level, with the player's id, with an id no entity has.
        assertEquals(Arrays.asList(null, player, null), entities);
    }
}
