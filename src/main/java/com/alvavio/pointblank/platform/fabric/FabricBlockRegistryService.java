/*
 * Defers block creation. register stores each supplier by name and returns a lazy getter, and
 * registerDeferred later builds each block and registers it as pointblank:name. While a supplier
 * runs, its key sits in CURRENT_BLOCK_KEY, so BlockPropertiesUtil can put the id on the block's
 * properties. Each block is built once and then cached.
 */
package com.alvavio.pointblank.platform.fabric;

import com.alvavio.pointblank.RegistryService;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;

public class FabricBlockRegistryService implements RegistryService<Block> {

	// Thread-local to store the current block's registry key during deferred registration
	public static final ThreadLocal<ResourceKey<Block>> CURRENT_BLOCK_KEY = new ThreadLocal<>();

	private class DeferredValue<D extends Block> {
		private Supplier<D> supplier;
		private D value;
		private String name;

		DeferredValue(String name, Supplier<D> supplier) {
			this.name = name;
			this.supplier = supplier;
		}

		D get() {
			// A supplier that returns null is called again on the next get, and registerDeferred
			// skips registering it.
			if (value == null) {
				// Set the registry key before creating the block so that BlockPropertiesUtil
				// can read it while the block's properties are built
				ResourceKey<Block> key = ResourceKey.create(
						Registries.BLOCK,
						Identifier.fromNamespaceAndPath("pointblank", name)
				);
				CURRENT_BLOCK_KEY.set(key);
				try {
					value = supplier.get();
				} finally {
					// The finally block clears the key even if the supplier throws, so later block
					// creation on the same thread never sees a stale key.
					CURRENT_BLOCK_KEY.remove();
				}
			}
			return value;
		}
	}

	private final Registry<Block> registry;
	private final Map<String, DeferredValue<? extends Block>> deferredMap = new HashMap<>();

	public FabricBlockRegistryService(Registry<Block> registry) {
		this.registry = registry;
	}

	@Override
	public <I extends Block> Supplier<I> register(String name, Supplier<? extends I> sup) {
		DeferredValue<? extends I> dv = new DeferredValue<>(name, sup);
		// Registering a name twice replaces the earlier entry, so only the later block gets
		// registered.
		deferredMap.put(name, dv);
		return dv::get;
	}

	public void registerDeferred() {
		// HashMap order is unspecified, so blocks are not registered in the order register was
		// called.
		for (Map.Entry<String, DeferredValue<? extends Block>> entry: deferredMap.entrySet()) {
			DeferredValue<? extends Block> dv = entry.getValue();
			Block value = dv.get();
			if (value != null) {
				Registry.register(registry, Identifier.fromNamespaceAndPath("pointblank", entry.getKey()), value);
			}
		}
	}
}
