/*
 * Stand-in for the legacy thaumcraft.common.items.wands.ItemWandCasting (not the real class). A
 * wand stack's tag holds its cap ("cap"), rod ("rod", a staff rod's tag ends with "_staff"), the
 * sceptre flag ("sceptre" byte) and one int per primal aspect tag with the vis in hundredths.
 * Max vis is the rod capacity times 100, times 1.5 for a sceptre. addVis (whole vis) and
 * addRealVis (hundredths) store what fits and return the rest in their own unit.
 */
package thaumcraft.common.items.wands;

import java.util.List;
import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.wands.WandCap;
import thaumcraft.api.wands.WandRod;

public class ItemWandCasting extends Item {

    /** One wand per registered cap and rod, caps first, without vis. */
    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void func_150895_a(Item item, CreativeTabs tab, List list) {
        for (WandCap cap : WandCap.caps.values()) {
            for (WandRod rod : WandRod.rods.values()) {
                ItemStack wand = new ItemStack(item, 1, 0);
                setCap(wand, cap);
                setRod(wand, rod);
                list.add(wand);
            }
        }
    }

    private static String tagString(ItemStack stack, String key, String fallback) {
        return stack.field_77990_d != null && stack.field_77990_d.hasKey(key) ? stack.field_77990_d.getString(key) : fallback;
    }

    public WandRod getRod(ItemStack stack) {
        return WandRod.rods.get(tagString(stack, "rod", "wood"));
    }

    public WandCap getCap(ItemStack stack) {
        return WandCap.caps.get(tagString(stack, "cap", "iron"));
    }

    public void setRod(ItemStack stack, WandRod rod) {
        stack.getOrCreateTag().setString("rod", rod.getTag());
    }

    public void setCap(ItemStack stack, WandCap cap) {
        stack.getOrCreateTag().setString("cap", cap.getTag());
    }

    public boolean isStaff(ItemStack stack) {
        return tagString(stack, "rod", "wood").endsWith("_staff");
    }

    public boolean isSceptre(ItemStack stack) {
        return stack.field_77990_d != null && stack.field_77990_d.getByte("sceptre") != 0;
    }

    public int getMaxVis(ItemStack stack) {
        WandRod rod = getRod(stack);
        int max = rod == null ? 0 : rod.getCapacity() * 100;
        return isSceptre(stack) ? max * 3 / 2 : max;
    }

    public int getVis(ItemStack stack, Aspect aspect) {
        return stack.field_77990_d == null || aspect == null ? 0 : stack.field_77990_d.getInteger(aspect.getTag());
    }

    public void storeVis(ItemStack stack, Aspect aspect, int amount) {
        stack.getOrCreateTag().setInteger(aspect.getTag(), amount);
    }

    /** The vis of every primal aspect. */
    public AspectList getAllVis(ItemStack stack) {
        AspectList all = new AspectList();
        for (Aspect primal : Aspect.getPrimalAspects()) all.add(primal, getVis(stack, primal));
        return all;
    }

    public int addVis(ItemStack stack, Aspect aspect, int amount, boolean doit) {
        return store(stack, aspect, (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, amount * 100L)), doit) / 100;
    }

    public int addRealVis(ItemStack stack, Aspect aspect, int amount, boolean doit) {
        return store(stack, aspect, amount, doit);
    }

    /** Stores what fits under the max (a non-primal aspect takes nothing) and returns the rest. */
    private int store(ItemStack stack, Aspect aspect, int amount, boolean doit) {
        if (aspect == null || !aspect.isPrimal()) return amount;
        int current = getVis(stack, aspect);
        long total = (long) current + amount;
        int kept = (int) Math.max(0L, Math.min(total, Math.max(current, getMaxVis(stack))));
        if (doit) storeVis(stack, aspect, kept);
        return (int) Math.max(0L, total - kept);
    }

    /** The cap's modifier for the aspect, less 0.1 for a sceptre. */
    public float getConsumptionModifier(ItemStack stack, Aspect aspect) {
        WandCap cap = getCap(stack);
        float modifier = cap == null ? 1f : cap.getCostModifier(aspect);
        return isSceptre(stack) ? modifier - 0.1f : modifier;
    }

    /** Spends the given hundredths of vis when the wand holds all of them. */
    public boolean consumeAllVis(ItemStack stack, AspectList cost, boolean doit) {
        for (Aspect aspect : cost.getAspects()) {
            if (getVis(stack, aspect) < cost.getAmount(aspect)) return false;
        }
        if (doit) {
            for (Aspect aspect : cost.getAspects()) storeVis(stack, aspect, getVis(stack, aspect) - cost.getAmount(aspect));
        }
        return true;
    }
}
