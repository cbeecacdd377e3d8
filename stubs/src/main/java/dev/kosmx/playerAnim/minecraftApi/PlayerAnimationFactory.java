// Stand-in for Player Animator's per-player layer factory and its registry.
package dev.kosmx.playerAnim.minecraftApi;

import dev.kosmx.playerAnim.api.layered.IAnimation;


import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.Identifier;

@FunctionalInterface
public interface PlayerAnimationFactory {
    FactoryHolder ANIMATION_DATA_FACTORY = new FactoryHolder();

    IAnimation invoke(AbstractClientPlayer player);

    /**
     * The registered factories by layer id; each player gets one layer from each. The priority
     * orders layers in the player's animation stack, which the stand-in does not keep.
     */
    final class FactoryHolder {
        private final Map<Identifier, PlayerAnimationFactory> factories = new LinkedHashMap<>();

        private FactoryHolder() {
        }

        public synchronized void registerFactory(Identifier id, int priority, PlayerAnimationFactory factory) {
            factories.put(id, factory);
        }

        /** Creates a player's layers, as the game does when the player is created. */
        synchronized Map<Identifier, IAnimation> createLayers(AbstractClientPlayer player) {
            Map<Identifier, IAnimation> layers = new LinkedHashMap<>();
            factories.forEach((id, factory) -> {
                IAnimation layer = factory.invoke(player);
                if (layer != null) {
                    layers.put(id, layer);
                }
            });
            return layers;
        }
    }
}
