/*
 * Reads and changes a player's Thaumcraft research progress through the accessor interfaces that
 * LegacyRuntime supplies. Every public method except keys first calls require, so it throws
 * IllegalStateException when the runtime is closed or Thaumcraft is not loaded. The unlock methods
 * run inside runtime.withPlayer and funnel each key through one Unlock, which skips keys the
 * player already has and counts the new ones. revokeAndSnapshot edits the player's completed list
 * directly instead. Only completeOnly and the revocation path call sync, which saves progress and
 * then sends a sync packet.
 */
package github.com.gengyoubo.tcmodern.api.research;

import github.com.gengyoubo.mfcl.api.LegacyObject;
import github.com.gengyoubo.mfcl.api.LegacyRuntime;
import github.com.gengyoubo.mfcl.api.LegacyValues;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/** Queries and changes players' Thaumcraft research progress. */
public final class TcResearch {
    /**
     * Static utility holder; the private constructor prevents instances.
     */
    private TcResearch() {
    }

    /**
     * Reports whether a research key names an entry completed by a player.
     *
     * @param key research key
     * @return true only when the key is known and the player has completed it
     */
    public static boolean isComplete(LegacyRuntime runtime, Object hostPlayer, String key) {
        // Throws IllegalStateException when Thaumcraft is unavailable, so callers get an exception
        // rather than false in that case.
        require(runtime);
        // Short-circuit order matters: a null or blank key, or one unknown to the categories,
        // returns false before withPlayer is entered. For example, "" yields false without
        // resolving the player.
        return key != null && !key.isBlank()
                && runtime.accessor(TcResearchAccessors.Categories.class).find(key) != null
                && runtime.withPlayer(hostPlayer, player ->
                runtime.accessor(TcResearchAccessors.Progress.class)
                        .complete(runtime.accessor(TcResearchAccessors.Player.class, player).name(), key));
    }

    /** Returns every loaded research key, or an empty list when Thaumcraft is unavailable. */
    public static List<String> keys(LegacyRuntime runtime) {
        // Unlike the other public methods, this returns an empty list instead of throwing.
        if (!available(runtime)) return List.of();
        ArrayList<String> result = new ArrayList<>();
        for (LegacyObject item : items(runtime)) {
            result.add(runtime.accessor(TcResearchAccessors.Item.class, item).key());
        }
        // Returns an unmodifiable snapshot in the order items visits categories and their research
        // maps.
        return List.copyOf(result);
    }

    /**
     * Completes a target research for a player together with all of its parents, hidden parents and siblings,
     * followed transitively.
     *
     * @param hostPlayer the player to change
     * @param key known research key
     * @return newly completed researches, not already-completed targets
     * @throws IllegalStateException when Thaumcraft is unavailable
     * @throws IllegalArgumentException when the research key is unknown
     */
    public static int complete(LegacyRuntime runtime, Object hostPlayer, String key) {
        // Availability is checked before the key lookup, so IllegalStateException takes precedence
        // over IllegalArgumentException.
        require(runtime);
        TcResearchAccessors.Categories categories = runtime.accessor(TcResearchAccessors.Categories.class);
        if (categories.find(key) == null) throw new IllegalArgumentException("Unknown research: " + key);
        // withPlayer hands back an untyped result, so the Integer produced by the lambda is cast
        // back here.
        return (Integer) runtime.withPlayer(hostPlayer, player -> {
            Unlock unlock = new Unlock(runtime, player);
            // pending is used as a stack (push/pop), so the walk is depth-first and the most
            // recently pushed prerequisite is expanded next.
            ArrayDeque<String> pending = new ArrayDeque<>(List.of(key));
            // each key is expanded at most once, so cycles and shared prerequisites are visited only once.
            HashSet<String> seen = new HashSet<>();
            while (!pending.isEmpty()) {
                // Keys are popped as pushed; duplicates are filtered just below by seen.
                String next = pending.pop();
                LegacyObject found = categories.find(next);
                // seen.add runs first, so unknown keys are also recorded and skipped on later
                // visits. An already-completed key is still expanded, because Unlock only skips
                // the unlock itself, not the traversal.
                if (!seen.add(next) || found == null) continue;
                // Example: target A has parents B and C, and B is already complete. A and C are
                // unlocked, B is expanded but not counted, and the result is 2.
                unlock.complete(next);
                TcResearchAccessors.Item item = runtime.accessor(TcResearchAccessors.Item.class, found);
                // Visible parents, hidden parents and siblings are all followed; null arrays and
                // null entries are skipped.
                for (String[] requisites : new String[][]{item.parents(), item.parentsHidden(), item.siblings()}) {
                    if (requisites != null) for (String requisite : requisites) if (requisite != null) pending.push(requisite);
                }
            }
            // Counts only keys newly unlocked during this walk; no save or sync is done here.
            return unlock.completed;
        });
    }

