/*
 * Stand-in for the legacy net.minecraftforge.oredict.ShapedOreRecipe (not the real class): a
 * shaped grid whose cells may be stacks or live ore lists. layout reads the usual pattern form:
 * String rows, then each Character key followed by its ingredient.
 */
package net.minecraftforge.oredict;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.item.ItemStack;
import net.minecraft.item.crafting.IRecipe;

public class ShapedOreRecipe implements IRecipe {
    protected ItemStack output;
    protected Object[] input;
    protected int width;
    protected int height;

    public ShapedOreRecipe(ItemStack result, Object... recipe) {
        output = result == null ? null : result.func_77946_l();
        int[] size = new int[2];
        input = layout(recipe, size);
        width = size[0];
        height = size[1];
    }

    /**
     * Builds the row-major cell array of a pattern and writes width and height into size. A key
     * with no ingredient, or a pattern without rows, is an error; unknown and blank cells are null.
     */
    public static Object[] layout(Object[] recipe, int[] size) {
        List<String> rows = new ArrayList<>();
        int index = 0;
        if (recipe.length > 0 && recipe[0] instanceof String[] lines) {
            rows.addAll(List.of(lines));
            index = 1;
        }
        while (index < recipe.length && recipe[index] instanceof String row) {
            rows.add(row);
            index++;
        }
        if (rows.isEmpty()) throw new IllegalArgumentException("Shaped recipe without rows");
        Map<Character, Object> keys = new HashMap<>();
        for (; index < recipe.length; index += 2) {
            if (!(recipe[index] instanceof Character key) || index + 1 >= recipe.length) {
                throw new IllegalArgumentException("Invalid shaped recipe key at " + index);
            }
            keys.put(key, OreDictionary.resolve(recipe[index + 1]));
        }
        int width = rows.stream().mapToInt(String::length).max().orElse(0);
        Object[] cells = new Object[width * rows.size()];
        for (int y = 0; y < rows.size(); y++) {
            String row = rows.get(y);
            for (int x = 0; x < row.length(); x++) cells[y * width + x] = keys.get(row.charAt(x));
        }
        size[0] = width;
        size[1] = rows.size();
        return cells;
    }

    @Override
    public ItemStack func_77571_b() {
        return output;
    }
}
