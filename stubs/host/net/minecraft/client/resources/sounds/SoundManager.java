/* Stand-in for Minecraft's sound manager (not the real one): sounds are not played, only recorded in order. */
package net.minecraft.client.resources.sounds;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SoundManager {
    private final List<SimpleSoundInstance> played = new CopyOnWriteArrayList<>();

    /** Stand-in only (made by Minecraft). */
    public SoundManager() {}

    public void m_120367_(SimpleSoundInstance sound) {
        played.add(sound);
    }

    /** Stand-in only: the sounds played so far, in order. */
    public List<SimpleSoundInstance> played() {
        return List.copyOf(played);
    }
}