    /**
     * Completes all loaded researches for one player by using the research manager's own unlock operation.
     *
     * @param hostPlayer the player to change
     * @return newly completed researches, not already-completed targets
     * @throws IllegalStateException when Thaumcraft is unavailable
     */
    public static int completeAll(LegacyRuntime runtime, Object hostPlayer) {
        require(runtime);
        // Unknown-key checks are unnecessary here because every key comes from the loaded research
        // maps.
        return (Integer) runtime.withPlayer(hostPlayer, player -> {
            Unlock unlock = new Unlock(runtime, player);
            for (LegacyObject item : items(runtime)) {
                // Each key goes through Unlock, so researches the player already has are not
                // unlocked again or counted.
                unlock.complete(runtime.accessor(TcResearchAccessors.Item.class, item).key());
            }
            return unlock.completed;
        });
    }

    /**
     * Completes exactly the supplied known keys, without prerequisite expansion, then saves and syncs the player.
     *
     * @param hostPlayer the player to change
     * @param keys keys to complete; null and unknown keys are skipped
     * @return newly completed researches from the supplied keys
     * @throws IllegalStateException when Thaumcraft is unavailable
     */
    public static int completeOnly(LegacyRuntime runtime, Object hostPlayer, Collection<String> keys) {
        require(runtime);
        TcResearchAccessors.Categories categories = runtime.accessor(TcResearchAccessors.Categories.class);
        return (Integer) runtime.withPlayer(hostPlayer, player -> {
            Unlock unlock = new Unlock(runtime, player);
            // A null keys collection throws NullPointerException inside withPlayer; null or
            // unknown elements are just skipped.
            for (String key : keys) {
                // every known key completes independently, in caller order.
                if (key != null && categories.find(key) != null) unlock.complete(key);
            }
            // Sync runs even when nothing new was unlocked.
            sync(runtime, player);
            return unlock.completed;
        });
    }

    /** Result of a revocation: the number of removed researches and the player's remaining completed keys. */
    public record Revocation(int removed, List<String> completed) {
    }

    /**
     * Removes supplied keys and their {@code @}-prefixed forms from one player's completed research.
     *
     * @param hostPlayer the player to change
     * @param keys target keys; their {@code @} variants are removed as well
     * @return number of removed unprefixed keys
     * @throws IllegalStateException when Thaumcraft is unavailable
     */
    public static int revoke(LegacyRuntime runtime, Object hostPlayer, Collection<String> keys) {
        // Discards the snapshot and returns only the count from revokeAndSnapshot.
        return revokeAndSnapshot(runtime, hostPlayer, keys).removed();
    }

