/*
 * Stand-in for the legacy net.minecraft.item.ItemStack (not the real class): an item, a count
 * (field_77994_a), a metadata value (32767 = any) and an optional tag (field_77990_d). SRG names:
 * func_77973_b item, func_77960_j metadata, func_77982_d set tag, func_77946_l copy.
 */
package net.minecraft.item;

import net.minecraft.nbt.NBTTagCompound;

public final class ItemStack {
    public static final int WILDCARD = 32767;

    public int field_77994_a;
    public NBTTagCompound field_77990_d;
    private final Item item;
    private final int itemDamage;

    public ItemStack(Item item) {
        this(item, 1, 0);
    }

    public ItemStack(Item item, int count) {
        this(item, count, 0);
    }

    public ItemStack(Item item, int count, int meta) {
        if (item == null) throw new IllegalArgumentException("ItemStack without an item");
        this.item = item;
        this.field_77994_a = count;
        this.itemDamage = meta;
    }

    public Item func_77973_b() {
        return item;
    }

    public int func_77960_j() {
        return itemDamage;
    }

    public void func_77982_d(NBTTagCompound tag) {
        field_77990_d = tag;
    }

    /** The tag, created empty and attached when the stack has none. */
    public NBTTagCompound getOrCreateTag() {
        if (field_77990_d == null) field_77990_d = new NBTTagCompound();
        return field_77990_d;
    }

    public ItemStack func_77946_l() {
        ItemStack copy = new ItemStack(item, field_77994_a, itemDamage);
        if (field_77990_d != null) copy.field_77990_d = (NBTTagCompound) field_77990_d.copy();
        return copy;
    }

    /** Same item, and same metadata unless either side is the wildcard. */
    public boolean matches(ItemStack other) {
        return other != null && other.item == item
                && (itemDamage == WILDCARD || other.itemDamage == WILDCARD || other.itemDamage == itemDamage);
    }

    @Override
    public String toString() {
        return field_77994_a + "x" + item + "@" + itemDamage + (field_77990_d == null ? "" : field_77990_d.toString());
    }
}
