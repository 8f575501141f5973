/*
 * Stand-in for the legacy thaumcraft.common.lib.WarpEvents (not the real class): a player's warp.
 * getTotalWarp adds the permanent, sticky and temporary warp kept by PlayerKnowledge to the warp
 * of worn gear, which it asks for through the MFCL redirect hook.
 */
package thaumcraft.common.lib;

import github.com.gengyoubo.mfcl.standin.LegacyHooks;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import thaumcraft.api.IWarpingGear;
import thaumcraft.common.Thaumcraft;
import thaumcraft.common.lib.research.PlayerKnowledge;

public class WarpEvents {

    public static int getTotalWarp(EntityPlayer player) {
        String name = player.func_70005_c_();
        PlayerKnowledge knowledge = Thaumcraft.proxy.getPlayerKnowledge();
        Object gear = LegacyHooks.invoke(WarpEvents.class, "thaumcraft.common.lib.WarpEvents", "getWarpFromGear",
                "(Lnet/minecraft/entity/player/EntityPlayer;)I", null, new Object[] {player},
                (receiver, args) -> getWarpFromGear((EntityPlayer) args[0]));
        return knowledge.getWarpPerm(name) + knowledge.getWarpSticky(name) + knowledge.getWarpTemp(name)
                + (gear instanceof Number number ? number.intValue() : 0);
    }

    /** The warp of worn IWarpingGear and of the held item. */
    public static int getWarpFromGear(EntityPlayer player) {
        int total = 0;
        for (int slot = 0; slot < 5; slot++) {
            ItemStack stack = slot < 4 ? player.func_82169_q(slot) : player.getHeldItem();
            if (stack != null && stack.func_77973_b() instanceof IWarpingGear gear) total += gear.getWarp(stack, player);
        }
        return total;
    }
}
