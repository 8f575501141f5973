/* Stand-in for Forge's ForgeRegistries (not the real one): the same entries as the game's registries. */
package net.minecraftforge.registries;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;

public final class ForgeRegistries {
    public static final IForgeRegistry<Item> ITEMS = BuiltInRegistries.f_257033_;

    private ForgeRegistries() {}
}
