/* Stand-in for Forge's RegisterCapabilitiesEvent (not the real one), posted on each mod bus while mods load. */
package net.minecraftforge.common.capabilities;

import net.minecraftforge.eventbus.api.Event;

public class RegisterCapabilitiesEvent extends Event {

    /** Registers the capability of that type; Capability.isRegistered then answers true. */
    public <T> void register(Class<T> type) {
        CapabilityManager.register(type);
    }
}
