/*
 * Stand-in for the legacy net.minecraft.entity.player.EntityPlayerMP (not the real class): the
 * server-side player.
 */
package net.minecraft.entity.player;

import net.minecraft.world.World;

public class EntityPlayerMP extends EntityPlayer {

    public EntityPlayerMP(World world, String name) {
        super(world, name);
    }
}
