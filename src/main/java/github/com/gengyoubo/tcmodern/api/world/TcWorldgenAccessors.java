/*
 * A holder class that can't be instantiated, exposing an interface whose four methods read static
 * boolean fields of TC4's config class through MFCL's annotations.
 */
package github.com.gengyoubo.tcmodern.api.world;

import github.com.gengyoubo.mfcl.api.mla.LegacyField;
import github.com.gengyoubo.mfcl.api.mla.LegacyType;

/** MFCL accessors for TC4's worldgen config flags. */
public final class TcWorldgenAccessors {
    private TcWorldgenAccessors() {}

    @LegacyType("thaumcraft.common.config.Config")
    public interface Config {
        /**
         * Descriptor Z is the JVM type code for boolean.
         */
        @LegacyField(name = "genCinnibar", descriptor = "Z", isStatic = true) boolean cinnabar();
        @LegacyField(name = "genAmber", descriptor = "Z", isStatic = true) boolean amber();
        @LegacyField(name = "genInfusedStone", descriptor = "Z", isStatic = true) boolean infused();
        @LegacyField(name = "genTrees", descriptor = "Z", isStatic = true) boolean trees();
    }
}
