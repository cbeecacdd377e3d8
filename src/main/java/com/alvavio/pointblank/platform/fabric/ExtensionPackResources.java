/*
 * Presents a list of child packs as one pack with supplied pack metadata and the fixed namespace
 * "pointblank". getResource returns the first child that has the file, while listResources
 * forwards to every child, so all of them contribute listings. close closes every child. Both
 * supplier methods hand back this same instance, so opening it never creates a new pack.
 */
package com.alvavio.pointblank.platform.fabric;

import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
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

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ApiStatus.Internal
public class ExtensionPackResources extends AbstractPackResources {

	private final PackMetadataSection packMeta;

	/**
	 * An ImmutableList snapshot taken at construction, used for listing, closing and getChildren.
	 */
	private final List<PackResources> delegates;
	/**
	 * An unmodifiable view of the caller's list, so later changes to that list show up in
	 * getResource but not in delegates.
	 */
	private final List<PackResources> packs;
	/**
	 * Static, so every instance and every PackType reports the same single namespace.
	 */
	private static final Set<String> namespaces = Collections.singleton("pointblank");

	public ExtensionPackResources(PackLocationInfo info, PackMetadataSection packMeta, List<? extends PackResources> packs) {
		super(info);
		this.packMeta = packMeta;
		this.delegates = ImmutableList.copyOf(packs);
		this.packs = Collections.unmodifiableList(packs);
	}

	@Nullable
	public <T> T getMetadataSection(MetadataSectionType<T> deserializer) throws IOException {
		// Only the "pack" section is answered, and any other metadata name yields null.
		if (deserializer.name().equals("pack")) {
			return (T) this.packMeta;
		}
		return null;
	}

	@Override
	public void listResources(PackType type, String resourceNamespace, String paths, PackResources.ResourceOutput resourceOutput) {
		for (PackResources delegate : this.delegates) {
			// A path found in two children is reported once for each child, with no deduplication.
			delegate.listResources(type, resourceNamespace, paths, resourceOutput);
		}
	}

	@NotNull
	public Set<String> getNamespaces(PackType type) {
		return namespaces;
	}

	@Override
	public void close() {
		for (PackResources pack: this.delegates) {
			pack.close();
		}
	}

	@Nullable
	public IoSupplier<InputStream> getRootResource(String... paths) {
		return null;
	}

	@Override
	public IoSupplier<InputStream> getResource(PackType type, Identifier location) {
		// The order of the list decides precedence: with packs [A, B] that both hold a file, A's
		// copy is returned.
		for (PackResources pack : this.getCandidatePacks(type, location)) {
			IoSupplier<InputStream> ioSupplier = pack.getResource(type, location);
			if (ioSupplier != null) {
				return ioSupplier;
			}
		}
		// Null means no child has the resource.
		return null;
	}

	@Nullable
	public Collection<PackResources> getChildren() {
		return this.delegates;
	}

	private List<PackResources> getCandidatePacks(PackType type, Identifier location) {
		// Every pack is a candidate for every lookup, whatever the type or location.
		return this.packs;
	}

	public Pack.ResourcesSupplier supplier() {
		return new Supplier();
	}

	private class Supplier implements Pack.ResourcesSupplier {

		public PackResources openPrimary(PackLocationInfo packLocationInfo) {
			return ExtensionPackResources.this;
		}

		public PackResources openFull(PackLocationInfo packLocationInfo, Pack.Metadata metadata) {
			return ExtensionPackResources.this;
		}
	}
}
