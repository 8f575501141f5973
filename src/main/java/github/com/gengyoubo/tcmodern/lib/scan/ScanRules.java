/*
 * Holds two views of resolved scan rules: a cached server map built from the scan registry, and a
 * client map received over the network. server re-resolves every definition when the runtime
 * object or the registry revision changes. During a rebuild it caches original aspect lookups per
 * stack and drops keys whose resolution throws. get returns the received map on a physical client
 * that has one, and the server map otherwise. disconnect clears the received map.
 */
package github.com.gengyoubo.tcmodern.lib.scan;

import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.api.LegacyRuntime;
import github.com.gengyoubo.mfcl.api.LegacyStack;
import github.com.gengyoubo.tcmodern.api.TcModernApi;
import github.com.gengyoubo.tcmodern.api.scan.AspectValues;
import github.com.gengyoubo.tcmodern.api.scan.ScanKey;
import github.com.gengyoubo.tcmodern.api.scan.TcScanApi;
import github.com.gengyoubo.tcmodern.api.scan.TcScanRegistry;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public final class ScanRules {
    /**
     * Together with runtime, identifies the registry state that the cached server map was built
     * from.
     */
    private static long revision = -1;
    private static Object runtime;
    private static Map<ScanKey, AspectValues> server = Map.of();
    /**
     * Volatile because the network handler writes it and get reads it without the lock.
     */
    private static volatile Map<ScanKey, AspectValues> client;

    private ScanRules() {}

    public static synchronized Map<ScanKey, AspectValues> server() {
        LegacyRuntime api = TcModernApi.runtime().orElse(null);
        var registry = TcScanApi.registry();
        // Re-resolve only when the runtime or the registry revision changed.
        if (api != runtime || revision != registry.revision()) {
            var definitions = registry.definitions();
            LinkedHashMap<ScanKey, AspectValues> values = new LinkedHashMap<>();
            // The per-rebuild cache lets definitions sharing a stack run ScanResearch.original
            // once.
            HashMap<LegacyStack, Optional<AspectValues>> cache = new HashMap<>();
            // With no runtime the map rebuilds empty, and that state is still recorded as current.
            if (api != null) definitions.keySet().forEach(key -> {
                try {
                    TcScanRegistry.resolve(key, definitions,
                                    source -> cache.computeIfAbsent(source, ScanResearch::original))
                            .ifPresent(value -> values.put(key, value));
                } catch (RuntimeException failure) {
                    // A failing key is logged and left out; the remaining keys still resolve.
                    LogUtils.getLogger().warn("TC4 scan rule {} omitted", key, failure);
                }
            });
            server = Map.copyOf(values);
            runtime = api;
            revision = registry.revision();
        }
        return server;
    }

    public static Map<ScanKey, AspectValues> get(boolean physicalClient) {
        Map<ScanKey, AspectValues> received = client;
        // For example, a physical client before any packet, or after disconnect, gets the server
        // map.
        return physicalClient && received != null ? received : server();
    }

    public static void receive(Map<ScanKey, AspectValues> values) {
        client = Map.copyOf(values);
    }

    public static void disconnect() {
        client = null;
    }
}
