/*
 * Checks whether a modern ItemStack is a usable TC4 casting wand, and spends or simulates vis
 * costs on it through the legacy runtime. Each entry point first turns the stack into a legacy
 * stack. It then confirms the stack's item is an ItemWandCasting through the Wand accessor before
 * asking whether it is a staff or a sceptre. pay hands the actual vis accounting to
 * TcWandVis.consume and maps the legacy result back to a host stack. Any missing runtime, failed
 * conversion or non-wand item ends in false or an empty Optional.
 */
package github.com.gengyoubo.tcmodern.lib.wand;

import github.com.gengyoubo.mfcl.api.LegacyObject;
import github.com.gengyoubo.mfcl.api.LegacyRuntime;
import github.com.gengyoubo.mfcl.api.mla.LegacyMethod;
import github.com.gengyoubo.mfcl.api.mla.LegacyType;
import github.com.gengyoubo.tcmodern.api.TcModernApi;
import github.com.gengyoubo.tcmodern.api.wand.TcWandVis;

import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Modern-host entry points for wand consumption inside TC crafting recipes.
 * The vis arithmetic is delegated through MFCL to TC4's
 * {@code ItemWandCasting}; this class only adapts modern item stacks to the
 * legacy runtime operation.
 */
public final class TcWandCrafting {
    private TcWandCrafting() {
    }

    /**
     * True for non-staff modern stacks recognized as TC casting wands,
     * sceptres included.
     */
    public static boolean canCraftWith(final ItemStack stack) {
        return kind(stack, false);
    }

    /** True only for a casting wand that is neither a staff nor a sceptre. */
    public static boolean isNormalWand(final ItemStack stack) {
        return kind(stack, true);
    }

    /**
     * Staffs are always rejected. normal also rejects sceptres, so a sceptre gives true from
     * canCraftWith but false from isNormalWand.
     */
    private static boolean kind(final ItemStack stack, final boolean normal) {
        if (stack == null || stack.m_41619_()) {
            return false;
        }
        LegacyRuntime runtime = TcModernApi.runtime().orElse(null);
        if (runtime == null) {
            return false;
        }
        try {
            LegacyObject legacy = runtime.mappings().toLegacy("mfcl:item_stack", stack).orElse(null);
            if (legacy == null) {
                return false;
            }
            LegacyObject item = runtime.accessor(
                    TcWandVis.Stack.class, legacy).item();
            if (item == null) {
                return false;
            }
            // The instance check comes before the Wand accessor, so isStaff and isSceptre are only
            // called on casting wand items.
            if (!runtime.values().isInstance(item, "thaumcraft.common.items.wands.ItemWandCasting")) {
                return false;
            }
            Wand wand = runtime.accessor(Wand.class, item);
            return !wand.staff(legacy) && (!normal || !wand.sceptre(legacy));
        } catch (RuntimeException unavailable) {
            return false;
        }
    }

    /**
     * Simulates or spends a complete aspect cost. The original is never changed;
     * on success the result is either a copy of the wand when simulating, or the
     * modern ItemStack written back from the legacy result.
     */
    public static java.util.Optional<ItemStack> pay(
            final ServerPlayer player, final ItemStack wand,
            final Map<String, Integer> costs, final boolean simulate) {
        // Every cost must have a key and a positive value. A map such as {"x": 0} or one with a
        // null value returns empty before the runtime is touched.
        if (player == null || wand == null || wand.m_41619_() || costs == null
                || costs.isEmpty() || costs.entrySet().stream().anyMatch(
                        e -> e.getKey() == null || e.getValue() == null || e.getValue() <= 0)) {
            return java.util.Optional.empty();
        }
        LegacyRuntime runtime = TcModernApi.runtime().orElse(null);
        if (runtime == null) {
            return java.util.Optional.empty();
        }
        LegacyObject legacy = runtime.mappings().toLegacy("mfcl:item_stack", wand.m_41777_()).orElse(null);
        if (legacy == null) {
            return java.util.Optional.empty();
        }
        LegacyObject item = runtime.accessor(
                TcWandVis.Stack.class, legacy).item();
        // Unlike kind, this check allows sceptres and only rejects staffs.
        if (item == null || !runtime.values().isInstance(item, "thaumcraft.common.items.wands.ItemWandCasting")
                || runtime.accessor(Wand.class, item).staff(legacy)) {
            return java.util.Optional.empty();
        }
        TcWandVis.Consumption result;
        try {
            result = TcWandVis.consume(runtime, player, runtime.snapshot(legacy), costs, simulate, true);
        } catch (IllegalArgumentException invalid) {
            return java.util.Optional.empty();
        }
        // An unsuccessful consumption is also returned as empty, so callers cannot tell it apart
        // from invalid input.
        if (!result.success()) {
            return java.util.Optional.empty();
        }
        // When simulating, the returned stack is built from the input wand and not from
        // result.stack(), so it shows no drop in vis.
        if (simulate) {
            return java.util.Optional.of(wand.m_41777_());
        }
        // Spending returns the converted legacy result, which may be empty if mapping it back to
        // an ItemStack fails.
        return runtime.mappings().toHost(
                "mfcl:item_stack", runtime.stack(result.stack()), ItemStack.class);
    }

    /** {@code ItemWandCasting}'s distinguishing predicates. */
    @LegacyType("thaumcraft.common.items.wands.ItemWandCasting")
    public interface Wand {
        /** {@code ItemWandCasting.isStaff(ItemStack)}. */
        @LegacyMethod(name = "isStaff", descriptor = "(Lnet/minecraft/item/ItemStack;)Z")
        boolean staff(LegacyObject stack);

        /** {@code ItemWandCasting.isSceptre(ItemStack)}. */
        @LegacyMethod(name = "isSceptre", descriptor = "(Lnet/minecraft/item/ItemStack;)Z")
        boolean sceptre(LegacyObject stack);
    }
}
