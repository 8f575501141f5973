/*
 * Reads and changes a player's aspect pool through Thaumcraft's player knowledge. Each public
 * method first calls require, then resolves tags with the AspectLookup accessor, and only then
 * does its work inside runtime.withPlayer. That work takes the player's name and a Knowledge
 * accessor, which knowledge reaches through the Thaumcraft proxy. Amounts are bounded by MAX_POOL,
 * so they fit the short that add takes.
 */
package github.com.gengyoubo.tcmodern.api.aspect;

import github.com.gengyoubo.mfcl.api.LegacyObject;
import github.com.gengyoubo.mfcl.api.LegacyRuntime;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Player aspect pool reads and changes through Thaumcraft's player knowledge. */
public final class TcPlayerAspects {
    /**
     * Equals Short.MAX_VALUE, so every amount accepted here survives the short casts in consume
     * and give. give also caps each resulting pool at this value.
     */
    public static final int MAX_POOL = Short.MAX_VALUE;

    private TcPlayerAspects() {}

    /**
     * Returns 0 when the tag resolves to no aspect. The lookup runs before withPlayer, so an
     * unknown tag never reaches the player. The knowledge pool value is narrowed to int.
     */
    public static int pool(LegacyRuntime runtime, Object hostPlayer, String tag) {
        require(runtime);
        LegacyObject aspect = runtime.accessor(TcAspectAccessors.AspectLookup.class).find(tag);
        if (aspect == null) {
            return 0;
        }
        return runtime.withPlayer(hostPlayer, player -> (int) knowledge(runtime)
                .pool(runtime.accessor(TcAspectAccessors.Player.class, player).name(), aspect));
    }

    /**
     * An amount outside 1..MAX_POOL throws, and an unknown tag returns false. For example, with a
     * pool of 5, an amount of 8 returns false and changes nothing, while an amount of 3 passes -3
     * to add and returns add's result.
     */
    public static boolean consume(LegacyRuntime runtime, Object hostPlayer, String tag, int amount) {
        require(runtime);
        if (amount < 1 || amount > MAX_POOL) {
            throw new IllegalArgumentException("Invalid aspect amount: " + amount);
        }
        LegacyObject aspect = runtime.accessor(TcAspectAccessors.AspectLookup.class).find(tag);
        if (aspect == null) {
            return false;
        }
        return runtime.withPlayer(hostPlayer, player -> {
            String name = runtime.accessor(TcAspectAccessors.Player.class, player).name();
            TcAspectAccessors.Knowledge knowledge = knowledge(runtime);
            // Checking before add keeps this method from driving a pool below zero.
            if (knowledge.pool(name, aspect) < amount) {
                return false;
            }
            return knowledge.add(name, aspect, (short) -amount);
        });
    }

    /**
     * Resolved again on every call: the Thaumcraft accessor's proxy(), then the Proxy accessor's
     * knowledge(), then wrapped as Knowledge.
     */
    private static TcAspectAccessors.Knowledge knowledge(LegacyRuntime runtime) {
        return runtime.accessor(TcAspectAccessors.Knowledge.class,
                runtime.accessor(TcAspectAccessors.Proxy.class,
                        runtime.accessor(TcAspectAccessors.Thaumcraft.class).proxy()).knowledge());
    }

    /**
     * Throws unless the runtime is open and its loaded mods include "Thaumcraft".
     */
    private static void require(LegacyRuntime runtime) {
        if (!runtime.isOpen() || !runtime.loadedMods().contains("Thaumcraft")) {
            throw new IllegalStateException("Thaumcraft runtime is not available");
        }
    }

    /**
     * Validates the whole map before touching the player, so a null, out-of-range or unknown entry
     * throws and nothing is given. Each addition is then clipped to the room left. For example, a
     * pool of 32000 and a request of 1000 adds 767 and reports 32767.
     */
    public static Map<String, Integer> give(LegacyRuntime runtime, Object hostPlayer,
            Map<String, Integer> amounts) {
        require(runtime);
        if (amounts.isEmpty()) {
            throw new IllegalArgumentException("No aspects to give");
        }
        TcAspectAccessors.AspectLookup lookup = runtime.accessor(TcAspectAccessors.AspectLookup.class);
        // Keeps the iteration order of amounts, so the returned totals come back in that same
        // order.
        LinkedHashMap<String, LegacyObject> aspects = new LinkedHashMap<>();
        amounts.forEach((tag, amount) -> {
            if (amount == null || amount < 1 || amount > MAX_POOL) {
                throw new IllegalArgumentException("Invalid amount for " + tag + ": " + amount);
            }
            LegacyObject aspect = lookup.find(tag);
            if (aspect == null) {
                throw new IllegalArgumentException("Unknown aspect: " + tag);
            }
            aspects.put(tag, aspect);
        });
        return runtime.withPlayer(hostPlayer, player -> {
            String name = runtime.accessor(TcAspectAccessors.Player.class, player).name();
            TcAspectAccessors.Knowledge knowledge = knowledge(runtime);
            LinkedHashMap<String, Integer> totals = new LinkedHashMap<>();
            aspects.forEach((tag, aspect) -> {
                int added = Math.min(amounts.get(tag), MAX_POOL - knowledge.pool(name, aspect));
                if (added > 0) {
                    knowledge.add(name, aspect, (short) added);
                }
                // Reads the pool back after add, so the reported total is what knowledge holds,
                // even when nothing was added.
                totals.put(tag, (int) knowledge.pool(name, aspect));
            });
            return Collections.unmodifiableMap(totals);
        });
    }
}
