/*
 * Stand-in for a legacy Thaumcraft wand charger tile (thaumcraft.common.tiles.TileWandPedestal,
 * not the real class): it holds a wand and a pool of whole vis; each update moves up to one vis of
 * every pooled aspect into the wand with ItemWandCasting.addVis, and charge adds any amount with
 * addVis or addRealVis. Both calls go through the MFCL redirect hook; what does not fit stays.
 */
package thaumcraft.common.tiles;

import github.com.gengyoubo.mfcl.standin.LegacyHooks;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.items.wands.ItemWandCasting;

public class TileWandPedestal extends TileEntity {
    public ItemStack wand;
    public AspectList vis = new AspectList();

    @Override
    public void func_145845_h() {
        for (Aspect aspect : vis.getAspects()) {
            int leftover = charge(aspect, 1, false);
            if (leftover < 1) vis.remove(aspect, 1);
        }
    }

    /** Adds vis (whole vis, or hundredths when real) to the held wand and returns what did not fit. */
    public int charge(Aspect aspect, int amount, boolean real) {
        if (wand == null || !(wand.func_77973_b() instanceof ItemWandCasting item)) return amount;
        return ((Number) LegacyHooks.invoke(TileWandPedestal.class, "thaumcraft.common.items.wands.ItemWandCasting",
                real ? "addRealVis" : "addVis",
                "(Lnet/minecraft/item/ItemStack;Lthaumcraft/api/aspects/Aspect;IZ)I", item,
                new Object[] {wand, aspect, amount, true}, (receiver, args) -> real
                        ? ((ItemWandCasting) receiver).addRealVis((ItemStack) args[0], (Aspect) args[1], (Integer) args[2], (Boolean) args[3])
                        : ((ItemWandCasting) receiver).addVis((ItemStack) args[0], (Aspect) args[1], (Integer) args[2], (Boolean) args[3])))
                .intValue();
    }
}
