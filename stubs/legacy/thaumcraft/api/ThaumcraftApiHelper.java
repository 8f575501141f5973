/*
 * Stand-in for the legacy thaumcraft.api.ThaumcraftApiHelper (not the real class).
 * consumeVisFromWand prices each aspect with the wand's cost modifier less the player's gear
 * discount (WandManager.getTotalVisDiscount, called through the MFCL redirect hook) and spends
 * only when the wand holds all of it; amounts are whole vis when crafting and hundredths
 * otherwise. Player warp is kept by PlayerKnowledge. getConnectableTile gives the neighbour on a
 * side when it is an essentia transport that connects back.
 */
package thaumcraft.api;

import github.com.gengyoubo.mfcl.standin.LegacyHooks;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;
import net.minecraftforge.common.util.ForgeDirection;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.aspects.IEssentiaTransport;
import thaumcraft.common.Thaumcraft;
import thaumcraft.common.items.wands.ItemWandCasting;
import thaumcraft.common.items.wands.WandManager;
import thaumcraft.common.lib.research.PlayerKnowledge;

public class ThaumcraftApiHelper {

    public static boolean consumeVisFromWand(ItemStack wand, EntityPlayer player, AspectList cost, boolean doit,
                                             boolean crafting) {
        if (wand == null || cost == null || !(wand.func_77973_b() instanceof ItemWandCasting item)) return false;
        AspectList needed = new AspectList();
        for (Aspect aspect : cost.getAspects()) {
            float modifier = item.getConsumptionModifier(wand, aspect);
            if (player != null) modifier -= visDiscount(player, aspect);
            int amount = cost.getAmount(aspect) * (crafting ? 100 : 1);
            needed.add(aspect, Math.round(amount * Math.max(0f, modifier)));
        }
        return item.consumeAllVis(wand, needed, doit);
    }

    private static float visDiscount(EntityPlayer player, Aspect aspect) {
        Object discount = LegacyHooks.invoke(ThaumcraftApiHelper.class, "thaumcraft.common.items.wands.WandManager",
                "getTotalVisDiscount", "(Lnet/minecraft/entity/player/EntityPlayer;Lthaumcraft/api/aspects/Aspect;)F",
                null, new Object[] {player, aspect},
                (receiver, args) -> WandManager.getTotalVisDiscount((EntityPlayer) args[0], (Aspect) args[1]));
        return discount instanceof Number number ? number.floatValue() : 0f;
    }

    public static void addWarpToPlayer(EntityPlayer player, int amount, boolean temporary) {
        PlayerKnowledge knowledge = Thaumcraft.proxy.getPlayerKnowledge();
        if (temporary) knowledge.addWarpTemp(player.func_70005_c_(), amount);
        else knowledge.addWarpPerm(player.func_70005_c_(), amount);
    }

    public static void addStickyWarpToPlayer(EntityPlayer player, int amount) {
        Thaumcraft.proxy.getPlayerKnowledge().addWarpSticky(player.func_70005_c_(), amount);
    }

    public static TileEntity getConnectableTile(World world, int x, int y, int z, ForgeDirection face) {
        return connectable(world, x, y, z, face);
    }

    public static TileEntity getConnectableTile(IBlockAccess world, int x, int y, int z, ForgeDirection face) {
        return connectable(world, x, y, z, face);
    }

    private static TileEntity connectable(IBlockAccess world, int x, int y, int z, ForgeDirection face) {
        if (world == null || face == null) return null;
        TileEntity tile = world.func_147438_o(x + face.offsetX, y + face.offsetY, z + face.offsetZ);
        return tile instanceof IEssentiaTransport transport && transport.isConnectable(face.getOpposite()) ? tile : null;
    }
}
