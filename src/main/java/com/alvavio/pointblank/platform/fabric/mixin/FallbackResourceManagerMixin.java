/*
 * Intercepts FallbackResourceManager.getResourceStack for the pointblank namespace and builds the
 * resource stack itself. This lets a pack that is an ExtensionPackResources contribute each of its
 * child packs as a separate Resource. Entries are walked from the last fallback to the first. A
 * resource filter on an entry ends the walk, and a metadata filter gives packs visited afterwards
 * empty metadata. Every other namespace runs the original method.
 */
package com.alvavio.pointblank.platform.fabric.mixin;

import com.google.common.collect.Lists;
import com.alvavio.pointblank.platform.fabric.ExtensionPackResources;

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
    protected List<FallbackResourceManager.PackEntry> fallbacks;

    @Final
    @Shadow
    private PackType type;

    @Inject(method = "getResourceStack", at = @At("HEAD"), cancellable = true)
    public void onGetResourceStack(Identifier location, CallbackInfoReturnable<List<Resource>> cir) {
        // Only identifiers whose namespace is exactly pointblank are rerouted, and all others
        // continue into the stock method unchanged.
        if(location.getNamespace().equals("pointblank")) {
            cir.setReturnValue(this.getPointblankResourceStack(location));
            cir.cancel();
        }
    }

    /**
     * Walks fallbacks from the last entry to the first, and reverses at the end so the list
     * follows fallbacks order.
     */
    @Unique
    public List<Resource> getPointblankResourceStack(Identifier resourceLocation) {
        Identifier metadataLocation = getPointblankMetadataLocation(resourceLocation);
        List<Resource> list = new ArrayList<>();
        boolean metadataFiltered = false;

        // Walking backwards lets a filtered entry stop the search before it reaches the entries
        // that come earlier in fallbacks.
        for(int i = this.fallbacks.size() - 1; i >= 0; --i) {
            FallbackResourceManager.PackEntry entry = this.fallbacks.get(i);
            PackResources packResources = entry.resources();
            if (packResources != null) {
                // Extension packs contribute their child packs instead of themselves
                Collection<PackResources> packs = (packResources instanceof ExtensionPackResources ext ? ext.getChildren() : null);
                if(packs == null) {
                    packs = List.of(packResources);
                }
                // Each pack is asked for the location on its own, so one extension entry can add
                // several Resources for the same identifier.
                for(PackResources pack : packs) {
                    IoSupplier<InputStream> ioSupplier = pack.getResource(this.type, resourceLocation);
                    if (ioSupplier != null) {
                        // metadataFiltered holds the value it had when this pack's entry was
                        // visited, so packs from the entry carrying the filter still get their own
                        // metadata.
                        IoSupplier<ResourceMetadata> metadataSupplier = this.getPointblankResourceMetadataIoSupplier(pack, metadataFiltered, metadataLocation);
                        list.add(new Resource(pack, ioSupplier, metadataSupplier));
                    }
                }

            }

            // A filtered entry still contributes the packs added just above, but no entry before
            // it in fallbacks is consulted.
            if (entry.isFiltered(resourceLocation)) {
                break;
            }

            // Checked after the break, so the filter affects only entries visited later, whose
            // packs then get EMPTY_SUPPLIER instead of their own .mcmeta.
            if (entry.isFiltered(metadataLocation)) {
                metadataFiltered = true;
            }
        }

        // Guava's Lists.reverse returns a reversed view. For example, with fallbacks [A, B] and B
        // an extension with children c1 and c2, the walk builds [c1, c2, A] and this returns [A,
        // c2, c1].
        return Lists.reverse(list);
    }

    @NotNull
    @Unique
	private IoSupplier<ResourceMetadata> getPointblankResourceMetadataIoSupplier(PackResources pack, boolean metadataFiltered, Identifier metadataLocation) {
        IoSupplier<ResourceMetadata> metadataSupplier;
        // When the flag is true the pack's own .mcmeta is never read, even if it exists.
        if (metadataFiltered) {
            metadataSupplier = ResourceMetadata.EMPTY_SUPPLIER;
        } else {
            // Lazy: the pack's .mcmeta is opened only when the metadata is asked for; if the pack
            // has none, EMPTY is returned.
            metadataSupplier = () -> {
                IoSupplier<InputStream> metadataStreamSupplier = pack.getResource(this.type, metadataLocation);
                return metadataStreamSupplier != null ? FallbackResourceManager.parseMetadata(metadataStreamSupplier) : ResourceMetadata.EMPTY;
            };
        }
        return metadataSupplier;
    }

    @Unique
    private static Identifier getPointblankMetadataLocation(Identifier location) {
        // For example, pointblank:models/gun.json becomes pointblank:models/gun.json.mcmeta, and
        // the namespace is kept.
        return location.withPath(location.getPath() + ".mcmeta");
    }
}
