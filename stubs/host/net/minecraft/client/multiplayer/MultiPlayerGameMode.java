/*
 * Stand-in for Minecraft's MultiPlayerGameMode (not the real one): how the client's player acts on
 * the world it plays in. Using an item in the air (m_233721_) runs the item's use (Item.m_7203_)
 * on the client with the client's level, and the hand then holds the stack the use leaves; the
 * server's half of the use is not modelled.
 */
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    /** Stand-in only (made when the client joins a server): the game mode of that client. */
    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Uses the item in the player's hand in the air; PASS with an empty hand. */
    public InteractionResult m_233721_(Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (stack.m_41619_()) {
            return InteractionResult.PASS;
        }
        InteractionResultHolder<ItemStack> result = stack.m_41720_().m_7203_(minecraft.f_91073_, player, hand);
        if (result.m_19095_() != stack) {
            player.m_21008_(hand, result.m_19095_());
        }
        return result.m_19089_();
    }
}
