/*
 * Stand-in for the legacy thaumcraft.common.items.wands.WandManager (not the real class): the vis
 * discount of a player's worn gear, the sum of its IVisDiscountGear percentages over 100.
 */
package thaumcraft.common.items.wands;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import thaumcraft.api.IVisDiscountGear;
import thaumcraft.api.aspects.Aspect;

public class WandManager {

    public static float getTotalVisDiscount(EntityPlayer player, Aspect aspect) {
        int total = 0;
        for (int slot = 0; slot < 4; slot++) {
            ItemStack worn = player.func_82169_q(slot);
            if (worn != null && worn.func_77973_b() instanceof IVisDiscountGear gear) {
                total += gear.getVisDiscount(worn, player, aspect);
            }
        }
        return total / 100f;
    }
}
