/*
 * Stand-in for the legacy thaumcraft.api.research.ResearchCategoryList (not the real class): one
 * book category, with its icon, background, display bounds and the mutable research map (key to
 * ResearchItem, in registration order).
 */
package thaumcraft.api.research;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.util.ResourceLocation;

public class ResearchCategoryList {
    public int minDisplayColumn;
    public int minDisplayRow;
    public int maxDisplayColumn;
    public int maxDisplayRow;
    public ResourceLocation icon;
    public ResourceLocation background;
    public Map<String, ResearchItem> research = new LinkedHashMap<>();

    public ResearchCategoryList(ResourceLocation icon, ResourceLocation background) {
        this.icon = icon;
        this.background = background;
    }
}
