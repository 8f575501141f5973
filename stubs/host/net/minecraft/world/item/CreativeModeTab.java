/*
 * Stand-in for Minecraft's CreativeModeTab (not the real one): a tab with the stacks it shows,
 * named through tab keys and the visibility of entries; the stand-in host builds no tabs of its
 * own (see CreativeModeTabs).
 */
package net.minecraft.world.item;

import java.util.Collection;
import java.util.List;

public class CreativeModeTab {

    private CreativeModeTab() {}

    /** The stacks the tab shows. */
    public Collection<ItemStack> m_261235_() {
        return List.of();
    }

    /** Where a tab entry is shown. */
    public enum TabVisibility {
        PARENT_AND_SEARCH_TABS,
        PARENT_TAB_ONLY,
        SEARCH_TAB_ONLY
    }
}
