/*
 * Server-side handling for the Thaumonomicon's buttons, given an action from BookNetwork. BUY and
 * NOTE are open to every player and run inside the legacy runtime's per-player context, either to
 * spend aspects or to write a research note. Every other kind first needs the cheat permission. It
 * then either goes to BookEditing or completes, revokes or reloads research. Revocations send the
 * player's new completed list back through BookNetwork, and completing research plays Thaumcraft's
 * learn sound. Runtime exceptions from any action are logged and never reach the caller.
 */
package github.com.gengyoubo.tcmodern.lib.book;

import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.api.LegacyObject;
import github.com.gengyoubo.mfcl.api.LegacyRuntime;
import github.com.gengyoubo.tcmodern.api.TcModernApi;
import github.com.gengyoubo.tcmodern.api.aspect.TcAspectAccessors;
import github.com.gengyoubo.tcmodern.api.research.TcBookAccessors;
import github.com.gengyoubo.tcmodern.api.research.TcResearch;
import github.com.gengyoubo.tcmodern.api.research.TcResearchCategory;
import github.com.gengyoubo.tcmodern.api.research.TcResearchEntry;
import github.com.gengyoubo.tcmodern.api.research.TcThaumonomicon;
import github.com.gengyoubo.tcmodern.lib.json.ResearchLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/** Server authorization and state changes for the Thaumonomicon's buttons. */
public final class BookLogic {
    /**
     * Permission level required for every action kind other than BUY and NOTE.
     */
    public static final int CHEAT_PERMISSION = 2;

    private BookLogic() {}

    public static boolean mayCheat(ServerPlayer player) {
        return player.m_20310_(CHEAT_PERMISSION);
    }

    /** Applies one button press. Permission is checked here, never from the packet. */
    public static void handle(ServerPlayer player, BookNetwork.Action action) {
        // Without a runtime, every action is dropped silently.
        LegacyRuntime runtime = TcModernApi.runtime().orElse(null);
        if (runtime == null) return;
        try {
            switch (action.kind()) {
                case BUY -> buy(runtime, player, action.key());
                case NOTE -> note(runtime, player, action.key());
                default -> {
                    // The check uses the server's own player object, so a denied player gets a
                    // message and nothing changes.
                    if (!mayCheat(player)) {
                        player.m_5661_(Component.m_237115_(
                                "book.tcmodernlib.cheat.denied"), true);
                        return;
                    }
                    cheat(runtime, player, action);
                }
            }
        } catch (RuntimeException failure) {
            // Only the exception's toString is logged, with no stack trace, and the player
            // receives no message.
            LogUtils.getLogger().warn("Thaumonomicon action {} {} failed: {}",
                    action.kind(), action.key(), failure.toString());
        }
    }

