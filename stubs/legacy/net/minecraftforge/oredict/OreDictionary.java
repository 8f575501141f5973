/*
 * Stand-in for the legacy net.minecraftforge.oredict.OreDictionary (not the real class): ore names
 * mapped to live stack lists. getOres creates an empty entry for an unknown name, as a lookup of a
 * name that nothing registered yet; resolve turns a recipe ingredient into what recipes keep.
 */
package net.minecraftforge.oredict;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;

public final class OreDictionary {
    public static final int WILDCARD_VALUE = 32767;
    private static final Map<String, ArrayList<ItemStack>> ORES = new LinkedHashMap<>();

    static {
        registerOre("plankWood", new ItemStack(Item.byName("minecraft:planks"), 1, WILDCARD_VALUE));
        registerOre("stickWood", new ItemStack(Item.byName("minecraft:stick")));
        registerOre("oreIron", new ItemStack(Item.byName("minecraft:iron_ore")));
        registerOre("ingotIron", new ItemStack(Item.byName("minecraft:iron_ingot")));
        registerOre("stone", new ItemStack(Item.byName("minecraft:stone")));
    }

    private OreDictionary() {
    }

    public static synchronized void registerOre(String name, ItemStack stack) {
        getOres(name).add(stack.func_77946_l());
    }

    /** The live list for a name. */
    public static synchronized ArrayList<ItemStack> getOres(String name) {
        return ORES.computeIfAbsent(name, ignored -> new ArrayList<>());
    }

    /** An ore name becomes its live list, an Item a wildcard stack, a stack a copy; others stay. */
    public static Object resolve(Object ingredient) {
        if (ingredient instanceof String name) return getOres(name);
        if (ingredient instanceof Item item) return new ItemStack(item, 1, WILDCARD_VALUE);
        if (ingredient instanceof ItemStack stack) return stack.func_77946_l();
        return ingredient;
    }
}
