/*
 * Runs legacy wand item behaviour against a proxy ItemStack made by an Adapter, then copies the
 * outcome back onto the real modern stack. withProxy is the core: it puts the proxy in the
 * player's hand and runs the callback. Afterwards it decides which stack to sync from, and
 * restores the modern stack to the hand. The interaction entry points wrap their item calls in
 * withProxy. The three that can begin a use then call resume, which runs only after the hand has
 * been restored. useDuration and useAnimation only query a fresh proxy, with no hand swap and no
 * sync.
 */
package github.com.gengyoubo.tcmodern.lib.wand;

import java.util.Objects;
import java.util.function.Function;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Re-enters the legacy interaction methods through a transient legacy proxy.
 * Every invocation places the proxy stack in the player's hand, hands that exact
 * reference to the callback, and afterwards syncs it back to the real modern
 * hand stack.
 */
public final class TcWandInteractions {
    /** Adapter that keeps the legacy types out of the shared library. */
    public interface Adapter {
        ItemStack proxy(ItemStack modern);

        boolean isProxy(ItemStack candidate);

        /**
         * withProxy always calls this with the proxy, or its replacement, as the first argument
         * and the modern stack as the second, so state flows from the transient stack into the
         * reference.
         */
        void sync(ItemStack transientStack, ItemStack reference);
    }

    private TcWandInteractions() {}

    public static <T> T withProxy(
            @Nullable final Player player, final InteractionHand hand, final ItemStack modern,
            final Adapter adapter, final Function<ItemStack, T> action) {
        Objects.requireNonNull(modern);
        Objects.requireNonNull(adapter);
        Objects.requireNonNull(action);
        // The adapter must never return null, because the whole flow depends on a proxy stack.
        ItemStack proxy = Objects.requireNonNull(adapter.proxy(modern));
        if (player != null) {
            // Without a player, the proxy is only passed to the action, and the result is still
            // synced into modern below.
            player.m_21008_(hand, proxy);
        }
        try {
            return action.apply(proxy);
        } finally {
            // By default the stack created at the start is the one synced back.
            ItemStack after = proxy;
            if (player != null) {
                ItemStack held = player.m_21120_(hand);
                // If the action emptied the hand, its state is synced once. The modern stack's
                // count is then set to zero to match, which keeps the final sync from running.
                if (held.m_41619_()) {
                    adapter.sync(after, modern);
                    modern.m_41764_(0);
                } else if (adapter.isProxy(held)) {
                    after = held;
                    player.m_21008_(hand, modern);
                }
            }
            if (!modern.m_41619_()) {
                adapter.sync(after, modern);
            }
        }
    }

    private static UseOnContext context(final UseOnContext old, final ItemStack proxy) {
        // The hit result is rebuilt from the old context so the legacy item sees the same
        // position, face and block, but with the proxy as the context's stack.
        BlockHitResult hit = new BlockHitResult(old.m_43720_(), old.m_43719_(), old.m_8083_(), old.m_43721_());
        return new UseOnContext(old.m_43725_(), old.m_43723_(), old.m_43724_(), proxy, hit) {};
    }

    private static void resume(
            @Nullable final Player player, final InteractionHand hand, final Adapter adapter) {
        // This only acts when the player is still using this hand with a proxy as the use stack.
        // It calls m_5810_ and then m_6672_ for the same hand after withProxy has put the modern
        // stack back.
        if (player != null && player.m_6117_() && player.m_7655_() == hand
                && adapter.isProxy(player.m_21211_())) {
            player.m_5810_();
            player.m_6672_(hand);
        }
    }

    public static InteractionResult onItemUseFirst(
            final ItemStack wand, final UseOnContext context, final Adapter adapter) {
        InteractionResult result = withProxy(
                context.m_43723_(), context.m_43724_(), wand, adapter,
                proxy -> proxy.m_41720_().onItemUseFirst(proxy, context(context, proxy)));
        resume(context.m_43723_(), context.m_43724_(), adapter);
        return result;
    }

    public static InteractionResult useOn(
            final ItemStack wand, final UseOnContext context, final Adapter adapter) {
        InteractionResult result = withProxy(
                context.m_43723_(), context.m_43724_(), wand, adapter,
                proxy -> proxy.m_41720_().m_6225_(context(context, proxy)));
        resume(context.m_43723_(), context.m_43724_(), adapter);
        return result;
    }

    public static InteractionResultHolder<ItemStack> use(
            final Level level, final Player player, final InteractionHand hand,
            final Adapter adapter) {
        ItemStack wand = player.m_21120_(hand);
        InteractionResult result = withProxy(player, hand, wand, adapter, proxy -> {
            InteractionResultHolder<ItemStack> holder = proxy.m_41720_().m_7203_(level, player, hand);
            // If the legacy item returned a proxy stack, it is placed in the hand so withProxy's
            // cleanup syncs from that stack and then restores the modern stack.
            if (adapter.isProxy(holder.m_19095_())) {
                player.m_21008_(hand, holder.m_19095_());
            }
            return holder.m_19089_();
        });
        resume(player, hand, adapter);
        // The caller always gets the modern stack back in the holder, never the proxy.
        return new InteractionResultHolder<>(result, wand);
    }

    public static void onUseTick(
            final Level level, final LivingEntity entity, final ItemStack wand,
            final int remaining, final Adapter adapter) {
        if (entity instanceof Player player) {
            // Tick and release use the entity's current use hand, since no hand is passed in.
            // Entities that are not players are ignored.
            withProxy(player, player.m_7655_(), wand, adapter, proxy -> {
                proxy.m_41720_().m_5929_(level, player, proxy, remaining);
                return null;
            });
        }
    }

    public static void releaseUsing(
            final ItemStack wand, final Level level, final LivingEntity entity,
            final int remaining, final Adapter adapter) {
        if (entity instanceof Player player) {
            withProxy(player, player.m_7655_(), wand, adapter, proxy -> {
                proxy.m_41720_().m_5551_(proxy, level, player, remaining);
                return null;
            });
        }
    }

    public static int useDuration(final ItemStack wand, final Adapter adapter) {
        // The proxy is thrown away after the query, so any change the item makes to it is never
        // synced.
        ItemStack proxy = adapter.proxy(wand);
        return proxy.m_41720_().m_8105_(proxy);
    }

    public static UseAnim useAnimation(final ItemStack wand, final Adapter adapter) {
        ItemStack proxy = adapter.proxy(wand);
        return proxy.m_41720_().m_6164_(proxy);
    }
}