    private static void buy(LegacyRuntime runtime, ServerPlayer player, String key) {
        TcResearchEntry entry = TcThaumonomicon.find(runtime, key).orElse(null);
        // Does nothing when the entry is unknown, has no aspect cost, or is not buyable at the
        // current difficulty.
        if (entry == null || entry.aspects().isEmpty() || !buyable(runtime, entry)) return;
        // Runs with the player's legacy counterpart and returns the keys to complete. An empty
        // list means nothing was bought or charged.
        List<String> unlocked = runtime.withPlayer(player, actor -> {
            String name = runtime.accessor(TcAspectAccessors.Player.class, actor).name();
            TcBookAccessors.Progress progress =
                    runtime.accessor(TcBookAccessors.Progress.class);
            // Research that is already completed, or whose requisites are unmet, is never charged.
            if (TcThaumonomicon.completed(runtime, name).contains(key)
                    || !progress.requisites(name, key)) {
                return List.<String>of();
            }
            TcAspectAccessors.Knowledge knowledge = runtime
                    .accessor(TcAspectAccessors.Knowledge.class,
                            runtime.accessor(TcAspectAccessors.Proxy.class,
                                    runtime.accessor(TcAspectAccessors.Thaumcraft.class)
                                            .proxy())
                                    .knowledge());
            TcAspectAccessors.AspectLookup lookup =
                    runtime.accessor(TcAspectAccessors.AspectLookup.class);
            // This first pass only checks. Every aspect must resolve and its pool must cover the
            // cost, so one shortfall aborts before anything is deducted. For example, a cost of
            // ignis 5 and aqua 3 against pools of 6 and 2 charges nothing.
            for (Map.Entry<String, Integer> cost : entry.aspects().entrySet()) {
                LegacyObject aspect = lookup.find(cost.getKey());
                if (aspect == null
                        || knowledge.pool(name, aspect) < cost.getValue()) return List.of();
            }
            for (Map.Entry<String, Integer> cost : entry.aspects().entrySet()) {
                // The second pass deducts by adding each cost negated and cast to short, so a cost
                // of 5 is added as -5.
                knowledge.add(name, lookup.find(cost.getKey()),
                        (short) -(int) cost.getValue());
            }
            // Siblings whose requisites are met are unlocked together with the entry.
            ArrayList<String> keys = new ArrayList<>(List.of(key));
            // Siblings that are already completed or have unmet requisites are left out. Included
            // siblings cost nothing extra.
            for (String sibling : entry.siblings()) {
                if (!TcThaumonomicon.completed(runtime, name).contains(sibling)
                        && progress.requisites(name, sibling)) {
                    keys.add(sibling);
                }
            }
            return keys;
        });
        if (!unlocked.isEmpty()) {
            // Completion happens after the per-player context returns. completeOnly gets exactly
            // the bought key plus eligible siblings.
            TcResearch.completeOnly(runtime, player, unlocked);
            learn(player);
        }
    }

    private static void note(LegacyRuntime runtime, ServerPlayer player, String key) {
        // Needs the player's level mapped to a legacy mfcl:world. If there is no mapping, nothing
        // happens.
        LegacyObject world = runtime.mappings().toLegacy("mfcl:world", player.m_284548_())
                .orElse(null);
        if (world == null) return;
        boolean written = runtime.withPlayer(player, actor -> {
            String name = runtime.accessor(TcAspectAccessors.Player.class, actor).name();
            TcBookAccessors.Progress progress =
                    runtime.accessor(TcBookAccessors.Progress.class);
            if (TcThaumonomicon.completed(runtime, name).contains(key)
                    || !progress.requisites(name, key)) {
                return false;
            }
            // A note counts as written only when progress.note returns non-null, and only then
            // does the sound play.
            return progress.note(world, actor, key) != null;
        });
        if (written) {
            learn(player);
        }
    }

    /** Whether the configured research difficulty allows buying the entry with aspects. */
    public static boolean buyable(LegacyRuntime runtime, TcResearchEntry entry) {
        // Difficulty -1 allows buying every entry and 0 allows only SECONDARY entries. Any other
        // value allows none, so at difficulty 1 BUY never does anything.
        int difficulty = TcThaumonomicon.difficulty(runtime);
        return difficulty == -1
                || (difficulty == 0 && entry.has(TcResearchEntry.Flag.SECONDARY));
    }

