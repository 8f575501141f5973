/*
 * Stand-in for Minecraft's CreativeModeTab (not the real one): a tab with the stacks it shows,
 * named through tab keys and the visibility of entries. It shows nothing until
 * CreativeModeTabs.m_269226_ builds it (see CreativeModeTabs).
 */
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.fml.ModLoader;

public class CreativeModeTab {
    private final ResourceKey<CreativeModeTab> key;
    private final List<ItemStack> own;
    private volatile List<ItemStack> contents = List.of();

    CreativeModeTab(ResourceKey<CreativeModeTab> key, List<ItemStack> own) {
        this.key = key;
        this.own = List.copyOf(own);
    }

    /** The stacks the tab shows. */
    public Collection<ItemStack> m_261235_() {
        return contents;
    }

    /** Its own stacks, then what the mods add on their buses. */
    void build() {
        BuildCreativeModeTabContentsEvent event = new BuildCreativeModeTabContentsEvent(key);
        own.forEach(stack -> event.getEntries().put(stack.m_41777_(), TabVisibility.PARENT_AND_SEARCH_TABS));
        ModLoader.postEvent(event);
        List<ItemStack> built = new ArrayList<>();
        for (Map.Entry<ItemStack, TabVisibility> entry : event.getEntries()) {
            built.add(entry.getKey());
        }
        contents = List.copyOf(built);
    }

    /** Where a tab entry is shown. */
    public enum TabVisibility {
        PARENT_AND_SEARCH_TABS,
        PARENT_TAB_ONLY,
        SEARCH_TAB_ONLY
    }
}
