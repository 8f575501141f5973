/*
 * Stand-in for Minecraft's CreativeModeTabs (not the real one): the creative tabs. The stand-in
 * host has no tabs (mods' additions reach tabs through BuildCreativeModeTabContentsEvent), so
 * there is nothing to list or rebuild.
 */
package net.minecraft.world.item;

import java.util.List;
import java.util.Set;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;

public final class CreativeModeTabs {

    private CreativeModeTabs() {}

    /** Fills the tabs' contents for the enabled features and the player's operator items, if needed. */
    public static void m_269226_(Set<ResourceLocation> features, boolean operatorItems, RegistryAccess registries) {
    }

    /** The tabs whose contents are shown. */
    public static List<CreativeModeTab> m_257478_() {
        return List.of();
    }
}
