/* Stand-in for Forge's NetworkRegistry (not the real one): makes named channels, each name once. */
package net.minecraftforge.network;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public final class NetworkRegistry {
    private static final Set<ResourceLocation> NAMES = ConcurrentHashMap.newKeySet();

    private NetworkRegistry() {}

    /**
     * A channel whose version must be accepted by both the client and the server predicate (both
     * sides are this process); throws IllegalArgumentException for a name already taken.
     */
    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion,
            Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        if (!NAMES.add(name)) {
            throw new IllegalArgumentException("Network channel " + name + " is already registered");
        }
        String version = networkProtocolVersion.get();
        return new SimpleChannel(name, clientAcceptedVersions.test(version) && serverAcceptedVersions.test(version));
    }
}
