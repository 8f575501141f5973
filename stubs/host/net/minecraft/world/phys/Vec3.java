/* Stand-in for Minecraft's Vec3 (not the real one): a point in the world. */
package net.minecraft.world.phys;

public record Vec3(double x, double y, double z) {
}
