/*
 * Collects named suppliers for one game registry and registers their values under the pointblank
 * namespace when registerDeferred is called. register returns a lazy, caching supplier, so callers
 * can hold a reference before the object exists, and subclasses can react to each registered entry
 * through onRegisteringDeferred.
 */
package com.alvavio.pointblank.platform.fabric;

import com.alvavio.pointblank.RegistryService;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;

public class FabricRegistryService<T> implements RegistryService<T> {
	private class DeferredValue<D extends T> {
		private Supplier<D> supplier;
		private D value;
		
		DeferredValue(Supplier<D> supplier) {
			this.supplier = supplier;
		}
		
		D get() {
			// A null result is not cached, so the supplier runs again on the next get.
			if(value == null) {
				value = supplier.get();
			}
			return value;
		}
	}

	private final Registry<T> registry;
	private final Map<String, DeferredValue<? extends T>> deferredMap = new HashMap<>();

	public FabricRegistryService(Registry<T> registry) {
		this.registry = registry;
	}

	@Override
	public <I extends T> Supplier<I> register(String name, Supplier<? extends I> supplier) {
		DeferredValue<? extends I> dv = new DeferredValue<>(supplier);
		// A repeated name replaces the earlier entry, so only the last supplier is registered.
		deferredMap.put(name, dv);
		return dv::get;
	}

	protected void registerDeferred() {
		// HashMap order, so entries are not registered in call order; null values are skipped.
		for(Map.Entry<String, DeferredValue<? extends T>> entry : deferredMap.entrySet()) {
		    DeferredValue<? extends T> dv = entry.getValue();
            T value = dv.get();
            if(value != null) {
                T registered = Registry.register(registry, Identifier.fromNamespaceAndPath("pointblank", entry.getKey()), value);
                onRegisteringDeferred(entry.getKey(), registered);
            }
		}
	}
	
	protected void onRegisteringDeferred(String name, T value) {
	    // Intended to be overridden if needed by derived classes
	}
}
