/* Stand-in for Minecraft's AirBlock (not the real one): the block whose state is air. */
package net.minecraft.world.level.block;

public class AirBlock extends Block {
}
