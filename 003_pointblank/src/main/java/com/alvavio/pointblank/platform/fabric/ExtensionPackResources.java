package com.alvavio.pointblank.platform.fabric;

import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import net.minecraft.class_2960;
import net.minecraft.class_3255;
import net.minecraft.class_3262;
import net.minecraft.class_3264;
import net.minecraft.class_3272;
import net.minecraft.class_3288;
import net.minecraft.class_7367;
import net.minecraft.class_7677;
import net.minecraft.class_9224;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ApiStatus.Internal
public class ExtensionPackResources extends class_3255 {

	private final class_3272 packMeta;

	private final List<class_3262> delegates;
	private final List<class_3262> packs;
	/**
	 * Reports only this namespace for every pack type, whatever the delegates contain.
	 */
	private static final Set<String> namespaces = Collections.singleton("pointblank");

	public ExtensionPackResources(class_9224 info, class_3272 packMeta, List<? extends class_3262> packs) {
		super(info);
		this.packMeta = packMeta;
		// Delegates is a fixed copy, while packs is a view of the caller's list. Later changes to
		// that list affect lookups but not listing or closing.
		this.delegates = ImmutableList.copyOf(packs);
		this.packs = Collections.unmodifiableList(packs);
	}

	@Nullable
	public <T> T method_14407(class_7677<T> deserializer) throws IOException {
		// Only the "pack" section is served, from the supplied metadata. Every other section
		// yields null.
		if (deserializer.comp_3436().equals("pack")) {
			return (T) this.packMeta;
		}
		return null;
	}

	@Override
	public void method_14408(class_3264 type, String resourceNamespace, String paths, class_3262.class_7664 resourceOutput) {
		// Every delegate writes into the same output.
		for (class_3262 delegate : this.delegates) {
			delegate.method_14408(type, resourceNamespace, paths, resourceOutput);
		}
	}

	@NotNull
	public Set<String> method_14406(class_3264 type) {
		return namespaces;
	}

	@Override
	public void close() {
		for (class_3262 pack: this.delegates) {
			pack.close();
		}
	}

	@Nullable
	public class_7367<InputStream> method_14410(String... paths) {
		return null;
	}

	@Override
	public class_7367<InputStream> method_14405(class_3264 type, class_2960 location) {
		// Packs are searched in list order, and the first one that has the resource wins.
		for (class_3262 pack : this.getCandidatePacks(type, location)) {
			class_7367<InputStream> ioSupplier = pack.method_14405(type, location);
			if (ioSupplier != null) {
				return ioSupplier;
			}
		}
		return null;
	}

	@Nullable
	public Collection<class_3262> getChildren() {
		return this.delegates;
	}

	private List<class_3262> getCandidatePacks(class_3264 type, class_2960 location) {
		return this.packs;
	}

	public class_3288.class_7680 supplier() {
		return new Supplier();
	}

	private class Supplier implements class_3288.class_7680 {

		/**
		 * Both methods hand back this same instance and ignore the location info.
		 */
		public class_3262 method_52424(class_9224 packLocationInfo) {
			return ExtensionPackResources.this;
		}

		public class_3262 method_52425(class_9224 packLocationInfo, class_3288.class_7679 metadata) {
			return ExtensionPackResources.this;
		}
	}
}
