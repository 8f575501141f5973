/*
 * Stand-in for Forge's TagsUpdatedEvent (not the real one), posted on the FORGE bus when tags are
 * bound: by the server on a data load, or by a client on receiving them. Static data is updated
 * unless the tags came by packet over an integrated server's connection, whose server already did.
 */
package net.minecraftforge.event;

import net.minecraft.core.RegistryAccess;
import net.minecraftforge.eventbus.api.Event;

public class TagsUpdatedEvent extends Event {
    private final RegistryAccess registryAccess;
    private final boolean fromClientPacket;
    private final boolean integratedServer;

    public TagsUpdatedEvent(RegistryAccess registryAccess, boolean fromClientPacket,
            boolean isIntegratedServerConnection) {
        this.registryAccess = registryAccess;
        this.fromClientPacket = fromClientPacket;
        this.integratedServer = isIntegratedServerConnection;
    }

    public RegistryAccess getRegistryAccess() {
        return registryAccess;
    }

    public boolean shouldUpdateStaticData() {
        return !fromClientPacket || !integratedServer;
    }
}
