/*
 * Stand-in for the legacy thaumcraft.common.items.ItemEssence (not the real class): the essentia
 * phial. A stack's essentia is its tag's "Aspects" list of {key: aspect tag, amount: int}.
 */
package thaumcraft.common.items;

import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.aspects.IEssentiaContainerItem;

public class ItemEssence extends Item implements IEssentiaContainerItem {

    @Override
    public AspectList getAspects(ItemStack stack) {
        AspectList aspects = new AspectList();
        if (stack == null || stack.field_77990_d == null || !stack.field_77990_d.hasKey("Aspects")) return aspects;
        NBTTagList list = stack.field_77990_d.getTagList("Aspects");
        for (int i = 0; i < list.tagCount(); i++) {
            NBTTagCompound entry = list.getCompoundTagAt(i);
            aspects.add(Aspect.getAspect(entry.getString("key")), entry.getInteger("amount"));
        }
        return aspects;
    }
}
