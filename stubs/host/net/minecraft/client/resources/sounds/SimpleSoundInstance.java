/* Stand-in for Minecraft's SimpleSoundInstance (not the real one): one sound to play, at a pitch and a volume. */
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

public record SimpleSoundInstance(SoundEvent sound, float pitch, float volume) {

    /** A sound of the user interface, heard the same everywhere. */
    public static SimpleSoundInstance m_119755_(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound, pitch, volume);
    }
}
