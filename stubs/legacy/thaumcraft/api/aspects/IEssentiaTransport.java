/*
 * Stand-in for the legacy thaumcraft.api.aspects.IEssentiaTransport (not the real interface): a
 * tile that moves essentia to and from its neighbours by suction. Sides may be null.
 */
package thaumcraft.api.aspects;

import net.minecraftforge.common.util.ForgeDirection;

public interface IEssentiaTransport {
    boolean isConnectable(ForgeDirection face);

    boolean canInputFrom(ForgeDirection face);

    boolean canOutputTo(ForgeDirection face);

    void setSuction(Aspect aspect, int amount);

    Aspect getSuctionType(ForgeDirection face);

    int getSuctionAmount(ForgeDirection face);

    /** Removes up to amount of the aspect and returns what was removed. */
    int takeEssentia(Aspect aspect, int amount, ForgeDirection face);

    /** Adds up to amount of the aspect and returns what was added. */
    int addEssentia(Aspect aspect, int amount, ForgeDirection face);

    Aspect getEssentiaType(ForgeDirection face);

    int getEssentiaAmount(ForgeDirection face);

    int getMinimumSuction();
}