    private static void cheat(LegacyRuntime runtime, ServerPlayer player, BookNetwork.Action action) {
        // Editing kinds are handed off before the book snapshot is taken.
        if (action.kind() == BookNetwork.Kind.SAVE || action.kind() == BookNetwork.Kind.DELETE
                || action.kind() == BookNetwork.Kind.MOVE) {
            BookEditing.handle(runtime, player, action);
            return;
        }
        // This snapshot, taken before any change, drives the cascade and category lookups below.
        List<TcResearchCategory> book = TcThaumonomicon.snapshot(runtime);
        // Each branch yields a count for the done message, keyed by the kind's lowercase name, for
        // example book.tcmodernlib.cheat.done.category_reset.
        int changed = switch (action.kind()) {
            // With cascade, the key goes to TcResearch.complete; without it, completeOnly
            // completes just that one key. complete and completeAll neither save nor sync, so
            // completeOnly with no keys then saves and syncs the player.
            case COMPLETE -> action.cascade()
                    ? TcResearch.complete(runtime, player, action.key())
                            + TcResearch.completeOnly(runtime, player, List.of())
                    : TcResearch.completeOnly(runtime, player, List.of(action.key()));
            // A cascading revoke also removes everything that transitively requires the key.
            case REVOKE -> revoke(runtime, player, action.cascade()
                    ? dependents(book, action.key()) : List.of(action.key()));
            case CATEGORY_COMPLETE -> TcResearch.completeOnly(runtime,
                    player, category(book, action.key()));
            case CATEGORY_RESET -> revoke(runtime, player, category(book, action.key()));
            case ALL_COMPLETE -> TcResearch.completeAll(runtime, player)
                    + TcResearch.completeOnly(runtime, player, List.of());
            // ALL_RESET revokes every key in the snapshot, while ALL_COMPLETE leaves the choice of
            // keys to completeAll.
            case ALL_RESET -> revoke(runtime, player, book.stream()
                    .flatMap(c -> c.entries().stream())
                    .map(TcResearchEntry::key)
                    .toList());
            case RELOAD -> {
                ResearchLoader.Result result = ResearchLoader.reload(runtime);
                BookNetwork.reloaded(player.f_8924_, result);
                // Reports research plus categories loaded, so 12 entries in 2 categories show 14.
                yield result.research() + result.categories();
            }
            // BUY, NOTE and the editing kinds never reach this switch, and any other kind reports
            // 0.
            default -> 0;
        };
        player.m_5661_(Component.m_237110_(
                "book.tcmodernlib.cheat.done." + action.kind().name().toLowerCase(Locale.ROOT),
                changed), true);
        // Only the completing actions play the sound, even when the count is 0.
        if (action.kind() == BookNetwork.Kind.COMPLETE
                || action.kind() == BookNetwork.Kind.CATEGORY_COMPLETE) {
            learn(player);
        }
    }

    private static int revoke(LegacyRuntime runtime, ServerPlayer player, Collection<String> keys) {
        // Sends the player's remaining completed list back and returns how many keys were removed.
        TcResearch.Revocation result = TcResearch.revokeAndSnapshot(runtime, player, keys);
        BookNetwork.research(player, result.completed());
        return result.removed();
    }

    /** The research that transitively relies on {@code key}, including {@code key} itself. */
    static List<String> dependents(List<TcResearchCategory> book, String key) {
        // Repeats full passes over the book until one adds nothing. This always ends because the
        // set only grows within a finite book. For example, with B requiring A and C requiring B,
        // dependents of A gives [A, B, C] in any entry order. The LinkedHashSet keeps first-seen
        // order and drops duplicates.
        LinkedHashSet<String> result = new LinkedHashSet<>(List.of(key));
        for (boolean grew = true; grew; ) {
            grew = false;
            for (TcResearchCategory category : book) {
                for (TcResearchEntry entry : category.entries()) {
                    if (!result.contains(entry.key())
                            && entry.requisites().stream().anyMatch(result::contains)) {
                        grew |= result.add(entry.key());
                    }
                }
            }
        }
        return List.copyOf(result);
    }

    private static List<String> category(List<TcResearchCategory> book, String key) {
        // Keys of every entry in the category with the given key. An unknown key gives an empty
        // list, so the action changes nothing.
        return book.stream()
                .filter(category -> category.key().equals(key))
                .flatMap(category -> category.entries().stream())
                .map(TcResearchEntry::key)
                .toList();
    }

    private static void learn(ServerPlayer player) {
        // Plays the thaumcraft:learn sound at the player's position in their level, with volume
        // 0.75 and pitch 1.
        player.m_284548_().m_5594_(null, player.m_20183_(),
                SoundEvent.m_262824_(
                        ResourceLocation.fromNamespaceAndPath("thaumcraft", "learn")),
                SoundSource.PLAYERS, 0.75F, 1F);
    }
}
