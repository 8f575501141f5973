/*
 * Part of the MFCL stand-in runtime (not the real MFCL): its host side over the Minecraft
 * stand-ins. Each legacy item key and metadata gets a host item, "<mod>:<name>" for metadata 0 and
 * "<mod>:<name>/<metadata>" otherwise (lower case): at install, metadata 0 and one for each
 * sub-item the legacy item lists, which the creative tab mfcl:legacy_items lists in that order;
 * any other when first needed. A legacy key that is itself a host id (vanilla items) stands for
 * that host item. Stacks keep their count and tag
 * (as SNBT) both ways; players are named by their game profile and live in their level's world,
 * which is remote (isRemote) for a client level. Using a host item in the air runs its legacy
 * item's onItemRightClick with the legacy stack, world and player, and the hand gets the stack it
 * returns.
 */
package github.com.gengyoubo.mfcl.standin;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import github.com.gengyoubo.mfcl.api.LegacyStack;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public final class HostGlue {

    private record Legacy(String key, int metadata) {}

    private final StandInRuntime runtime;
    /** Host items stay registered across runtimes, and so does what they stand for. */
    private static final Map<Item, Legacy> legacyOf = new HashMap<>();
    /** The glue of the runtime installed last, which host items use. */
    private static volatile HostGlue current;

    private HostGlue(StandInRuntime runtime) {
        this.runtime = runtime;
    }

    /** Plugs the host's part into the runtime. */
    public static StandInRuntime install(StandInRuntime runtime) {
        HostGlue glue = new HostGlue(runtime);
        runtime.mappings.put("mfcl:item_stack", new StandInRuntime.Mapping(glue::toLegacy, glue::toHost));
        runtime.playerNames = host -> host instanceof Player player ? player.m_36316_().getName() : String.valueOf(host);
        runtime.playerLevels = host -> host instanceof ServerPlayer player ? player.m_284548_() : null;
        runtime.legacyItems = glue::legacyItem;
        runtime.legacyBlocks = glue::legacyItem;
        runtime.hostBlocks = glue::hostBlock;
        StandInRuntime.Mapping worlds = runtime.mappings.get("mfcl:world");
        runtime.mappings.put("mfcl:world", new StandInRuntime.Mapping(
                level -> remote(worlds.toLegacy().apply(level), level), worlds.toHost()));
        current = glue;
        List<ItemStack> tab = new ArrayList<>();
        for (String key : runtime.registryKeys(StandInRuntime.Registry.ITEM)) {
            if (key.startsWith("minecraft:")) continue;
            glue.hostItem(key, 0);
            for (int metadata : glue.subItems(key)) tab.add(new ItemStack(glue.hostItem(key, metadata)));
        }
        CreativeModeTabs.register(ResourceKey.of(ResourceLocation.m_135820_("minecraft:creative_mode_tab"),
                ResourceLocation.m_135820_("mfcl:legacy_items")), tab);
        return runtime;
    }

    /** The metadata of each sub-item the legacy item lists (its func_150895_a), once each, in order. */
    private List<Integer> subItems(String key) {
        Object item = StandInRuntime.unwrap(runtime.find(StandInRuntime.Registry.ITEM, key).orElseThrow());
        List<Object> stacks = new ArrayList<>();
        try {
            Class<?> type = runtime.legacyClass("net.minecraft.item.Item");
            type.getMethod("func_150895_a", type, runtime.legacyClass("net.minecraft.creativetab.CreativeTabs"), List.class)
                    .invoke(item, item, type.getMethod("func_77640_w").invoke(item), stacks);
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException(failure);
        }
        return stacks.stream().map(stack -> runtime.snapshot(StandInRuntime.handle(stack)).metadata()).distinct().toList();
    }

    private synchronized Object toLegacy(Object host) {
        if (!(host instanceof ItemStack stack) || stack.m_41619_()) return null;
        Item item = stack.m_41720_();
        String id = BuiltInRegistries.f_257033_.getKey(item).toString();
        Legacy legacy = legacyOf.getOrDefault(item, new Legacy(runtime.item(id).key(), 0));
        String snbt = stack.m_41783_() == null ? "" : stack.m_41783_().toString();
        return StandInRuntime.unwrap(runtime.stack(new LegacyStack(legacy.key(), legacy.metadata(), stack.count(), snbt)));
    }

    private Object toHost(Object legacy) {
        LegacyStack stack = runtime.snapshot(StandInRuntime.handle(legacy));
        ItemStack host = new ItemStack(hostItem(stack.key(), stack.metadata()), stack.count());
        if (!stack.snbt().isEmpty()) {
            try {
                host.m_41751_(TagParser.m_129359_(stack.snbt()));
            } catch (CommandSyntaxException failure) {
                throw new IllegalArgumentException("Bad legacy tag " + stack.snbt(), failure);
            }
        }
        return host;
    }

    /** The host item for a legacy key and metadata, registered when first asked for. */
    private synchronized Item hostItem(String key, int metadata) {
        if (key.startsWith(StandInRuntime.HOST_PREFIX)) {
            return BuiltInRegistries.f_257033_.getValue(ResourceLocation.m_135820_(key.substring(StandInRuntime.HOST_PREFIX.length())));
        }
        ResourceLocation id = hostId(key, metadata);
        Item item = BuiltInRegistries.f_257033_.getValue(id);
        if (BuiltInRegistries.f_257033_.containsKey(id)) return item;
        item = new HostItem();
        BuiltInRegistries.f_257033_.register(id, item);
        legacyOf.put(item, new Legacy(key, metadata));
        return item;
    }

    /** Marks the legacy world of a client level as remote. */
    private static Object remote(Object world, Object level) {
        if (world != null && level instanceof Level host && host.f_46443_) {
            try {
                world.getClass().getField("isRemote").setBoolean(world, true);
            } catch (ReflectiveOperationException failure) {
                throw new IllegalStateException(failure);
            }
        }
        return world;
    }

    /** Runs the legacy item's use in the air for the host stack in the player's hand. */
    private ItemStack use(Level level, Player player, ItemStack stack) {
        Object legacyStack = toLegacy(stack);
        Object world = runtime.toLegacy("mfcl:world", level).map(StandInRuntime::unwrap).orElseThrow();
        Object legacyPlayer = runtime.withPlayer(player, StandInRuntime::unwrap);
        try {
            Object item = legacyStack.getClass().getMethod("func_77973_b").invoke(legacyStack);
            Object left = item.getClass().getMethod("onItemRightClick", runtime.legacyClass("net.minecraft.item.ItemStack"),
                    runtime.legacyClass("net.minecraft.world.World"),
                    runtime.legacyClass("net.minecraft.entity.player.EntityPlayer"))
                    .invoke(item, legacyStack, world, legacyPlayer);
            return left == null ? ItemStack.f_41583_ : (ItemStack) toHost(left);
        } catch (InvocationTargetException failure) {
            throw new IllegalStateException("onItemRightClick: " + failure.getCause(), failure.getCause());
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException(failure);
        }
    }

    /** A host item standing for a legacy item. */
    private static final class HostItem extends Item {
        HostItem() {
            super(new Item.Properties());
        }

        @Override
        public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
            HostGlue glue = current;
            ItemStack stack = player.m_21120_(hand);
            if (glue == null || stack.m_41619_()) return super.m_7203_(level, player, hand);
            return new InteractionResultHolder<>(InteractionResult.SUCCESS, glue.use(level, player, stack));
        }
    }

    private static ResourceLocation hostId(String key, int metadata) {
        String lower = key.toLowerCase(Locale.ROOT);
        int colon = lower.indexOf(':');
        return ResourceLocation.fromNamespaceAndPath(lower.substring(0, colon),
                lower.substring(colon + 1) + (metadata == 0 ? "" : "/" + metadata));
    }

    /** The legacy stack a host item id stands for, when it stands for one. */
    private synchronized Optional<LegacyStack> legacyItem(String hostId) {
        ResourceLocation id = ResourceLocation.m_135820_(hostId);
        Legacy legacy = id == null || !BuiltInRegistries.f_257033_.containsKey(id) ? null
                : legacyOf.get(BuiltInRegistries.f_257033_.getValue(id));
        if (legacy != null) return Optional.of(new LegacyStack(legacy.key(), legacy.metadata(), 1, ""));
        return runtime.find(StandInRuntime.Registry.ITEM, hostId).map(found -> new LegacyStack(hostId, 0, 1, ""));
    }

    /** A host block for a legacy block key and metadata, under the id of its host item. */
    private synchronized Optional<Object> hostBlock(String key, int metadata) {
        if (runtime.find(StandInRuntime.Registry.ITEM, key).isEmpty()) return Optional.empty();
        ResourceLocation id = hostId(key, metadata);
        if (!BuiltInRegistries.f_256975_.containsKey(id)) BuiltInRegistries.f_256975_.register(id, new Block());
        return Optional.of(BuiltInRegistries.f_256975_.getValue(id).m_49966_());
    }
}
