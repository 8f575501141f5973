/*
 * Stand-in for the legacy thaumcraft.api.wands.WandRod (not the real class): a wand rod. The
 * constructor registers the rod in the static rods map under its tag (replacing an older one).
 * Capacity is in whole vis; the item is what the rod is crafted from.
 */
package thaumcraft.api.wands;

import java.util.LinkedHashMap;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;

public class WandRod {
    public static LinkedHashMap<String, WandRod> rods = new LinkedHashMap<>();

    private final String tag;
    private final int capacity;
    private final ItemStack item;
    private final int craftCost;
    private ResourceLocation texture;
    private final String research = "";

    public WandRod(String tag, int capacity, ItemStack item, int craftCost) {
        this.tag = tag;
        this.capacity = capacity;
        this.item = item;
        this.craftCost = craftCost;
        this.texture = new ResourceLocation("thaumcraft", "textures/models/wand_rod_" + tag + ".png");
        rods.put(tag, this);
    }

    public String getTag() {
        return tag;
    }

    public int getCapacity() {
        return capacity;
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
