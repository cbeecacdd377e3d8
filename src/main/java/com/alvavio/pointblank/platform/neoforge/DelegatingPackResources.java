package com.alvavio.pointblank.platform.neoforge;

import com.alvavio.pointblank.platform.fabric.ExtensionPackResources;

import java.util.List;

import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.metadata.pack.PackMetadataSection;

/**
 * One pack over the mod's extension packs, under the name the NeoForge classes use; the Fabric
 * class serves both loaders.
 */
public class DelegatingPackResources extends ExtensionPackResources {

    /**
     * All arguments pass unchanged to ExtensionPackResources; this subclass adds no state or
     * behaviour.
     */
    public DelegatingPackResources(PackLocationInfo info, PackMetadataSection packMeta,
            List<? extends PackResources> packs) {
        super(info, packMeta, packs);
    }
}
