package com.alvavio.pointblank.platform.fabric.mixin;

import com.google.common.collect.Lists;
import com.alvavio.pointblank.platform.fabric.ExtensionPackResources;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_3262;
import net.minecraft.class_3264;
import net.minecraft.class_3294;
import net.minecraft.class_3298;
import net.minecraft.class_7367;
import net.minecraft.class_7368;

import org.jetbrains.annotations.NotNull;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_3294.class)
public class FallbackResourceManagerMixin {
    @Final
    @Shadow
    protected List<class_3294.class_7082> field_14283;

    @Final
    @Shadow
    private class_3264 field_14284;

    /**
     * Only the "pointblank" namespace is served here; every other location goes through the
     * original method.
     */
    @Inject(method = "method_14489", at = @At("HEAD"), cancellable = true)
    public void onGetResourceStack(class_2960 location, CallbackInfoReturnable<List<class_3298>> cir) {
        if(location.method_12836().equals("pointblank")) {
            cir.setReturnValue(this.getPointblankResourceStack(location));
            cir.cancel();
        }
    }

    /**
     * Walks field_14283 from the last entry to the first, and reverses at the end so the list
     * follows field_14283 order.
     */
    @Unique
    public List<class_3298> getPointblankResourceStack(class_2960 resourceLocation) {
        class_2960 metadataLocation = getPointblankMetadataLocation(resourceLocation);
        List<class_3298> list = new ArrayList<>();
        boolean metadataFiltered = false;

        for(int i = this.field_14283.size() - 1; i >= 0; --i) {
            class_3294.class_7082 entry = this.field_14283.get(i);
            // A null pack contributes nothing, but the entry's filter checks below still apply.
            class_3262 packResources = entry.comp_530;
            if (packResources != null) {
                // Extension packs contribute their child packs instead of themselves
                Collection<class_3262> packs = (packResources instanceof ExtensionPackResources ext ? ext.getChildren() : null);
                if(packs == null) {
                    packs = List.of(packResources);
                }
                for(class_3262 pack : packs) {
                    class_7367<InputStream> ioSupplier = pack.method_14405(this.field_14284, resourceLocation);
                    if (ioSupplier != null) {
                        class_7367<class_7368> metadataSupplier = this.getPointblankResourceMetadataIoSupplier(pack, metadataFiltered, metadataLocation);
                        list.add(new class_3298(pack, ioSupplier, metadataSupplier));
                    }
                }

            }

            // The matching entry has already added its own resource, so it is kept; entries before
            // it are not visited.
            if (entry.method_41269(resourceLocation)) {
                break;
            }

            // Checked after the break, so the filter affects only entries visited later, whose
            // packs then get field_40056 instead of their own .mcmeta.
            if (entry.method_41269(metadataLocation)) {
                metadataFiltered = true;
            }
        }

        return Lists.reverse(list);
    }

    @NotNull
    @Unique
	private class_7367<class_7368> getPointblankResourceMetadataIoSupplier(class_3262 pack, boolean metadataFiltered, class_2960 metadataLocation) {
        class_7367<class_7368> metadataSupplier;
        if (metadataFiltered) {
            metadataSupplier = class_7368.field_40056;
        } else {
            // Lazy: the pack's .mcmeta is opened only when the metadata is asked for; if the pack
            // has none, field_38688 is returned.
            metadataSupplier = () -> {
                class_7367<InputStream> metadataStreamSupplier = pack.method_14405(this.field_14284, metadataLocation);
                return metadataStreamSupplier != null ? class_3294.method_45297(metadataStreamSupplier) : class_7368.field_38688;
            };
        }
        return metadataSupplier;
    }

    @Unique
    private static class_2960 getPointblankMetadataLocation(class_2960 location) {
        // Example: "pointblank:textures/a.png" gives "pointblank:textures/a.png.mcmeta".
        return location.method_45136(location.method_12832() + ".mcmeta");
    }
}
