// Stand-in for Minecraft's resource: the pack it came from, its contents and its metadata.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

import net.minecraft.server.packs.PackResources;

public class Resource {
    private final PackResources source;
    private final IoSupplier<InputStream> streamSupplier;
    private final IoSupplier<ResourceMetadata> metadataSupplier;

    public Resource(PackResources source, IoSupplier<InputStream> streamSupplier,
            IoSupplier<ResourceMetadata> metadataSupplier) {
        this.source = source;
        this.streamSupplier = streamSupplier;
        this.metadataSupplier = metadataSupplier;
    }

    public PackResources source() {
        return source;
    }

    public InputStream open() throws IOException {
        return streamSupplier.get();
    }

    /**
     * Calls the supplier on every call; Minecraft's reads the metadata once and keeps it.
     */
    public ResourceMetadata metadata() throws IOException {
        return metadataSupplier.get();
    }
}
