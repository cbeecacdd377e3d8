package com.alvavio.pointblank.platform.neoforge;

import java.io.InputStream;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.AbstractPackResources;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.metadata.MetadataSectionType;
import net.minecraft.server.packs.metadata.pack.PackMetadataSection;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.resources.IoSupplier;

/**
 * One pack over the mod's extension packs: a resource comes from the first child that has it,
 * listings and closing go to every child. Like the Fabric pack, it reports only the "pointblank"
 * namespace and serves only the "pack" metadata section, from the metadata given.
 */
public class DelegatingPackResources extends AbstractPackResources {
    private final PackMetadataSection packMeta;
    private final List<PackResources> children;

    public DelegatingPackResources(PackLocationInfo info, PackMetadataSection packMeta,
            List<? extends PackResources> packs) {
        super(info);
        this.packMeta = packMeta;
        this.children = List.copyOf(packs);
    }

    public Collection<PackResources> getChildren() {
        return children;
    }

    /**
     * Opening the pack, primary or full, gives this same instance.
     */
    public Pack.ResourcesSupplier supplier() {
        return new Pack.ResourcesSupplier() {
            @Override
            public PackResources openPrimary(PackLocationInfo location) {
                return DelegatingPackResources.this;
            }

            @Override
            public PackResources openFull(PackLocationInfo location, Pack.Metadata metadata) {
                return DelegatingPackResources.this;
            }
        };
    }

    @Override
    public IoSupplier<InputStream> getRootResource(String... paths) {
        return null;
    }

    @Override
    public IoSupplier<InputStream> getResource(PackType type, Identifier location) {
        return children.stream()
                .map(child -> child.getResource(type, location))
                .filter(resource -> resource != null)
                .findFirst()
                .orElse(null);
    }

    @Override
    public void listResources(PackType type, String namespace, String path, ResourceOutput resourceOutput) {
        children.forEach(child -> child.listResources(type, namespace, path, resourceOutput));
    }

    @Override
    public Set<String> getNamespaces(PackType type) {
        return Set.of("pointblank");
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getMetadataSection(MetadataSectionType<T> type) {
        return type.name().equals("pack") ? (T) packMeta : null;
    }

    @Override
    public void close() {
        children.forEach(PackResources::close);
    }
}