    /** Revokes the keys and returns the removed count together with the remaining completed keys. */
    public static Revocation revokeAndSnapshot(LegacyRuntime runtime, Object hostPlayer, Collection<String> keys) {
        require(runtime);
        // The removal set is built before entering withPlayer. Each non-null key contributes
        // itself and its "@" form, so ["A"] becomes {"A", "@A"}.
        HashSet<String> remove = new HashSet<>();
        for (String key : keys) {
            if (key != null) {
                remove.add(key);
                remove.add("@" + key);
            }
        }
        // The player's completed list is read from the book progress accessor and mutated in place
        // through runtime.values().
        return (Revocation) runtime.withPlayer(hostPlayer, player -> {
            String name = runtime.accessor(TcResearchAccessors.Player.class, player).name();
            LegacyObject list = runtime.accessor(TcBookAccessors.Progress.class).completed(name);
            // The size before removal is needed to count the first pass.
            int before = runtime.values().size(list);
            // only unprefixed removals are counted; the "@" forms are removed afterwards.
            runtime.values().removeIf(list, value -> value instanceof String key && remove.contains(key) && !key.startsWith("@"));
            // Example: completed [A, @A, B] with keys [A] has size 3 before and 2 after the first
            // pass, so removed is 1. The second pass drops @A, leaving [B]. A key supplied with
            // its own "@" prefix is removed in the second pass but never counted.
            int removed = before - runtime.values().size(list);
            runtime.values().removeIf(list, value -> value instanceof String key && remove.contains(key));
            // Sync happens before the snapshot, but the snapshot reads the same edited list.
            sync(runtime, player);
            ArrayList<String> remaining = new ArrayList<>();
            // Non-String entries are left out of the snapshot.
            for (Object value : runtime.values().list(list)) if (value instanceof String key) remaining.add(key);
            return new Revocation(removed, List.copyOf(remaining));
        });
    }

    /**
     * Saves the player's progress first and then pushes a sync packet over the network channel. A
     * failure in save propagates to the caller.
     */
    private static void sync(LegacyRuntime runtime, LegacyObject player) {
        TcBookAccessors.Progress progress = runtime.accessor(TcBookAccessors.Progress.class);
        progress.save(player);
        try {
            LegacyObject packet = runtime.accessor(TcBookAccessors.SyncPacket.class).create(player);
            runtime.accessor(TcBookAccessors.Channel.class,
                            runtime.accessor(TcBookAccessors.Network.class).channel())
                    .sendTo(packet, player);
        } catch (RuntimeException ignored) {
            // progress is already saved; a failed packet send is ignored.
        }
    }

    /**
     * Flattens every category's research map into one list of research items, following the
     * iteration order of the underlying maps.
     */
    private static List<LegacyObject> items(LegacyRuntime runtime) {
        LegacyValues values = runtime.values();
        ArrayList<LegacyObject> result = new ArrayList<>();
        for (Object category : values.map(runtime.accessor(TcResearchAccessors.Categories.class).categories()).values()) {
            // Both the category values and the research values are assumed to be LegacyObject;
            // anything else fails the cast.
            for (Object item : values.map(runtime.accessor(TcResearchAccessors.Category.class, (LegacyObject) category).research()).values()) {
                result.add((LegacyObject) item);
            }
        }
        return result;
    }

    private static boolean available(LegacyRuntime runtime) {
        // Both conditions are required: the runtime must be open and the loaded-mod list must
        // contain "Thaumcraft".
        return runtime.isOpen() && runtime.loadedMods().contains("Thaumcraft");
    }

    private static void require(LegacyRuntime runtime) {
        if (!available(runtime)) throw new IllegalStateException("Thaumcraft runtime is not available");
    }

    /** Completes researches for one player, skipping already completed ones and counting new completions. */
    private static final class Unlock {
        private final LegacyObject player;
        private final String name;
        private final TcResearchAccessors.Progress progress;
        private final TcResearchAccessors.Manager manager;
        /**
         * Package-private so the enclosing methods can read the final count after their loops.
         */
        int completed;

        Unlock(LegacyRuntime runtime, LegacyObject player) {
            this.player = player;
            // The player's name is resolved once, because progress lookups are keyed by name while
            // the manager's unlock takes the player object.
            this.name = runtime.accessor(TcResearchAccessors.Player.class, player).name();
            this.progress = runtime.accessor(TcResearchAccessors.Progress.class);
            // The research manager is reached through the Thaumcraft proxy, and the accessor for
            // it is bound once per Unlock.
            this.manager = runtime.accessor(TcResearchAccessors.Manager.class,
                    runtime.accessor(TcResearchAccessors.Proxy.class, runtime.accessor(TcResearchAccessors.Thaumcraft.class).proxy()).manager());
        }

        void complete(String key) {
            // Already-complete keys return early, so they are neither unlocked again nor counted.
            if (progress.complete(name, key)) return;
            manager.complete(player, key);
            // Counts only after the manager's unlock returns; if it throws, the key is not
            // counted.
            completed++;
        }
    }
}
