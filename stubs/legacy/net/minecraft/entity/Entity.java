/*
 * Stand-in for the legacy net.minecraft.entity.Entity (not the real class): an entity in a world
 * (field_70170_p).
 */
package net.minecraft.entity;

import net.minecraft.world.World;

public class Entity {
    public World field_70170_p;

    public Entity(World world) {
        this.field_70170_p = world;
    }
}
