/*
 * Stand-in for Forge's MutableHashedLinkedMap (not the real one): an ordered map whose keys are
 * matched by a given sameness test, with insertion after a given key. Putting a key that is
 * already there replaces its value in place; putAfter moves it.
 */
package net.minecraftforge.common.util;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;

public class MutableHashedLinkedMap<K, V> implements Iterable<Map.Entry<K, V>> {
    private final BiPredicate<? super K, ? super K> same;
    private final List<K> keys = new ArrayList<>();
    private final List<V> values = new ArrayList<>();

    public MutableHashedLinkedMap(BiPredicate<? super K, ? super K> same) {
        this.same = same;
    }

    public V put(K key, V value) {
        int index = indexOf(key);
        if (index >= 0) {
            return values.set(index, value);
        }
        keys.add(key);
        values.add(value);
        return null;
    }

    /** Puts key right after the entry of after, or last when after is not there. */
    public V putAfter(K after, K key, V value) {
        int old = indexOf(key);
        V previous = null;
        if (old >= 0) {
            keys.remove(old);
            previous = values.remove(old);
        }
        int index = indexOf(after);
        keys.add(index < 0 ? keys.size() : index + 1, key);
        values.add(index < 0 ? values.size() : index + 1, value);
        return previous;
    }

    public boolean contains(K key) {
        return indexOf(key) >= 0;
    }

    /** Iterates a snapshot of the entries in order. */
    @Override
    public Iterator<Map.Entry<K, V>> iterator() {
        List<Map.Entry<K, V>> entries = new ArrayList<>();
        for (int i = 0; i < keys.size(); i++) {
            entries.add(new AbstractMap.SimpleImmutableEntry<>(keys.get(i), values.get(i)));
        }
        return entries.iterator();
    }

    private int indexOf(K key) {
        for (int i = 0; i < keys.size(); i++) {
            if (same.test(keys.get(i), key)) {
                return i;
            }
        }
        return -1;
    }
}
