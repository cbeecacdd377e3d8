/*
 * Checks the bridge to the player animation library once the library is reported loaded and the
 * host is started. The bridge builds identifiers from a namespace and a path. It hands out a
 * ModifierLayer for a location it has registered, and null for a location whose factory makes a
 * plain animation or for a null location.
 */
package com.alvavio.pointblank.compat.playeranimator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;

import java.nio.file.Path;

import net.fabricmc.loader.FabricHost;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.Identifier;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlayerAnimatorJoinTest {
    @TempDir
    Path gameDir;

    @Test
    void clientSetupRegistersTheLayerAndTheBridgeHandsItOut() throws Exception {
        // The library is marked loaded before the start, so the setup that runs during the start
        // sees it as present.
        FabricLoader.getInstance().setModLoaded("playeranimator", "2.0.0");
        FabricHost.start(gameDir);

        Object location = PlayerAnimatorBridge.createLocation("pointblank", "animation");
        assertEquals(Identifier.fromNamespaceAndPath("pointblank", "animation"), location);
        // A layer that is no ModifierLayer is not handed out.
        Object plainLocation = PlayerAnimatorBridge.createLocation("pointblank", "plain");
        PlayerAnimatorBridge.registerFactory(plainLocation, 1, player -> new IAnimation() {
        });

        LocalPlayer player = new LocalPlayer(new ClientLevel());
        // The test itself never registers the "animation" location, so a non-null layer here can
        // only come from the setup run by the start.
        ModifierLayer<IAnimation> layer = PlayerAnimatorBridge.getAnimationLayer(player, location);
        assertNotNull(layer);
        assertNull(PlayerAnimatorBridge.getAnimationLayer(player, plainLocation));
        assertNull(PlayerAnimatorBridge.getAnimationLayer(player, null));
    }
}
