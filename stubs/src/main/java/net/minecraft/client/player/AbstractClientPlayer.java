// Stand-in for Minecraft's client player base: its skin.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerSkin;


public class AbstractClientPlayer extends net.minecraft.world.entity.player.Player {
    /** No skin is downloaded here: every player wears the game's default wide skin. */
    private static final PlayerSkin DEFAULT_SKIN = new PlayerSkin(new ClientAsset.ResourceTexture(
            Identifier.withDefaultNamespace("entity/player/wide/steve"),
            Identifier.withDefaultNamespace("textures/entity/player/wide/steve.png")));

    public AbstractClientPlayer(ClientLevel level) {
        super(level);
    }

    public PlayerSkin getSkin() {
        return DEFAULT_SKIN;
    }
}
