/*
 * Maps keys to weakly held values and drops an entry once its value has been garbage-collected.
 * get removes such entries as it finds them, and every tenth put sweeps all keys through get.
 */
package com.braleno.sdk.utils;

import android.support.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class WeakValueCache<K, V> {
    private HashMap<K, WeakReference<V>> map = new HashMap<>();

    private int putCount = 0;

    public int size() {
        // Includes entries whose values were collected but have not yet been swept.
        return map.size();
    }

    public V get(K key) {
        WeakReference<V> weakRef = map.get(key);

        if (weakRef == null)
            return null;

        V value = weakRef.get();
        if (value == null)
            map.remove(key);
        return value;
    }

    public Object put(K key, V value) {
        putCount++;
        if (putCount >= 10) {
            putCount = 0;
            removeCleared();
        }
        // Returns the previous WeakReference wrapper, not the previous value.
        return map.put(key, new WeakReference<>(value));
    }

    // get() drops entries whose values were collected; iterate over a copy of the keys.
    private void removeCleared() {
        for (K k : new ArrayList<>(keys()))
            get(k);
    }

    @NonNull
    public Set<K> keys() {
        return map.keySet();
    }
}
