/*
 * Adds bonuses from worn modern gear to two legacy calls. register wraps the wand vis-discount
 * total and the gear warp total, so each one first runs the legacy method and then adds what worn
 * returns. worn reads the four armor slots through the Player view and maps each legacy stack to a
 * modern ItemStack. It then sums visDiscount or warp from the items that implement
 * TcEquipmentEffects. A missing runtime, an unexpected argument or a runtime failure yields 0,
 * which leaves the legacy result unchanged.
 */
package github.com.gengyoubo.tcmodern.lib.gear;

import github.com.gengyoubo.mfcl.api.LegacyObject;
import github.com.gengyoubo.mfcl.api.LegacyRedirects;
import github.com.gengyoubo.mfcl.api.LegacyRuntime;
import github.com.gengyoubo.mfcl.api.mla.LegacyMethod;
import github.com.gengyoubo.mfcl.api.mla.LegacyType;
import github.com.gengyoubo.mfcl.api.spi.LegacyRedirectProvider;
import github.com.gengyoubo.tcmodern.api.TcModernApi;
import github.com.gengyoubo.tcmodern.api.aspect.TcAspectAccessors;

import net.minecraft.world.item.ItemStack;

/** Adds the effects of worn modern gear to the old vis discount and warp hooks. */
public final class TcEquipmentBridge implements LegacyRedirectProvider {
    private static final String PLAYER = "Lnet/minecraft/entity/player/EntityPlayer;";

    @Override
    public void register(LegacyRedirects r) {
        // The gear sum is treated as a percentage: a total of 5 adds 0.05 to the legacy discount.
        r.redirect("thaumcraft.", "thaumcraft.common.items.wands.WandManager",
                "getTotalVisDiscount", "(" + PLAYER
                        + "Lthaumcraft/api/aspects/Aspect;)F", c ->
                (float) c.proceed() + worn(c.arguments()[0], c.arguments()[1], true) / 100f);
        // Warp needs no aspect, so worn gets null and sums warp instead of vis discount.
        r.redirect("thaumcraft.common.lib.WarpEvents", "thaumcraft.common.lib.WarpEvents",
                "getWarpFromGear", "(" + PLAYER + ")I", c ->
                (int) c.proceed() + worn(c.arguments()[0], null, false));
    }

    private static int worn(Object oldPlayer, Object oldAspect, boolean visDiscount) {
        LegacyRuntime rt = TcModernApi.runtime().orElse(null);
        if (rt == null || !(oldPlayer instanceof LegacyObject player)) return 0;
        try {
            String tag = oldAspect instanceof LegacyObject a
                    ? rt.accessor(TcAspectAccessors.Aspect.class, a).tag() : null;
            Player bound = rt.accessor(Player.class, player);
            int total = 0;
            // Slots 0 to 3 are read; a slot that returns null is skipped.
            for (int slot = 0; slot < 4; slot++) {
                LegacyObject old = bound.armor(slot);
                if (old == null) continue;
                ItemStack stack = rt.mappings().toHost("mfcl:item_stack", old, ItemStack.class)
                        .orElse(ItemStack.f_41583_);
                if (!(stack.m_41720_() instanceof TcEquipmentEffects gear)) continue;
                total += visDiscount ? gear.visDiscount(stack, player, tag)
                        : gear.warp(stack, player);
            }
            return total;
        } catch (RuntimeException mappingMissing) { return 0; }
    }

    /** Old player view used to read the armor slots. */
    @LegacyType("net.minecraft.entity.player.EntityPlayer")
    public interface Player {
        /**
         * Bound to func_82169_q, which takes a slot index and returns a legacy stack.
         */
        @LegacyMethod(name="func_82169_q", descriptor="(I)Lnet/minecraft/item/ItemStack;")
        LegacyObject armor(int slot);
    }
}
