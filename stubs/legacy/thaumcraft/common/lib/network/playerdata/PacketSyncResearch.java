/*
 * Stand-in for the legacy thaumcraft.common.lib.network.playerdata.PacketSyncResearch
 * (not the real class): a copy of one player's completed research, taken when the packet is built.
 */
package thaumcraft.common.lib.network.playerdata;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.entity.player.EntityPlayer;
import thaumcraft.common.lib.research.ResearchManager;

public class PacketSyncResearch implements IMessage {
    public final String player;
    public final List<String> data;

    public PacketSyncResearch(EntityPlayer player) {
        this.player = player.func_70005_c_();
        this.data = new ArrayList<>(ResearchManager.getResearchForPlayerSafe(this.player));
    }
}
