package com.alvavio.pointblank.platform.neoforge;

import com.alvavio.pointblank.ClientBootstrapEventHandler;
import com.alvavio.pointblank.CommonLoader;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.common.Mod;

/**
 * NeoForge entry point. FML constructs it with the mod's container active, which NeoforgePlatform
 * needs; the common start queues every registry entry and packet before the mod bus fires the
 * registry and payload registration events.
 */
@Mod("pointblank")
public class PointBlankNeoforgeMod {

    public PointBlankNeoforgeMod(Dist dist) {
        // Built here in the constructor, while FML has this mod's container active.
        NeoforgePlatform platform = new NeoforgePlatform();
        CommonLoader.getInstance().start(platform);
        // The client bootstrap handler is registered only on the physical client.
        if (dist.isClient()) {
            platform.getBootstrapEventBus().register(new ClientBootstrapEventHandler());
        }
    }
}
