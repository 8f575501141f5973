/*
 * Stand-in for Forge's BuildCreativeModeTabContentsEvent (not the real one), posted on the mod
 * buses while the client builds a creative tab. Its entries start empty (the host puts the tab's
 * own stacks in first) and treat stacks with the same item and tag as the same entry.
 */
package net.minecraftforge.event;

import java.util.Objects;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.MutableHashedLinkedMap;
import net.minecraftforge.eventbus.api.Event;

public class BuildCreativeModeTabContentsEvent extends Event {
    private final ResourceKey<CreativeModeTab> tabKey;
    private final MutableHashedLinkedMap<ItemStack, CreativeModeTab.TabVisibility> entries =
            new MutableHashedLinkedMap<>((left, right) -> left.m_41720_() == right.m_41720_()
                    && Objects.equals(left.m_41783_(), right.m_41783_()));

    public BuildCreativeModeTabContentsEvent(ResourceKey<CreativeModeTab> tabKey) {
        this.tabKey = tabKey;
    }

    public ResourceKey<CreativeModeTab> getTabKey() {
        return tabKey;
    }

    public MutableHashedLinkedMap<ItemStack, CreativeModeTab.TabVisibility> getEntries() {
        return entries;
    }
}
