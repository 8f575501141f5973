/* Stand-in for Forge's IModFileInfo (not the real one): what a mod file's mods.toml declared. */
package net.minecraftforge.forgespi.language;

import net.minecraftforge.forgespi.locating.IModFile;

public interface IModFileInfo {

    IModFile getFile();
}
