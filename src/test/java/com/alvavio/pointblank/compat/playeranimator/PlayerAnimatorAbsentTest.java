/*
 * Starts the Fabric host without the player animator mod marked as loaded. It then checks that a
 * local player's animation data holds nothing under the mod's animation id, so client setup added
 * no animation layer.
 */
package com.alvavio.pointblank.compat.playeranimator;

import static org.junit.jupiter.api.Assertions.assertNull;

import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;

import java.nio.file.Path;

import net.fabricmc.loader.FabricHost;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.Identifier;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlayerAnimatorAbsentTest {
    @TempDir
    Path gameDir;

    @Test
    void withoutPlayerAnimatorClientSetupRegistersNoLayer() throws Exception {
        FabricHost.start(gameDir);

        assertNull(PlayerAnimationAccess.getPlayerAssociatedData(new LocalPlayer(new ClientLevel()))
                .get(Identifier.fromNamespaceAndPath("pointblank", "animation")));
    }
}
