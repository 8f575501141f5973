/* Stand-in for Minecraft's ItemColors (not the real one): tints of item faces; the stand-in items have none. */
package net.minecraft.client.renderer;

import net.minecraft.world.item.ItemStack;

public class ItemColors {

    /** Stand-in only (made by Minecraft). */
    public ItemColors() {}

    /** The tint (RGB) for the stack's tint index; -1 for none. */
    public int m_92676_(ItemStack stack, int tintIndex) {
        return -1;
    }
}
