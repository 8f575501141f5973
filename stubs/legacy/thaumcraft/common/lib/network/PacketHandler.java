/*
 * Stand-in for the legacy thaumcraft.common.lib.network.PacketHandler (not the real class): the
 * mod's network channel, which records what it sends. On the client, a research sync replaces the
 * player's completed research that the research browser shows (GuiResearchBrowser's
 * completedResearch).
 */
package thaumcraft.common.lib.network;

import cpw.mods.fml.common.network.simpleimpl.SimpleNetworkWrapper;
import java.util.ArrayList;
import thaumcraft.client.gui.GuiResearchBrowser;
import thaumcraft.common.lib.network.playerdata.PacketSyncResearch;

public class PacketHandler {
    public static final SimpleNetworkWrapper INSTANCE = new SimpleNetworkWrapper("Thaumcraft");

    static {
        INSTANCE.registerMessage(PacketSyncResearch.class,
                packet -> GuiResearchBrowser.completedResearch.put(packet.player, new ArrayList<>(packet.data)));
    }
}
