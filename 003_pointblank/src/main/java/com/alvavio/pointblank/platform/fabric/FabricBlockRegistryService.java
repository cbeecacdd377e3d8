package com.alvavio.pointblank.platform.fabric;

import com.alvavio.pointblank.RegistryService;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

public class FabricBlockRegistryService implements RegistryService<class_2248> {

	// Thread-local to store the current block's registry key during deferred registration
	public static final ThreadLocal<class_5321<class_2248>> CURRENT_BLOCK_KEY = new ThreadLocal<>();

	private class DeferredValue<D extends class_2248> {
		private Supplier<D> supplier;
		private D value;
		private String name;

		DeferredValue(String name, Supplier<D> supplier) {
			this.name = name;
			this.supplier = supplier;
		}

		D get() {
			// Built at most once. A supplier that returns null is called again on the next get.
			if (value == null) {
				// Set the registry key before creating the block so that BlockPropertiesUtil
				// can read it while the block's properties are built
				class_5321<class_2248> key = class_5321.method_29179(
						class_7924.field_41254,
						class_2960.method_60655("pointblank", name)
				);
				CURRENT_BLOCK_KEY.set(key);
				try {
					value = supplier.get();
				} finally {
					CURRENT_BLOCK_KEY.remove();
				}
			}
			return value;
		}
	}

	private final class_2378<class_2248> registry;
	/**
	 * A duplicate name replaces the earlier entry. Iteration follows hash order, not registration
	 * order.
	 */
	private final Map<String, DeferredValue<? extends class_2248>> deferredMap = new HashMap<>();

	public FabricBlockRegistryService(class_2378<class_2248> registry) {
		this.registry = registry;
	}

	@Override
	public <I extends class_2248> Supplier<I> register(String name, Supplier<? extends I> sup) {
		DeferredValue<? extends I> dv = new DeferredValue<>(name, sup);
		deferredMap.put(name, dv);
		// The block is built on its first get, which may come before registerDeferred.
		return dv::get;
	}

	public void registerDeferred() {
		for (Map.Entry<String, DeferredValue<? extends class_2248>> entry: deferredMap.entrySet()) {
			DeferredValue<? extends class_2248> dv = entry.getValue();
			class_2248 value = dv.get();
			// Blocks whose supplier returned null are not registered.
			if (value != null) {
				class_2378.method_10230(registry, class_2960.method_60655("pointblank", entry.getKey()), value);
			}
		}
	}
}
