/*
 * Stand-in for the legacy Thaumonomicon item of Thaumcraft (not the real class), registered as
 * "Thaumcraft:ItemThaumonomicon": used in the air on the client side (a remote world), it opens
 * the research browser; on the server side it does nothing.
 */
package thaumcraft.common.items;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;
import thaumcraft.client.gui.GuiResearchBrowser;

public class ItemThaumonomicon extends Item {

    @Override
    public ItemStack onItemRightClick(ItemStack stack, World world, EntityPlayer player) {
        if (world.isRemote) Minecraft.func_71410_x().displayGuiScreen(new GuiResearchBrowser());
        return stack;
    }
}
