/*
 * Stand-in for Minecraft's Items (not the real one): the item fields this project names, each
 * registered under its vanilla id by BuiltInRegistries. Which vanilla item a field is comes from
 * how the project uses it (e.g. the stack shown beside a water source is the water bucket);
 * f_42516_, whose use does not tell which item it is, is not registered.
 */
package net.minecraft.world.item;

public final class Items {
    /** Air, the item of an empty stack; registered as minecraft:air. */
    public static final Item f_41852_ = new Item(new Item.Properties());
    /** minecraft:oak_slab, the item of the oak slab block. */
    public static final Item f_41914_ = new Item(new Item.Properties());
    /** minecraft:crafting_table. */
    public static final Item f_41960_ = new Item(new Item.Properties());
    /** minecraft:bricks. */
    public static final Item f_41995_ = new Item(new Item.Properties());
    /** minecraft:bookshelf. */
    public static final Item f_41997_ = new Item(new Item.Properties());
    /** minecraft:stick. */
    public static final Item f_42398_ = new Item(new Item.Properties());
    /** minecraft:water_bucket. */
    public static final Item f_42447_ = new Item(new Item.Properties());
    /** minecraft:lava_bucket. */
    public static final Item f_42448_ = new Item(new Item.Properties());
    /** minecraft:cauldron. */
    public static final Item f_42544_ = new Item(new Item.Properties());
    /** minecraft:enchanting_table. */
    public static final Item f_42729_ = new Item(new Item.Properties());
    /** A vanilla item the code names only by this field (BookSmokeProbe gives four); not registered. */
    public static final Item f_42516_ = new Item(new Item.Properties());
    /** minecraft:spyglass. */
    public static final Item f_151059_ = new Item(new Item.Properties());

    private Items() {}
}
