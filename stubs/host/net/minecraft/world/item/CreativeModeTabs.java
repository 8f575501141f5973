/*
 * Stand-in for Minecraft's CreativeModeTabs (not the real one): the creative tabs. The stand-in
 * host's tabs are the ones registered with register (a tab key and the tab's own stacks, as its
 * mod lists them), in that order. m_269226_ builds the contents of every tab as the game does
 * with Forge, though on every call: the tab's own stacks, then BuildCreativeModeTabContentsEvent
 * on every mod bus.
 */
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class CreativeModeTabs {
    private static final Map<ResourceKey<CreativeModeTab>, CreativeModeTab> TABS = new LinkedHashMap<>();

    private CreativeModeTabs() {}

    /** Fills the tabs' contents for the enabled features and the player's operator items, if needed. */
    public static synchronized void m_269226_(Set<ResourceLocation> features, boolean operatorItems, RegistryAccess registries) {
        TABS.values().forEach(CreativeModeTab::build);
    }

    /** The tabs whose contents are shown. */
    public static synchronized List<CreativeModeTab> m_257478_() {
        return List.copyOf(TABS.values());
    }

    /** Stand-in only (the game's tabs are registry entries of their mods): adds or replaces the tab. */
    public static synchronized void register(ResourceKey<CreativeModeTab> key, List<ItemStack> stacks) {
        TABS.put(key, new CreativeModeTab(key, stacks));
    }
}
