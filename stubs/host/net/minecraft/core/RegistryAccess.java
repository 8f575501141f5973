/* Stand-in for Minecraft's RegistryAccess (not the real one): finds a registry by its key. */
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface RegistryAccess {

    /** Throws IllegalStateException when no registry has that key. */
    <E> Registry<E> m_175515_(ResourceKey<? extends Registry<E>> key);
}
