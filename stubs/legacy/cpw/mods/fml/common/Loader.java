/*
 * Stand-in for the legacy cpw.mods.fml.common.Loader (not the real class): the singleton that
 * loads the legacy mods once. loadMods runs Thaumcraft's content loading; getModIds lists the mods
 * loaded so far.
 */
package cpw.mods.fml.common;

import java.util.ArrayList;
import java.util.List;
import thaumcraft.common.Thaumcraft;

public final class Loader {
    private static final Loader INSTANCE = new Loader();
    private final List<String> modIds = new ArrayList<>();

    private Loader() {
    }

    public static Loader instance() {
        return INSTANCE;
    }

    public synchronized void loadMods() {
        if (!modIds.isEmpty()) return;
        Thaumcraft.load();
        modIds.add(Thaumcraft.MODID);
    }

    public synchronized List<String> getModIds() {
        return List.copyOf(modIds);
    }
}
