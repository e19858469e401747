// Stand-in for Create's per-object lookup table (as DisplayTarget.BY_BLOCK), written from this mod's callers.
package com.simibubi.create.api.registry;

import java.util.HashMap;
import java.util.Map;

/** Maps objects (such as blocks) to the value registered for them. */
public final class SimpleRegistry<K, V> {
    private final Map<K, V> values = new HashMap<>();

    public synchronized void register(K key, V value) {
        values.put(key, value);
    }

    /** Null when nothing is registered for the key. */
    public synchronized V get(K key) {
        return values.get(key);
    }
}
