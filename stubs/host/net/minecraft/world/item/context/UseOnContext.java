/* Stand-in for Minecraft's UseOnContext (not the real one): an item used on a block. */
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class UseOnContext {
    @Nullable
    private final Player player;
    private final InteractionHand hand;
    private final BlockHitResult hitResult;
    private final Level level;
    private final ItemStack itemStack;

    protected UseOnContext(Level level, @Nullable Player player, InteractionHand hand, ItemStack itemStack,
            BlockHitResult hitResult) {
        this.player = player;
        this.hand = hand;
        this.hitResult = hitResult;
        this.level = level;
        this.itemStack = itemStack;
    }

    /** The hit block's position. */
    public BlockPos m_8083_() {
        return hitResult.blockPos();
    }

    /** The face that was hit. */
    public Direction m_43719_() {
        return hitResult.direction();
    }

    /** The point that was hit. */
    public Vec3 m_43720_() {
        return hitResult.location();
    }

    public boolean m_43721_() {
        return hitResult.inside();
    }

    @Nullable
    public Player m_43723_() {
        return player;
    }

    public InteractionHand m_43724_() {
        return hand;
    }

    public Level m_43725_() {
        return level;
    }

    /** Stand-in only (the game's getter is not called by this project): the stack being used. */
    public ItemStack itemStack() {
        return itemStack;
    }
}
