/* Stand-in for Forge's ClientPlayerNetworkEvent (not the real one): the client's connection events, here only logging out. */
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class ClientPlayerNetworkEvent extends Event {

    /** Posted on the FORGE bus when the client leaves its server (Minecraft.leaveServer). */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
