/*
 * Stand-in for the legacy net.minecraft.creativetab.CreativeTabs (not the real class): a named
 * creative tab. Items answer their tab through Item.func_77640_w.
 */
package net.minecraft.creativetab;

public class CreativeTabs {
    public static final CreativeTabs tabBlock = new CreativeTabs("buildingBlocks");
    public static final CreativeTabs tabMaterials = new CreativeTabs("materials");
    public static final CreativeTabs tabMisc = new CreativeTabs("misc");

    private final String label;

    public CreativeTabs(String label) {
        this.label = label;
    }

    public String getTabLabel() {
        return label;
    }

    @Override
    public String toString() {
        return "CreativeTabs[" + label + "]";
    }
}
