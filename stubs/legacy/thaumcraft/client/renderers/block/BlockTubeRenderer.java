/*
 * Stand-in for the legacy thaumcraft.client.renderers.block.BlockTubeRenderer (not the real
 * class): draws nothing, but works out which sides of a tube connect. Both its own lookup and the
 * helper lookup it delegates to go through the MFCL redirect hook.
 */
package thaumcraft.client.renderers.block;

import github.com.gengyoubo.mfcl.standin.LegacyHooks;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.world.IBlockAccess;
import net.minecraftforge.common.util.ForgeDirection;
import thaumcraft.api.ThaumcraftApiHelper;

public class BlockTubeRenderer {
    private static final String DESCRIPTOR =
            "(Lnet/minecraft/world/IBlockAccess;IIILnet/minecraftforge/common/util/ForgeDirection;)Lnet/minecraft/tileentity/TileEntity;";

    public static TileEntity getConnectableTile(IBlockAccess world, int x, int y, int z, ForgeDirection face) {
        return lookup("thaumcraft.api.ThaumcraftApiHelper", world, x, y, z, face);
    }

    /** Per side index 0..5, whether the tube at x,y,z connects there. */
    public boolean[] getConnections(IBlockAccess world, int x, int y, int z) {
        boolean[] connected = new boolean[6];
        for (ForgeDirection side : ForgeDirection.VALID_DIRECTIONS) {
            connected[side.ordinal()] =
                    lookup("thaumcraft.client.renderers.block.BlockTubeRenderer", world, x, y, z, side) != null;
        }
        return connected;
    }

    private static TileEntity lookup(String owner, IBlockAccess world, int x, int y, int z, ForgeDirection face) {
        return (TileEntity) LegacyHooks.invoke(BlockTubeRenderer.class, owner, "getConnectableTile", DESCRIPTOR, null,
                new Object[] {world, x, y, z, face}, (receiver, args) -> owner.equals("thaumcraft.api.ThaumcraftApiHelper")
                        ? ThaumcraftApiHelper.getConnectableTile((IBlockAccess) args[0], (Integer) args[1], (Integer) args[2],
                                (Integer) args[3], (ForgeDirection) args[4])
                        : getConnectableTile((IBlockAccess) args[0], (Integer) args[1], (Integer) args[2],
                                (Integer) args[3], (ForgeDirection) args[4]));
    }
}
