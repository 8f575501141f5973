/*
 * Stand-in for the legacy net.minecraft.util.RegistryNamespaced (not the real class): objects
 * under "Mod:name" keys in registration order, each with a numeric id given at registration.
 */
package net.minecraft.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RegistryNamespaced {
    private final Map<String, Object> objects = new LinkedHashMap<>();
    private final Map<Object, String> names = new IdentityHashMap<>();
    private final List<Object> byId = new ArrayList<>();

    /** Registers or replaces the object under a key; a new object gets the next id. */
    public synchronized void putObject(String key, Object value) {
        Object previous = objects.put(key, value);
        if (previous != null) {
            names.remove(previous);
            byId.set(byId.indexOf(previous), value);
        } else {
            byId.add(value);
        }
        names.put(value, key);
    }

    public synchronized Object getObject(String key) {
        return objects.get(key);
    }

    public synchronized String getNameForObject(Object value) {
        return names.get(value);
    }

    public synchronized Set<String> getKeys() {
        return Collections.unmodifiableSet(new java.util.LinkedHashSet<>(objects.keySet()));
    }

    /** The id given at registration, or -1. */
    public synchronized int getIDForObject(Object value) {
        for (int i = 0; i < byId.size(); i++) if (byId.get(i) == value) return i;
        return -1;
    }

    public synchronized Object getObjectById(int id) {
        return id >= 0 && id < byId.size() ? byId.get(id) : null;
    }
}
