/*
 * Replaces TC4's addVis and addRealVis for primal aspects when the wand's NBT holds a capacity
 * key. The method then stores the clamped vis and returns the overflow itself. In every other case
 * the original method runs through call.proceed(). The amount argument is multiplied by a unit:
 * 100 for addVis and 1 for addRealVis. Any overflow is divided back into that same unit.
 */
package github.com.gengyoubo.tcmodern.lib.wand;

import github.com.gengyoubo.mfcl.api.LegacyObject;
import github.com.gengyoubo.mfcl.api.LegacyRedirects;
import github.com.gengyoubo.mfcl.api.LegacyRuntime;
import github.com.gengyoubo.mfcl.api.mla.LegacyField;
import github.com.gengyoubo.mfcl.api.mla.LegacyMethod;
import github.com.gengyoubo.mfcl.api.mla.LegacyType;
import github.com.gengyoubo.mfcl.api.spi.LegacyRedirectProvider;
import github.com.gengyoubo.tcmodern.api.TcModernApi;
import github.com.gengyoubo.tcmodern.api.wand.TcWandCapacities;

/**
 * Redirects {@code ItemWandCasting.addVis}/{@code addRealVis} so the capacity
 * is read from the wand's own NBT keys listed by {@link TcWandCapacities}.
 */
public final class TcWandCapacityRedirect implements LegacyRedirectProvider {
    private static final String WAND = "thaumcraft.common.items.wands.ItemWandCasting";
    /**
     * The arguments are the stack, the aspect, an int amount and a boolean that decides whether to
     * write, and the method returns an int.
     */
    private static final String DESC = "(Lnet/minecraft/item/ItemStack;Lthaumcraft/api/aspects/Aspect;IZ)I";

    @Override
    public void register(final LegacyRedirects redirects) {
        redirects.redirect("thaumcraft.", WAND, "addVis", DESC, call -> add(call, 100));
        redirects.redirect("thaumcraft.", WAND, "addRealVis", DESC, call -> add(call, 1));
    }

    private static Object add(final LegacyRedirects.Call call, final int unitVis) throws Throwable {
        final LegacyRuntime runtime = TcModernApi.runtime().orElse(null);
        final Object[] args = call.arguments();
        // Null receivers, non-legacy arguments, a missing runtime or a negative amount all fall
        // back to the original method.
        if (runtime == null || !(args[0] instanceof LegacyObject stack)
                || !(args[1] instanceof LegacyObject aspectObject)
                || call.receiver() == null || (Integer) args[2] < 0) {
            return call.proceed();
        }

        Aspect aspect = runtime.accessor(Aspect.class, aspectObject);
        if (!aspect.primal()) {
            return call.proceed();
        }
        LegacyObject nativeTag = runtime.accessor(Stack.class, stack).tag();
        if (nativeTag == null) {
            return call.proceed();
        }
        Tag wandTag = runtime.accessor(Tag.class, nativeTag);
        String tc4Tag = aspect.tag();
        // The first prefix whose key is present on the wand decides the capacity. The order comes
        // from TcWandCapacities.prefixes().
        for (String prefix : TcWandCapacities.prefixes()) {
            String key = prefix + tc4Tag;
            if (!wandTag.contains(key)) {
                continue;
            }

            Wand wand = runtime.accessor(Wand.class, call.receiver());
            int current = wand.vis(stack, aspectObject);
            // A negative stored capacity is treated as 0, so all added vis overflows.
            int capacity = Math.max(0, wandTag.getInt(key));
            // The sum is kept in a long so large amounts cannot wrap. For example, current 4000
            // plus addVis 50 gives 4000 + 50 × 100 = 9000.
            long amount = (long) current + (long) (Integer) args[2] * unitVis;
            // When the flag is false nothing is written, and only the overflow is computed.
            if ((boolean) args[3]) {
                // The stored value is clamped to between 0 and capacity. With capacity 5000, the
                // 9000 example stores 5000.
                wand.store(stack, aspectObject, (int) Math.min(Math.max(0L, amount), capacity));
            }
            // The overflow is divided by unitVis and rounded down. In the example, (9000 − 5000) /
            // 100 returns 40. A total below capacity returns 0.
            return (int) Math.min(Integer.MAX_VALUE, Math.max(0L, amount - capacity) / unitVis);
        }
        // If no prefix key is present, the wand's own capacity logic applies.
        return call.proceed();
    }

    /** {@code net.minecraft.item.ItemStack}. */
    @LegacyType("net.minecraft.item.ItemStack")
    public interface Stack {
        /** {@code ItemStack.stackTagCompound}. */
        @LegacyField(name = "field_77990_d", descriptor = "Lnet/minecraft/nbt/NBTTagCompound;")
        LegacyObject tag();
    }

    /** {@code net.minecraft.nbt.NBTTagCompound}. */
    @LegacyType("net.minecraft.nbt.NBTTagCompound")
    public interface Tag {
        /** {@code NBTTagCompound.hasKey(String)}. */
        @LegacyMethod(name = "func_74764_b", descriptor = "(Ljava/lang/String;)Z")
        boolean contains(String key);

        /** {@code NBTTagCompound.getInteger(String)}. */
        @LegacyMethod(name = "func_74762_e", descriptor = "(Ljava/lang/String;)I")
        int getInt(String key);
    }

    /** {@code thaumcraft.api.aspects.Aspect}. */
    @LegacyType("thaumcraft.api.aspects.Aspect")
    public interface Aspect {
        /** {@code Aspect.getTag()}. */
        @LegacyMethod(name = "getTag", descriptor = "()Ljava/lang/String;")
        String tag();

        /** {@code Aspect.isPrimal()}. */
        @LegacyMethod(name = "isPrimal", descriptor = "()Z")
        boolean primal();
    }

    /** {@code thaumcraft.common.items.wands.ItemWandCasting}. */
    @LegacyType(WAND)
    public interface Wand {
        /** {@code ItemWandCasting.getVis(ItemStack, Aspect)}. */
        @LegacyMethod(name = "getVis", descriptor = "(Lnet/minecraft/item/ItemStack;Lthaumcraft/api/aspects/Aspect;)I")
        int vis(LegacyObject stack, LegacyObject aspect);

        /** {@code ItemWandCasting.storeVis(ItemStack, Aspect, int)}. */
        @LegacyMethod(name = "storeVis", descriptor = "(Lnet/minecraft/item/ItemStack;Lthaumcraft/api/aspects/Aspect;I)V")
        void store(LegacyObject stack, LegacyObject aspect, int amount);
    }
}
