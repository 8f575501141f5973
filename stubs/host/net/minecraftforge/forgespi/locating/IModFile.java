/* Stand-in for Forge's IModFile (not the real one): a mod's jar or class folder. */
package net.minecraftforge.forgespi.locating;

import java.nio.file.Path;

public interface IModFile {

    /** The path of that resource inside the mod file, whether or not it exists. */
    Path findResource(String... path);
}
