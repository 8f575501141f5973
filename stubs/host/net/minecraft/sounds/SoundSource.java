/* Stand-in for Minecraft's SoundSource (not the real one): the volume category of a sound. */
package net.minecraft.sounds;

public enum SoundSource {
    PLAYERS
}
