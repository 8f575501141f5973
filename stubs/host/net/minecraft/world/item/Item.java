/*
 * Stand-in for Minecraft's Item (not the real one, with Forge's onItemUseFirst): the use hooks
 * this project calls, with the plain item's answers (pass, no use time); subclasses override them.
 */
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class Item {

    public Item(Properties properties) {
    }

    /** Forge's hook before the block is used. */
    public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) {
        return InteractionResult.PASS;
    }

    /** Use on a block. */
    public InteractionResult m_6225_(UseOnContext context) {
        return InteractionResult.PASS;
    }

    /** Use in the air; passes with the stack in that hand. */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return new InteractionResultHolder<>(InteractionResult.PASS, player.m_21120_(hand));
    }

    /** Called each tick while the item is being used. */
    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int remainingTicks) {
    }

    /** Called when the user lets go before the use time ran out. */
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int remainingTicks) {
    }

    /** The use time in ticks. */
    public int m_8105_(ItemStack stack) {
        return 0;
    }

    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.NONE;
    }

    /** A stack of one of this item. */
    public ItemStack m_7968_() {
        return new ItemStack(this);
    }

    /** The registry id, or Object's text for an unregistered item. */
    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.f_257033_.getKey(this);
        return id == null ? super.toString() : id.toString();
    }

    /** Item settings; none matter to the stand-in. */
    public static class Properties {
    }
}
