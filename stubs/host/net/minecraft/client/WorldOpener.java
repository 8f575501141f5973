/*
 * Stand-in for what Minecraft's client opens worlds with (not the real one; this project never
 * names its type). World creation is not modelled: asking for a new world does nothing, and the
 * client stays where it is.
 */
package net.minecraft.client;

import java.util.function.Function;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPreset;

public final class WorldOpener {

    /** Stand-in only (made by Minecraft). */
    WorldOpener() {}

    /**
     * Creates and opens a new world in the save folder name with those settings and options, its
     * dimensions given by the function over the registries. A no-op here: no world is created.
     */
    public void m_233157_(String name, LevelSettings settings, WorldOptions options,
            Function<RegistryAccess, WorldPreset.Dimensions> dimensions) {
    }
}
