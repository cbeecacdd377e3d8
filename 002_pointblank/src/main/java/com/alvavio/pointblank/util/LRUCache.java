/*
 * Caches values per key in two bounded maps, one for the client logical side and one for the
 * server, picking the map on each call from the calling thread's side. Every public method locks
 * the chosen map for its whole operation. When a map grows past its size limit, its oldest entry
 * is dropped.
 */
package com.alvavio.pointblank.util;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.util.thread.EffectiveSide;

public class LRUCache<K, V> {
    /**
     * Entries stay in insertion order because access order is off, so reads do not refresh them.
     * With cacheSize 2, putting a, b, c leaves b and c. A cacheSize of 0 drops each new entry at
     * once.
     */
    private static class CacheImpl<K, V> extends LinkedHashMap<K, V> {
        private static final long serialVersionUID = 1L;
        private final int cacheSize;
        
        private CacheImpl(final int cacheSize)
        {
            super(16, (float)0.75, false);
            this.cacheSize = cacheSize;
        }
        protected boolean removeEldestEntry(Map.Entry<K, V> eldest)
        {
           return size() > this.cacheSize; 
        }
    };
      
    private final CacheImpl<K, V> clientCache;
    private final CacheImpl<K, V> serverCache;
    

    public LRUCache(final int cacheSize)
    {
        clientCache = new CacheImpl<K, V>(cacheSize);
        serverCache = new CacheImpl<K, V>(cacheSize);
    }

    /**
     * The choice is made per call, so client and server threads never share entries.
     */
    private CacheImpl<K, V> getCache() {
    	return EffectiveSide.get() == LogicalSide.CLIENT ? clientCache : serverCache;
    }

    public V computeIfAbsent(K key, Function<? super K, ? extends V> mappingFunction) {
    	CacheImpl<K, V> cache = getCache();
        synchronized(cache) {
            V value = cache.get(key);
            // containsKey tells a key stored with a null value (possible only through put) apart
            // from an absent key.
            if(value != null || cache.containsKey(key)) {
                return value;
            }
            // The mapping function runs while the lock is held, so other threads on this side
            // wait. Because monitors are reentrant, a call back into this cache from the same
            // thread does not deadlock.
            value = mappingFunction.apply(key);
            // The value could have been computed and set by re-entrant call to the mapping
            // function, so check for prior presence before storing it.
            V reentrantValue = cache.get(key);
            if(reentrantValue != null || cache.containsKey(key)) {
                return reentrantValue;
            }
            // Null results are not cached, so the function runs again on the next lookup.
            if(value != null) {
                cache.put(key, value);
            }
            return value;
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
     * Only the calling side's map is emptied.
     */
    public void clear() {
    	CacheImpl<K, V> cache = getCache();
        synchronized(cache) {
            cache.clear();
        }
    }
}
