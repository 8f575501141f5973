/*
 * Stand-in for Forge's ModList (not the real one): the mod files and mod ids that ModLoader found;
 * empty before mods are loaded.
 */
package net.minecraftforge.fml;

import java.util.List;

import net.minecraftforge.forgespi.language.IModFileInfo;

public final class ModList {
    private static volatile ModList current = new ModList(List.of(), List.of());

    private final List<IModFileInfo> files;
    private final List<String> modIds;

    ModList(List<IModFileInfo> files, List<String> modIds) {
        this.files = List.copyOf(files);
        this.modIds = List.copyOf(modIds);
    }

    public static ModList get() {
        return current;
    }

    static void set(ModList list) {
        current = list;
    }

    /** The mod files, in class-path order. */
    public List<IModFileInfo> getModFiles() {
        return files;
    }

    public boolean isLoaded(String modId) {
        return modIds.contains(modId);
    }
}
