/*
 * Runs once for each constructed repository, after its constructor has filled the source set, and
 * replaces that set with the original sources plus any that a listener added.
 */
package com.alvavio.pointblank.platform.fabric.mixin;

import com.alvavio.pointblank.Platform;
import com.alvavio.pointblank.event.AddPackFindersEvent;
import com.google.common.collect.ImmutableSet;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.repository.RepositorySource;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * FabricPlatform posts no AddPackFindersEvent, so each new pack repository posts it here and takes
 * the sources the listeners add, as NeoForge's event does.
 */
@Mixin(PackRepository.class)
public class PackRepositoryMixin {
    @Shadow
    @Final
    @Mutable
    private Set<RepositorySource> sources;

    @Inject(method = "<init>", at = @At("RETURN"))
    private void onInit(RepositorySource[] repositorySources, CallbackInfo ci) {
        // The LinkedHashSet keeps the constructor's sources first and in their order, and ignores
        // a source that is added twice.
        Set<RepositorySource> added = new LinkedHashSet<>(sources);
        Platform.getInstance().getBootstrapEventBus().postEvent(new AddPackFindersEvent(added::add));
        // Mutable lets the final field be replaced; the stored set is an immutable copy taken
        // after the event, so later calls to the add callback change nothing.
        sources = ImmutableSet.copyOf(added);
    }
}
