package com.alvavio.pointblank;

import com.alvavio.pointblank.platform.fabric.FabricPlatform;

import net.fabricmc.api.ModInitializer;

/**
 * Fabric main entry point; the loader calls it before the client one.
 */
public class PointBlankMod implements ModInitializer {

    @Override
    public void onInitialize() {
        CommonLoader.getInstance().start(new FabricPlatform());
    }
}
