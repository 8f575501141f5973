/*
 * Stand-in for the legacy thaumcraft.common.lib.network.PacketHandler (not the real class): the
 * mod's network channel, which records what it sends.
 */
package thaumcraft.common.lib.network;

import cpw.mods.fml.common.network.simpleimpl.SimpleNetworkWrapper;

public class PacketHandler {
    public static final SimpleNetworkWrapper INSTANCE = new SimpleNetworkWrapper("Thaumcraft");
}
