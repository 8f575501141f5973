/*
 * Stand-in for Minecraft's CreativeModeTab (not the real one): only named here through tab keys
 * and the visibility of entries; the stand-in host builds no tabs of its own.
 */
package net.minecraft.world.item;

public class CreativeModeTab {

    private CreativeModeTab() {}

    /** Where a tab entry is shown. */
    public enum TabVisibility {
        PARENT_AND_SEARCH_TABS,
        PARENT_TAB_ONLY,
        SEARCH_TAB_ONLY
    }
}
