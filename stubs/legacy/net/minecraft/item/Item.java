/*
 * Stand-in for the legacy net.minecraft.item.Item (not the real class). Items live in the static
 * itemRegistry under "Mod:name" keys; the vanilla items this project names are registered when
 * the class loads. func_77640_w is the creative tab, func_150895_a fills a list with the item's
 * sub-stacks (one per listed metadata), func_150891_b is the registry id. onItemRightClick is the
 * use of the item in the air; a plain item leaves the stack as it is.
 */
package net.minecraft.item;

import java.util.List;
import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.RegistryNamespaced;
import net.minecraft.world.World;

public class Item {
    public static final RegistryNamespaced itemRegistry = new RegistryNamespaced();

    static {
        register("minecraft:stone", CreativeTabs.tabBlock);
        register("minecraft:planks", CreativeTabs.tabBlock);
        register("minecraft:iron_ore", CreativeTabs.tabBlock);
        register("minecraft:chest", CreativeTabs.tabBlock);
        register("minecraft:stick", CreativeTabs.tabMaterials);
        register("minecraft:iron_ingot", CreativeTabs.tabMaterials);
        register("minecraft:paper", CreativeTabs.tabMisc);
        register("minecraft:leather", CreativeTabs.tabMaterials);
        register("minecraft:book", CreativeTabs.tabMisc);
        register("minecraft:nether_star", CreativeTabs.tabMaterials);
    }

    private CreativeTabs tab;
    private int[] subtypes = {0};

    private static void register(String key, CreativeTabs tab) {
        itemRegistry.putObject(key, new Item().setCreativeTab(tab));
    }

    /** The registered item under a "Mod:name" key, or null. */
    public static Item byName(String key) {
        return itemRegistry.getObject(key) instanceof Item item ? item : null;
    }

    public static int func_150891_b(Item item) {
        return item == null ? 0 : itemRegistry.getIDForObject(item);
    }

    public static Item getItemById(int id) {
        return itemRegistry.getObjectById(id) instanceof Item item ? item : null;
    }

    public Item setCreativeTab(CreativeTabs value) {
        tab = value;
        return this;
    }

    public CreativeTabs func_77640_w() {
        return tab;
    }

    /** The metadata values func_150895_a lists. */
    public Item setSubtypes(int... metas) {
        subtypes = metas.clone();
        return this;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public void func_150895_a(Item item, CreativeTabs tab, List list) {
        for (int meta : subtypes) list.add(new ItemStack(item, 1, meta));
    }

    /** Uses the item in the air; returns the stack to leave in the hand. */
    public ItemStack onItemRightClick(ItemStack stack, World world, EntityPlayer player) {
        return stack;
    }

    @Override
    public String toString() {
        String name = itemRegistry.getNameForObject(this);
        return name == null ? super.toString() : name;
    }
}
