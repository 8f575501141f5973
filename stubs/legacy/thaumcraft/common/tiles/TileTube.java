/*
 * Stand-in for the legacy thaumcraft.common.tiles.TileTube (not the real class): an essentia tube
 * holding at most one unit. Each update (func_145845_h) looks up the connectable neighbour on
 * every open side, takes the highest neighbour suction less one as its own, pulls a unit from a
 * neighbour with lower suction and pushes its unit to one with higher suction. Neighbour lookups,
 * suction minimums and transfers go through the MFCL redirect hook. count counts updates.
 */
package thaumcraft.common.tiles;

import github.com.gengyoubo.mfcl.standin.LegacyHooks;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.world.World;
import net.minecraftforge.common.util.ForgeDirection;
import thaumcraft.api.ThaumcraftApiHelper;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.IEssentiaTransport;

public class TileTube extends TileEntity implements IEssentiaTransport {
    private static final String SIDE = "Lnet/minecraftforge/common/util/ForgeDirection;";
    private static final String ASPECT = "Lthaumcraft/api/aspects/Aspect;";
    private static final String TRANSPORT = "thaumcraft.api.aspects.IEssentiaTransport";
    private static final int CAPACITY = 1;

    public boolean[] openSides = {true, true, true, true, true, true};
    public Aspect essentiaType;
    public int essentiaAmount;
    public Aspect suctionType;
    public int suction;
    public int count;
    public int ventColor;

    public TileTube() {
    }

    @Override
    public void func_145845_h() {
        if (field_145850_b == null) return;
        count++;
        TileEntity[] neighbours = new TileEntity[6];
        for (ForgeDirection side : ForgeDirection.VALID_DIRECTIONS) {
            if (openSides[side.ordinal()]) neighbours[side.ordinal()] = connectable(side);
        }
        Aspect bestType = null;
        int best = 0;
        for (ForgeDirection side : ForgeDirection.VALID_DIRECTIONS) {
            if (neighbours[side.ordinal()] instanceof IEssentiaTransport other) {
                int theirs = other.getSuctionAmount(side.getOpposite());
                Aspect type = other.getSuctionType(side.getOpposite());
                if (theirs - 1 > best && (type == null || essentiaAmount == 0 || type == essentiaType)) {
                    best = theirs - 1;
                    bestType = type;
                }
            }
        }
        setSuction(bestType, best);
        for (ForgeDirection side : ForgeDirection.VALID_DIRECTIONS) {
            if (neighbours[side.ordinal()] instanceof IEssentiaTransport other) exchange(other, side);
        }
    }

    /** Pulls one unit from a lower-suction neighbour, or pushes one to a higher-suction one. */
    private void exchange(IEssentiaTransport other, ForgeDirection side) {
        ForgeDirection back = side.getOpposite();
        int theirs = other.getSuctionAmount(back);
        if (essentiaAmount < CAPACITY && suction > theirs && other.canOutputTo(back) && suction >= minimum(other)) {
            Aspect aspect = other.getEssentiaType(back);
            if (aspect != null && other.getEssentiaAmount(back) > 0 && (suctionType == null || suctionType == aspect)
                    && (essentiaAmount == 0 || essentiaType == aspect)) {
                int taken = transfer(other, "takeEssentia", aspect, 1, back);
                if (taken > 0) {
                    essentiaType = aspect;
                    essentiaAmount += taken;
                }
            }
        } else if (essentiaAmount > 0 && theirs > suction && other.canInputFrom(back)) {
            Aspect wanted = other.getSuctionType(back);
            if (wanted == null || wanted == essentiaType) {
                Aspect aspect = essentiaType;
                int added = transfer(other, "addEssentia", aspect, 1, back);
                if (added > 0) takeEssentia(aspect, added, side);
            }
        }
    }

    private TileEntity connectable(ForgeDirection side) {
        return (TileEntity) LegacyHooks.invoke(TileTube.class, "thaumcraft.api.ThaumcraftApiHelper", "getConnectableTile",
                "(Lnet/minecraft/world/World;III" + SIDE + ")Lnet/minecraft/tileentity/TileEntity;", null,
                new Object[] {field_145850_b, field_145851_c, field_145848_d, field_145849_e, side},
                (receiver, args) -> ThaumcraftApiHelper.getConnectableTile((World) args[0], (Integer) args[1],
                        (Integer) args[2], (Integer) args[3], (ForgeDirection) args[4]));
    }

    private static int minimum(IEssentiaTransport other) {
        return ((Number) LegacyHooks.invoke(TileTube.class, TRANSPORT, "getMinimumSuction", "()I", other, new Object[0],
                (receiver, args) -> ((IEssentiaTransport) receiver).getMinimumSuction())).intValue();
    }

    private static int transfer(IEssentiaTransport other, String name, Aspect aspect, int amount, ForgeDirection side) {
        return ((Number) LegacyHooks.invoke(TileTube.class, TRANSPORT, name, "(" + ASPECT + "I" + SIDE + ")I", other,
                new Object[] {aspect, amount, side}, (receiver, args) -> name.equals("takeEssentia")
                        ? ((IEssentiaTransport) receiver).takeEssentia((Aspect) args[0], (Integer) args[1], (ForgeDirection) args[2])
                        : ((IEssentiaTransport) receiver).addEssentia((Aspect) args[0], (Integer) args[1], (ForgeDirection) args[2])))
                .intValue();
    }

    private boolean open(ForgeDirection face) {
        return face == null || face.ordinal() >= 6 || openSides[face.ordinal()];
    }

    @Override
    public boolean isConnectable(ForgeDirection face) {
        return open(face);
    }

    @Override
    public boolean canInputFrom(ForgeDirection face) {
        return open(face);
    }

    @Override
    public boolean canOutputTo(ForgeDirection face) {
        return open(face);
    }

    @Override
    public void setSuction(Aspect aspect, int amount) {
        suctionType = aspect;
        suction = amount;
    }

    @Override
    public Aspect getSuctionType(ForgeDirection face) {
        return suctionType;
    }

    @Override
    public int getSuctionAmount(ForgeDirection face) {
        return suction;
    }

    @Override
    public int takeEssentia(Aspect aspect, int amount, ForgeDirection face) {
        if (aspect == null || amount <= 0 || essentiaAmount <= 0 || essentiaType != aspect || !canOutputTo(face)) return 0;
        int taken = Math.min(amount, essentiaAmount);
        essentiaAmount -= taken;
        if (essentiaAmount == 0) essentiaType = null;
        return taken;
    }

    @Override
    public int addEssentia(Aspect aspect, int amount, ForgeDirection face) {
        if (aspect == null || amount <= 0 || !canInputFrom(face) || essentiaAmount > 0 && essentiaType != aspect) return 0;
        int added = Math.min(amount, CAPACITY - essentiaAmount);
        if (added <= 0) return 0;
        essentiaType = aspect;
        essentiaAmount += added;
        return added;
    }

    @Override
    public Aspect getEssentiaType(ForgeDirection face) {
        return essentiaAmount > 0 ? essentiaType : null;
    }

    @Override
    public int getEssentiaAmount(ForgeDirection face) {
        return essentiaAmount;
    }

    @Override
    public int getMinimumSuction() {
        return 0;
    }
}
