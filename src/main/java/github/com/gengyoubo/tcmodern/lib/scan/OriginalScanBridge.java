/*
 * Pushes resolved scan rules into the legacy Thaumcraft tag registry through runtime accessors.
 * install gathers a sorted key set from the rules plus minecraft-namespace blocks and items, and
 * looks up each key's host representation. It then registers an aspect list for each ruled key
 * that is host-backed or explicitly overridden. The runtime, rules and overrides of the last
 * completed install are kept, so an identical call returns at once and unchanged entries are
 * skipped. overrides reads the override keys from the scan registry, and stack maps a key to its
 * legacy stack.
 */
package github.com.gengyoubo.tcmodern.lib.scan;

import github.com.gengyoubo.mfcl.api.LegacyObject;
import github.com.gengyoubo.mfcl.api.LegacyRuntime;
import github.com.gengyoubo.mfcl.api.LegacyStack;
import github.com.gengyoubo.tcmodern.api.TcModernApi;
import github.com.gengyoubo.tcmodern.api.scan.AspectValues;
import github.com.gengyoubo.tcmodern.api.scan.ScanKey;
import github.com.gengyoubo.tcmodern.api.scan.TcScanApi;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Items;

public final class OriginalScanBridge {
    /**
     * Runtime of the last completed install, compared by identity so a new runtime forces full
     * re-registration.
     */
    private static LegacyRuntime runtime;
    /**
     * Rules of the last completed install; empty until one finishes.
     */
    private static Map<ScanKey, AspectValues> installed = Map.of();
    private static Set<ScanKey> overrides = Set.of();

    private OriginalScanBridge() {}

    public static synchronized void install(Map<ScanKey, AspectValues> rules, Set<ScanKey> explicit) {
        var api = TcModernApi.runtime().orElseThrow();
        // Equality here is by content, so a freshly built but equal rule map still takes the early
        // return.
        if (api == runtime && installed.equals(rules) && overrides.equals(explicit)) return;
        var representations = api.hostRepresentations();
        var registration = api.accessor(ScanAccessors.Registration.class);
        var types = api.accessor(ScanAccessors.AspectLookup.class);
        var factory = api.accessor(ScanAccessors.AspectsFactory.class);
        // Sorts by kind name as a string, then id, so registration order is fixed; keys equal
        // under this comparator collapse into one.
        TreeSet<ScanKey> keys = new TreeSet<>(Comparator.comparing((ScanKey key) -> key.kind().name())
                .thenComparing(ScanKey::id));
        keys.addAll(rules.keySet());
        for (var block : BuiltInRegistries.f_256975_) {
            var id = BuiltInRegistries.f_256975_.m_7981_(block);
            // Keys added only from the registries have no rule and are dropped at the containsKey
            // check below, after their representation lookup.
            if (id.m_135827_().equals("minecraft") && !block.m_49966_().m_60795_())
                keys.add(ScanKey.block(id.toString()));
        }
        for (var item : BuiltInRegistries.f_257033_) {
            var id = BuiltInRegistries.f_257033_.m_7981_(item);
            if (id.m_135827_().equals("minecraft") && item != Items.f_41852_)
                keys.add(ScanKey.item(id.toString()));
        }
        for (var key : keys) {
            LegacyStack stack = null;
            String entity = null;
            // Entity keys resolve to an entity id string; every other kind resolves to a stack,
            // through block() for block keys and item() otherwise.
            if (key.kind() == ScanKey.Kind.ENTITY) entity = representations.entity(key.id());
            else stack = key.kind() == ScanKey.Kind.BLOCK ? representations.block(key.id()) : representations.item(key.id());
            if (!rules.containsKey(key)) continue;
            // Only host-backed representations or explicit overrides are registered; unchanged entries are skipped.
            boolean host = entity != null ? entity.startsWith("mfcl_host:")
                    : stack != null && stack.key().startsWith("mfcl_host:");
            if (!host && !explicit.contains(key)) continue;
            // && binds tighter than ||, so this skips a key with no representation, or one whose
            // rule and override flag match the last install on the same runtime.
            if (stack == null && entity == null || api == runtime && rules.get(key).equals(installed.get(key))
                    && explicit.contains(key) == overrides.contains(key)) continue;
            var tags = factory.create();
            var aspects = api.accessor(ScanAccessors.Aspects.class, tags);
            for (var aspect : rules.get(key).amounts().entrySet()) {
                var value = types.find(aspect.getKey());
                // An unknown tag aborts the install midway; the state fields are then left as they
                // were, so the next call compares against the last completed install.
                if (value == null) throw new IllegalArgumentException("Unknown TC4 aspect: " + aspect.getKey());
                aspects.add(value, aspect.getValue());
            }
            // Entities are registered with an empty NBT array, so the tags apply to the id without
            // NBT conditions.
            if (entity != null) registration.entity(entity, tags, new LegacyObject[0]);
            else registration.item(api.stack(stack), tags);
        }
        // State is recorded only after every key has been processed.
        runtime = api;
        installed = Map.copyOf(rules);
        overrides = Set.copyOf(explicit);
    }

    public static Set<ScanKey> overrides() {
        var registry = TcScanApi.registry();
        var result = new HashSet<ScanKey>();
        // Returns an immutable copy of the definition keys the registry flags as overrides.
        registry.definitions().keySet().stream().filter(registry::isOverride).forEach(result::add);
        return Set.copyOf(result);
    }

    public static LegacyStack stack(ScanKey key) {
        var representations = TcModernApi.runtime().orElseThrow().hostRepresentations();
        // Entity keys are not handled specially here and fall through to the item lookup.
        return key.kind() == ScanKey.Kind.BLOCK ? representations.block(key.id())
                : representations.item(key.id());
    }

}
