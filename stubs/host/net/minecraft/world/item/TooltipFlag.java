/* Stand-in for Minecraft's TooltipFlag (not the real one): how much a tooltip shows; no member is called. */
package net.minecraft.world.item;

public interface TooltipFlag {
}
