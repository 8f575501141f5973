/*
 * Stand-in for Forge's CapabilityManager (not the real one): one Capability per type name, the
 * same for every token of that type, whether asked for before or after registration.
 */
package net.minecraftforge.common.capabilities;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CapabilityManager {
    private static final Map<String, Capability<?>> CAPABILITIES = new ConcurrentHashMap<>();

    private CapabilityManager() {}

    @SuppressWarnings("unchecked")
    public static <T> Capability<T> get(CapabilityToken<T> token) {
        return (Capability<T>) named(token.getType());
    }

    static void register(Class<?> type) {
        named(type.getName()).markRegistered();
    }

    private static Capability<?> named(String name) {
        return CAPABILITIES.computeIfAbsent(name, Capability::new);
    }
}
