/*
 * Stand-in for the legacy thaumcraft.api.research.ResearchCategories (not the real class): the
 * static category registry. getResearch searches every category's research map.
 */
package thaumcraft.api.research;

import java.util.LinkedHashMap;
import net.minecraft.util.ResourceLocation;

public class ResearchCategories {
    public static LinkedHashMap<String, ResearchCategoryList> researchCategories = new LinkedHashMap<>();

    public static ResearchCategoryList getResearchList(String key) {
        return researchCategories.get(key);
    }

    /** Adds a category unless one is registered under the key already. */
    public static void registerCategory(String key, ResourceLocation icon, ResourceLocation background) {
        if (getResearchList(key) == null) researchCategories.put(key, new ResearchCategoryList(icon, background));
    }

    public static ResearchItem getResearch(String key) {
        for (ResearchCategoryList list : researchCategories.values()) {
            ResearchItem item = list.research.get(key);
            if (item != null) return item;
        }
        return null;
    }

    /** Puts an item into its category's map and widens the category's display bounds. */
    static void addResearch(ResearchItem item) {
        ResearchCategoryList list = getResearchList(item.category);
        if (list == null || list.research.containsKey(item.key)) return;
        if (!item.isVirtual()) {
            list.minDisplayColumn = Math.min(list.minDisplayColumn, item.displayColumn);
            list.minDisplayRow = Math.min(list.minDisplayRow, item.displayRow);
            list.maxDisplayColumn = Math.max(list.maxDisplayColumn, item.displayColumn);
            list.maxDisplayRow = Math.max(list.maxDisplayRow, item.displayRow);
        }
        list.research.put(item.key, item);
    }
}
