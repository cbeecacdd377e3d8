// Stand-in for Player Animator's access to a player's animation data.
package dev.kosmx.playerAnim.minecraftApi;

import dev.kosmx.playerAnim.api.layered.IAnimation;


import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.Identifier;

public final class PlayerAnimationAccess {
    private static final Map<AbstractClientPlayer, PlayerAssociatedAnimationData> DATA = new WeakHashMap<>();

    private PlayerAnimationAccess() {
    }

    /** The player's layers are created at the first call for that player. */
    public static PlayerAssociatedAnimationData getPlayerAssociatedData(AbstractClientPlayer player) {
        synchronized (DATA) {
            return DATA.computeIfAbsent(player, p -> new PlayerAssociatedAnimationData(
                    PlayerAnimationFactory.ANIMATION_DATA_FACTORY.createLayers(p)));
        }
    }

    /** A player's animation layers by the id their factory was registered under. */
    public static final class PlayerAssociatedAnimationData {
        private final Map<Identifier, IAnimation> layers;

        private PlayerAssociatedAnimationData(Map<Identifier, IAnimation> layers) {
            this.layers = layers;
        }

        public IAnimation get(Identifier id) {
            return layers.get(id);
        }
    }
}
