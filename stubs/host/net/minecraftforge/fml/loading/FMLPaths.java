/*
 * Stand-in for Forge's FMLPaths (not the real one): the game folder is the system property
 * tcmodernlib.gameDir (default "run", relative to the working directory), read on every get; the
 * config folder is its config/. Folders are not created here.
 */
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR,
    CONFIGDIR;

    /** The system property that names the game folder. */
    public static final String GAME_DIR_PROPERTY = "tcmodernlib.gameDir";

    public Path get() {
        Path game = Path.of(System.getProperty(GAME_DIR_PROPERTY, "run")).toAbsolutePath().normalize();
        return this == GAMEDIR ? game : game.resolve("config");
    }
}
