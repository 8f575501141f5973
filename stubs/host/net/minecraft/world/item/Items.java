/* Stand-in for Minecraft's Items (not the real one): the item fields this project names. */
package net.minecraft.world.item;

public final class Items {
    /** Air, the item of an empty stack; registered as minecraft:air. */
    public static final Item f_41852_ = new Item(new Item.Properties());

    private Items() {}
}
