/*
 * Reads scan state and original aspect values from the legacy runtime. scanned builds a legacy
 * scan result for a key and asks the scan manager whether that player has scanned it. For entity
 * keys the result holds an entity created in the player's legacy world; for other keys it holds
 * the item id and metadata of the key's stack. original computes a stack's object tags plus bonus
 * tags and converts them to AspectValues. ScanRules passes original to the registry resolver.
 */
package github.com.gengyoubo.tcmodern.lib.scan;

import github.com.gengyoubo.mfcl.api.LegacyObject;
import github.com.gengyoubo.mfcl.api.LegacyRuntime;
import github.com.gengyoubo.mfcl.api.LegacyStack;
import github.com.gengyoubo.tcmodern.api.TcModernApi;
import github.com.gengyoubo.tcmodern.api.scan.AspectValues;
import github.com.gengyoubo.tcmodern.api.scan.ScanKey;

import java.util.LinkedHashMap;
import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;

public final class ScanResearch {
    private ScanResearch() {}

    public static boolean scanned(ServerPlayer player, ScanKey key) {
        LegacyRuntime api = TcModernApi.runtime().orElseThrow();
        // The lambda receives the player's legacy object, whose world field gives the world to
        // create entities in.
        return api.withPlayer(player, old -> {
            var world = api.accessor(ScanAccessors.Entity.class, old).world();
            LegacyObject entity = key.kind() == ScanKey.Kind.ENTITY
                    ? api.accessor(ScanAccessors.EntityFactory.class).create(api.hostRepresentations().entity(key.id()), world)
                    : null;
            // An entity key whose created entity is null throws rather than building an empty
            // entity result.
            if (key.kind() == ScanKey.Kind.ENTITY && entity == null)
                throw new IllegalStateException("Missing original entity identity: " + key);
            // Entity results keep id and meta at 0.
            int id = 0;
            int meta = 0;
            if (entity == null) {
                // Non-entity keys go through OriginalScanBridge.stack, so block keys use the block
                // representation.
                var source = OriginalScanBridge.stack(key);
                var item = api.accessor(ScanAccessors.Stack.class, api.stack(source)).item();
                id = api.accessor(ScanAccessors.Item.class).id(item);
                meta = source.metadata();
            }
            // Result type 1 identifies an item/block scan, 2 an entity scan.
            var result = api.accessor(ScanAccessors.ResultFactory.class).create((byte) (entity == null ? 1 : 2), id, meta,
                    entity, "");
            return api.accessor(ScanAccessors.Manager.class).scanned(old, result);
        });
    }

    public static Optional<AspectValues> original(LegacyStack source) {
        // Empty when no runtime is present, when the tags come back null, or when no aspect has a
        // positive amount.
        return TcModernApi.runtime().flatMap(api -> {
            var crafting = api.accessor(ScanAccessors.Crafting.class);
            var stack = api.stack(source);
            // Bonus tags are computed on top of the base object tags, so the result includes both.
            var tags = crafting.bonus(stack, crafting.tags(stack));
            if (tags == null) return Optional.empty();
            var list = api.accessor(ScanAccessors.Aspects.class, tags);
            LinkedHashMap<String, Integer> result = new LinkedHashMap<>();
            for (var aspect : list.values()) {
                int amount = list.amount(aspect);
                // LinkedHashMap keeps the legacy list's aspect order; zero or negative amounts are
                // dropped.
                if (amount > 0) result.put(api.accessor(ScanAccessors.Aspect.class, aspect).tag(), amount);
            }
            return result.isEmpty() ? Optional.empty() : Optional.of(new AspectValues(result));
        });
    }
}
