// Stand-in for GeckoLib 5's client-side render provider of an animatable item: the item's own, made once through GeoItem#createGeoRenderer when first asked for.
package software.bernie.geckolib.animatable.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.renderer.GeoItemRenderer;

public interface GeoRenderProvider {
    GeoRenderProvider DEFAULT = new GeoRenderProvider() {
    };
    /** The provider each item gave. */
    Map<Item, GeoRenderProvider> PROVIDERS = new ConcurrentHashMap<>();

    static GeoRenderProvider of(ItemStack itemStack) {
        return of(itemStack.getItem());
    }

    /** The default provider, which has no renderer, for an item that gives none. */
    static GeoRenderProvider of(Item item) {
        return PROVIDERS.computeIfAbsent(item, key -> {
            GeoRenderProvider[] provider = {DEFAULT};
            if (key instanceof GeoItem geoItem) {
                geoItem.createGeoRenderer(created -> provider[0] = created);
            }
            return provider[0];
        });
    }

    default @Nullable GeoItemRenderer<?> getGeoItemRenderer() {
        return null;
    }
}
