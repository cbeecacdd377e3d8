/*
 * A size-bounded map kept as two independent instances: one used on the client thread and one for
 * every other thread, picked anew on each call through Platform. Each operation locks only the
 * picked map. Eviction removes the eldest inserted entry once the size limit is passed.
 */
package com.alvavio.pointblank.util;

import com.alvavio.pointblank.Platform;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

public class LRUCache<K, V> {

    private final CacheImpl<K, V> clientCache;
    private final CacheImpl<K, V> serverCache;

    private static class CacheImpl<K, V> extends LinkedHashMap<K, V> {

        private static final long serialVersionUID = 1L;
        private final int cacheSize;

        private CacheImpl(int cacheSize) {
            // Passing false for access order keeps insertion order, so get does not refresh an
            // entry's position.
            super(16, 0.75f, false);
            this.cacheSize = cacheSize;
        }

        @Override
        protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
            // Called after each insertion. With cacheSize 2, putting a, b and then c removes a.
            return super.size() > cacheSize;
        }
    };

    public LRUCache(int cacheSize) {
        this.clientCache = new CacheImpl<>(cacheSize);
        this.serverCache = new CacheImpl<>(cacheSize);
    }

    private CacheImpl<K, V> getCache() {
        // A value put on the server thread cannot be seen from the client thread, and the reverse
        // holds too.
        return Platform.getInstance().isClientThread() ? clientCache : serverCache;
    }

    public V computeIfAbsent(K key, Function<? super K, ? extends V> mappingFunction) {
        CacheImpl<K, V> cache = getCache();
        synchronized(cache) {
            V value = cache.get(key);
            // containsKey separates a stored null from a missing key, so null results are cached
            // rather than computed again.
            if(value != null || cache.containsKey(key)) {
                return value;
            }

            // The mapping function runs while the lock is held, so other callers on the same side
            // wait for it.
            V computedValue = mappingFunction.apply(key);
            cache.put(key, computedValue);
            return computedValue;
        }
    }

    public V get(K key) {
        CacheImpl<K, V> cache = getCache();
        synchronized(cache) {
            return cache.get(key);
        }
    }

    public V put(K key, V value) {
        CacheImpl<K, V> cache = getCache();
        synchronized(cache) {
            return cache.put(key, value);
        }
    }

    public V remove(K key) {
        CacheImpl<K, V> cache = getCache();
        synchronized(cache) {
            return cache.remove(key);
        }
    }

    public int size() {
        CacheImpl<K, V> cache = getCache();
        synchronized(cache) {
            return cache.size();
        }
    }

    /**
     * Empties only the map for the calling thread's side.
     */
    public void clear() {
        CacheImpl<K, V> cache = getCache();
        synchronized(cache) {
            cache.clear();
        }
    }
}
