/*
 * For resources in the "pointblank" namespace, replaces the resource-stack lookup with one that
 * looks inside DelegatingPackResources and queries each child pack on its own. It walks the
 * fallback entries from the last, highest-priority one down, collects every pack that has the
 * resource, and stops after an entry that filters the resource out. An entry that filters the
 * ".mcmeta" companion makes all lower packs report empty metadata. The result is reversed so it
 * runs from lowest to highest priority, and metadata is read lazily.
 */
package com.alvavio.pointblank.platform.neoforge.mixin;

import com.google.common.collect.Lists;
import com.alvavio.pointblank.platform.neoforge.DelegatingPackResources;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.FallbackResourceManager;
import net.minecraft.server.packs.resources.IoSupplier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceMetadata;

import org.jetbrains.annotations.NotNull;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(FallbackResourceManager.class)
public class FallbackResourceManagerMixin {

    @Final
    @Shadow
    public List<FallbackResourceManager.PackEntry> fallbacks;
    @Final
    @Shadow
    private PackType type;

    @Inject(method = "getResourceStack", at = @At("HEAD"), cancellable = true)
    public void onGetResourceStack(Identifier location, CallbackInfoReturnable<List<Resource>> cir) {
        // Other namespaces fall through to the normal lookup.
        if (location.getNamespace().equals("pointblank")) {
            cir.setReturnValue(getPointblankResourceStack(location));
            cir.cancel();
        }
    }

    @Unique
    public List<Resource> getPointblankResourceStack(Identifier resourceLocation) {
        Identifier metadataIdentifier = getPointblankMetadataLocation(resourceLocation);
        List<Resource> list = new ArrayList();
        boolean metadataFiltered = false;

        // Walks backwards; with three entries the order is indices 2, 1, 0.
        for(int i = this.fallbacks.size() - 1; i >= 0; --i) {
            FallbackResourceManager.PackEntry packEntry = this.fallbacks.get(i);
            PackResources pack = packEntry.resources();
            if (pack != null) {
                Collection<PackResources> children = pack instanceof DelegatingPackResources delegating
                    ? delegating.getChildren()
                    : null;

                // A delegating pack is replaced by its children, so one entry can add several
                // resources; any other pack is queried as itself.
                Collection<PackResources> packs = children == null ? List.of(pack) : children;

                for (PackResources packResource : packs) {
                    IoSupplier<InputStream> resourceSupplier = packResource.getResource(this.type, resourceLocation);
                    if (resourceSupplier != null) {
                        IoSupplier<ResourceMetadata> metadataSupplier = getPointblankResourceMetadataIoSupplier(packResource, metadataFiltered, metadataIdentifier);
                        list.add(new Resource(packResource, resourceSupplier, metadataSupplier));
                    }
                }
            }

            // Checked after this entry's resources are added, so the filtering pack's own copy
            // stays while lower packs are skipped.
            if (packEntry.isFiltered(resourceLocation)) {
                break;
            }

            // Set after this entry's metadata suppliers are built, so it affects only lower
            // entries.
            if (packEntry.isFiltered(metadataIdentifier)) {
                metadataFiltered = true;
            }
        }

        // Example: entries A, B, C all holding the file are collected as C, B, A and returned as
        // A, B, C.
        return Lists.reverse(list);
    }

    @Unique
    @NotNull
    private IoSupplier<ResourceMetadata> getPointblankResourceMetadataIoSupplier(PackResources packResource,
                                                                                 boolean metadataFiltered, Identifier metadataIdentifier) {
        IoSupplier<ResourceMetadata> metadataSupplier;
        if (metadataFiltered) {
            // A filtered metadata file is treated as absent rather than read from a lower pack.
            metadataSupplier = ResourceMetadata.EMPTY_SUPPLIER;
        } else {
            // Reading is deferred until the metadata is asked for; a pack without the file yields
            // empty metadata.
            metadataSupplier = () -> {
                IoSupplier<InputStream> metadataStream = packResource.getResource(this.type, metadataIdentifier);
                return metadataStream != null ? FallbackResourceManager.parseMetadata(metadataStream) : ResourceMetadata.EMPTY;
            };
        }
        return metadataSupplier;
    }

    @Unique
    private static Identifier getPointblankMetadataLocation(Identifier location) {
        // For example "textures/gun.png" becomes "textures/gun.png.mcmeta" in the same namespace.
        return location.withPath(location.getPath() + ".mcmeta");
    }
}
