/*
 * Stand-in for the legacy net.minecraft.item.crafting.FurnaceRecipes (not the real class): the
 * singleton (func_77602_a) of smelting results; func_151395_a gives a copy of an input's result or
 * null. Holds iron ore to iron ingot.
 */
package net.minecraft.item.crafting;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;

public class FurnaceRecipes {
    private static final FurnaceRecipes INSTANCE = new FurnaceRecipes();
    private final Map<ItemStack, ItemStack> smeltingList = new LinkedHashMap<>();

    private FurnaceRecipes() {
        addSmelting(new ItemStack(Item.byName("minecraft:iron_ore"), 1, ItemStack.WILDCARD),
                new ItemStack(Item.byName("minecraft:iron_ingot")));
    }

    public static FurnaceRecipes func_77602_a() {
        return INSTANCE;
    }

    public void addSmelting(ItemStack input, ItemStack output) {
        smeltingList.put(input, output);
    }

    public ItemStack func_151395_a(ItemStack input) {
        for (Map.Entry<ItemStack, ItemStack> entry : smeltingList.entrySet()) {
            if (entry.getKey().matches(input)) return entry.getValue().func_77946_l();
        }
        return null;
    }
}
