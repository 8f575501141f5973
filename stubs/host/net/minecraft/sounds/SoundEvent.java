/* Stand-in for Minecraft's SoundEvent (not the real one): a sound by its id. */
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public record SoundEvent(ResourceLocation location) {

    /** The sound with that id, heard at a distance that grows with its volume. */
    public static SoundEvent m_262824_(ResourceLocation location) {
        return new SoundEvent(location);
    }
}
