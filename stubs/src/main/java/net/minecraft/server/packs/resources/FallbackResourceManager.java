// Stand-in for Minecraft's resources of one namespace, looked up through the packs in order.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;

public class FallbackResourceManager {
    protected final List<PackEntry> fallbacks = new ArrayList<>();
    private final PackType type;

    public FallbackResourceManager(PackType type) {
        this.type = type;
    }

    public void push(PackResources pack) {
        fallbacks.add(new PackEntry(pack.location().id(), pack, null));
    }

    /** The resource from every pack that has it, the last pack (the top one) last. */
    public List<Resource> getResourceStack(Identifier location) {
        List<Resource> stack = new ArrayList<>();
        for (PackEntry entry : fallbacks) {
            IoSupplier<InputStream> resource = entry.resources().getResource(type, location);
            if (resource != null) {
                // Pack filters are ignored and metadata is always empty here, unlike Minecraft.
                stack.add(new Resource(entry.resources(), resource, ResourceMetadata.EMPTY_SUPPLIER));
            }
        }
        return stack;
    }

    public static ResourceMetadata parseMetadata(IoSupplier<InputStream> supplier) throws IOException {
        try (InputStream stream = supplier.get()) {
            return ResourceMetadata.fromJsonStream(stream);
        }
    }

    /** A pack, and which resources of packs below it it hides. */
    public record PackEntry(String name, PackResources resources, Predicate<Identifier> filter) {
        public boolean isFiltered(Identifier location) {
            return filter != null && filter.test(location);
        }
    }
}
