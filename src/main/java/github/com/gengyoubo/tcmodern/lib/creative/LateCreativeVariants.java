/*
 * Collects TC4 item subitem stacks once through the legacy runtime and inserts them into creative
 * tabs as they are built. install adds build to the mod bus on the client only. build gets the
 * cached list from variants() and places each stack after the current last entry of its item. skip
 * marks tabs that build leaves alone; the set is concurrent, so it can be filled while tabs are
 * being built.
 */
package github.com.gengyoubo.tcmodern.lib.creative;

import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.api.LegacyObject;
import github.com.gengyoubo.mfcl.api.LegacyRuntime;
import github.com.gengyoubo.mfcl.api.mla.LegacyMethod;
import github.com.gengyoubo.mfcl.api.mla.LegacyType;
import github.com.gengyoubo.tcmodern.api.TcModernApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.loading.FMLEnvironment;

/**
 * Adds TC4 subitem variants to creative tabs, each placed after the last
 * entry of the same item.
 */
public final class LateCreativeVariants {
    /**
     * Null until a runtime supporting mutable collections is found; after that it holds the
     * computed list, even an empty one.
     */
    private static volatile List<ItemStack> variants;
    private static final Set<ResourceKey<CreativeModeTab>> SKIPPED = ConcurrentHashMap.newKeySet();

    private LateCreativeVariants() {
    }

    public static void install(IEventBus modBus) {
        if (FMLEnvironment.dist.isClient()) {
            modBus.addListener(LateCreativeVariants::build);
        }
    }

    /**
     * Excludes a tab from variant insertion.
     */
    public static void skip(ResourceKey<CreativeModeTab> tab) {
        SKIPPED.add(tab);
    }

    private static void build(BuildCreativeModeTabContentsEvent event) {
        if (SKIPPED.contains(event.getTabKey())) {
            return;
        }
        var extra = variants();
        if (extra.isEmpty()) {
            return;
        }

        var entries = event.getEntries();
        // Later entries overwrite earlier ones, so each item maps to its last stack; with tab
        // entries A1, B, A2, the key A maps to A2.
        var last = new HashMap<Item, ItemStack>();
        for (var entry : entries) {
            last.put(entry.getKey().m_41720_(), entry.getKey());
        }
        for (var variant : extra) {
            var after = last.get(variant.m_41720_());
            // A variant whose item is absent from this tab is dropped, and one equal to an
            // existing entry is not added again.
            if (after != null && !entries.contains(variant)) {
                var stack = variant.m_41777_();
                entries.putAfter(after, stack, CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
                // Pointing last at the new stack keeps variants in collected order: V1 goes after
                // A2, then V2 after V1.
                last.put(stack.m_41720_(), stack);
            }
        }
    }

    private static List<ItemStack> variants() {
        var known = variants;
        if (known != null) {
            return known;
        }
        // A missing or unsuitable runtime returns an empty list without caching it, so a later tab
        // build tries again.
        var runtime = TcModernApi.runtime().orElse(null);
        if (runtime == null || !runtime.supports("mla.collections.mutable")) {
            return List.of();
        }
        var result = collect(runtime);
        variants = result;
        return result;
    }

    /**
     * Scans only item keys starting with "Thaumcraft:", asks each item with a tab for its subitems
     * through OriginalItem and maps every returned stack to a host ItemStack.
     */
    private static List<ItemStack> collect(LegacyRuntime runtime) {
        var result = new ArrayList<ItemStack>();
        for (var key : runtime.registryKeys(LegacyRuntime.Registry.ITEM)) {
            if (!key.startsWith("Thaumcraft:")) {
                continue;
            }
            var item = runtime.find(LegacyRuntime.Registry.ITEM, key).orElse(null);
            if (item == null) {
                continue;
            }
            try {
                // A RuntimeException here or below skips the rest of this item, but stacks it
                // already added stay in result.
                var original = runtime.accessor(OriginalItem.class, item);
                var tab = original.tab();
                if (tab == null) {
                    continue;
                }
                LegacyObject list = runtime.values().newList(List.of());
                original.subItems(item, tab, list);
                for (var value : runtime.values().list(list)) {
                    if (value instanceof LegacyObject legacy) {
                        runtime.mappings().toHost("mfcl:item_stack", legacy, ItemStack.class)
                                .filter(stack -> !stack.m_41619_())
                                .ifPresent(stack -> {
                                    // Every variant is forced to a count of 1 before it is kept.
                                    stack.m_41764_(1);
                                    result.add(stack);
                                });
                    }
                }
            } catch (RuntimeException unsupported) {
                LogUtils.getLogger().debug("TC4 creative variants skipped {}: {}",
                        key, unsupported.toString());
            }
        }
        return List.copyOf(result);
    }

    /**
     * Binds the legacy item's tab getter and subitem filler by name and descriptor; a null tab()
     * means the item is skipped.
     */
    @LegacyType("net.minecraft.item.Item")
    public interface OriginalItem {
        @LegacyMethod(name = "func_77640_w", descriptor = "()Lnet/minecraft/creativetab/CreativeTabs;")
        LegacyObject tab();

        @LegacyMethod(
                name = "func_150895_a",
                descriptor = "(Lnet/minecraft/item/Item;Lnet/minecraft/creativetab/CreativeTabs;Ljava/util/List;)V"
        )
        void subItems(LegacyObject self, LegacyObject tab, LegacyObject stacks);
    }
}
