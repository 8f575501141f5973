/*
 * Holds the Forge capability handle for AspectStorage and registers that type on the capability
 * registration event.
 */
package github.com.gengyoubo.tcmodern.lib.essentia;

import github.com.gengyoubo.tcmodern.api.essentia.AspectStorage;

import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;

public final class AspectCapabilities {
    /**
     * The handle's type comes from the anonymous token's generic argument.
     */
    public static final Capability<AspectStorage> STORAGE = CapabilityManager.get(
            new CapabilityToken<>() {
            });

    private AspectCapabilities() {
    }

    public static void register(RegisterCapabilitiesEvent event) {
        event.register(AspectStorage.class);
    }
}
