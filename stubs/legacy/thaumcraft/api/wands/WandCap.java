/*
 * Stand-in for the legacy thaumcraft.api.wands.WandCap (not the real class): a wand cap. The
 * constructor registers the cap in the static caps map under its tag. The base cost modifier
 * applies to every aspect except those listed as special, which use the special modifier.
 */
package thaumcraft.api.wands;

import java.util.LinkedHashMap;
import java.util.List;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import thaumcraft.api.aspects.Aspect;

public class WandCap {
    public static LinkedHashMap<String, WandCap> caps = new LinkedHashMap<>();

    private final String tag;
    private final float baseCostModifier;
    private final List<Aspect> specialCostModifierAspects;
    private final float specialCostModifier;
    private final ItemStack item;
    private final int craftCost;
    private ResourceLocation texture;
    private final String research = "";

    public WandCap(String tag, float base, List<Aspect> specialAspects, float special, ItemStack item, int craftCost) {
        this.tag = tag;
        this.baseCostModifier = base;
        this.specialCostModifierAspects = specialAspects;
        this.specialCostModifier = special;
        this.item = item;
        this.craftCost = craftCost;
        this.texture = new ResourceLocation("thaumcraft", "textures/models/wand_cap_" + tag + ".png");
        caps.put(tag, this);
    }

    public String getTag() {
        return tag;
    }

    public float getBaseCostModifier() {
        return baseCostModifier;
    }

    public List<Aspect> getSpecialCostModifierAspects() {
        return specialCostModifierAspects;
    }

    public float getSpecialCostModifier() {
        return specialCostModifier;
    }

    /** The modifier for one aspect: special when the aspect is listed, base otherwise. */
    public float getCostModifier(Aspect aspect) {
        return specialCostModifierAspects != null && specialCostModifierAspects.contains(aspect)
                ? specialCostModifier : baseCostModifier;
    }

    public ItemStack getItem() {
        return item;
    }

    public int getCraftCost() {
        return craftCost;
    }

    public void setTexture(ResourceLocation value) {
        texture = value;
    }

    public String getResearch() {
        return research;
    }
}
