/*
 * Stand-in for Minecraft's ItemStack (not the real one): an item, a count and an optional tag.
 * A stack of air or of count 0 or less is empty, and an empty stack's item is air. Items have no
 * names in the stand-in: a stack is named by its item's registry id.
 */
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack(Items.f_41852_, 0);

    private final Item item;
    private int count;
    @Nullable
    private CompoundTag tag;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item == null ? Items.f_41852_ : item;
        this.count = count;
    }

    /** A stack of one of the block's item: the item registered under the block's id (else air). */
    public ItemStack(Block block) {
        this(blockItem(block), 1);
    }

    /** A stack of one of the held item. */
    public ItemStack(Holder<Item> item) {
        this(item.m_203334_(), 1);
    }

    private static Item blockItem(Block block) {
        ResourceLocation id = BuiltInRegistries.f_256975_.getKey(block);
        return id == null || !BuiltInRegistries.f_257033_.containsKey(id) ? Items.f_41852_
                : BuiltInRegistries.f_257033_.getValue(id);
    }

    public Item m_41720_() {
        return m_41619_() ? Items.f_41852_ : item;
    }

    public boolean m_41619_() {
        return this == f_41583_ || item == Items.f_41852_ || count <= 0;
    }

    /** Stand-in only (the game's count getter is not called by this project). */
    public int count() {
        return m_41619_() ? 0 : count;
    }

    /** Whether the stack's item takes damage; no item of the stand-in does. */
    public boolean m_41763_() {
        return false;
    }

    public void m_41764_(int count) {
        this.count = count;
    }

    @Nullable
    public CompoundTag m_41783_() {
        return tag;
    }

    public void m_41751_(@Nullable CompoundTag tag) {
        this.tag = tag;
    }

    /** Removes the tag's entry, and the tag itself once that leaves it empty. */
    public void m_41749_(String key) {
        if (tag != null && tag.m_128423_(key) != null) {
            tag.m_128473_(key);
            if (tag.m_128431_().isEmpty()) {
                tag = null;
            }
        }
    }

    public boolean m_41782_() {
        return tag != null;
    }

    /** The name shown for the stack: its item's registry id. */
    public Component m_41786_() {
        ResourceLocation id = BuiltInRegistries.f_257033_.getKey(m_41720_());
        return Component.m_237113_(id == null ? String.valueOf(m_41720_()) : id.toString());
    }

    /** A copy (as m_41777_) with the count; empty stays EMPTY. */
    public ItemStack m_255036_(int count) {
        ItemStack copy = m_41777_();
        if (copy != f_41583_) {
            copy.count = count;
        }
        return copy;
    }

    /** A new stack with the same item and count and a deep copy of the tag; empty stays EMPTY. */
    public ItemStack m_41777_() {
        if (m_41619_()) {
            return f_41583_;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.tag = tag == null ? null : tag.m_6426_();
        return copy;
    }

    @Override
    public String toString() {
        return count() + " " + item + (tag == null ? "" : " " + tag);
    }
}
