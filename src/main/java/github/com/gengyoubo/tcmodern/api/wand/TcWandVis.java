/*
 * Reads and spends the Vis stored in a Thaumcraft casting wand held as a LegacyStack. Both entry
 * points require an open runtime with Thaumcraft loaded, convert the stack to a live object and
 * check that its item is a casting wand. snapshot then reads the maximum and current Vis per
 * aspect, while consume builds an aspect list from the requested costs and hands it to the
 * Thaumcraft helper in the context of the given player.
 */
package github.com.gengyoubo.tcmodern.api.wand;

import github.com.gengyoubo.mfcl.api.LegacyObject;
import github.com.gengyoubo.mfcl.api.LegacyRuntime;
import github.com.gengyoubo.mfcl.api.LegacyStack;
import github.com.gengyoubo.mfcl.api.mla.LegacyConstructor;
import github.com.gengyoubo.mfcl.api.mla.LegacyMethod;
import github.com.gengyoubo.mfcl.api.mla.LegacyType;
import github.com.gengyoubo.tcmodern.api.aspect.TcAspectAccessors;
import github.com.gengyoubo.tcmodern.api.essentia.TcContainers;

import java.util.Map;
import java.util.Optional;

/** Wand Vis reads and consumption with a snapshot of the resulting stack. */
public final class TcWandVis {
    private TcWandVis() {
    }

    /**
     * Amounts are copied into an unmodifiable map, so a null map, key or value throws
     * NullPointerException.
     */
    public record Snapshot(int capacity, Map<String, Integer> amounts) {
        public Snapshot {
            amounts = Map.copyOf(amounts);
        }
    }

    /**
     * stack is the updated snapshot after a real spend, otherwise the same stack object the caller
     * passed in.
     */
    public record Consumption(boolean success, LegacyStack stack) {
    }

    @LegacyType("net.minecraft.item.ItemStack")
    public interface Stack {
        /**
         * Returns the item of the live stack, used to decide whether the stack holds a casting
         * wand.
         */
        @LegacyMethod(name = "func_77973_b",
                descriptor = "()Lnet/minecraft/item/Item;")
        LegacyObject item();
    }

    @LegacyType("thaumcraft.common.items.wands.ItemWandCasting")
    public interface Wand {
        @LegacyMethod(name = "getMaxVis",
                descriptor = "(Lnet/minecraft/item/ItemStack;)I")
        int max(LegacyObject stack);

        @LegacyMethod(name = "getAllVis",
                descriptor = "(Lnet/minecraft/item/ItemStack;)Lthaumcraft/api/aspects/AspectList;")
        LegacyObject all(LegacyObject stack);
    }

    @LegacyType("thaumcraft.api.aspects.AspectList")
    public interface Factory {
        @LegacyConstructor(descriptor = "()V")
        LegacyObject create();
    }

    @LegacyType("thaumcraft.api.aspects.AspectList")
    public interface ListBuilder {
        @LegacyMethod(name = "add",
                descriptor = "(Lthaumcraft/api/aspects/Aspect;I)Lthaumcraft/api/aspects/AspectList;")
        LegacyObject add(LegacyObject aspect, int amount);
    }

    @LegacyType("thaumcraft.api.ThaumcraftApiHelper")
    public interface Helper {
        @LegacyMethod(name = "consumeVisFromWand", isStatic = true,
                descriptor = "(Lnet/minecraft/item/ItemStack;Lnet/minecraft/entity/player/EntityPlayer;Lthaumcraft/api/aspects/AspectList;ZZ)Z")
        boolean consume(
                LegacyObject stack, LegacyObject player, LegacyObject list,
                boolean doit, boolean crafting
        );
    }

    private static void require(LegacyRuntime runtime) {
        if (!runtime.isOpen()
                || !runtime.loadedMods().contains("Thaumcraft")) {
            throw new IllegalStateException(
                    "Thaumcraft runtime is not available"
            );
        }
    }

    public static Optional<Snapshot> snapshot(
            LegacyRuntime runtime, LegacyStack stack
    ) {
        require(runtime);
        LegacyObject live = runtime.stack(stack);
        LegacyObject item = runtime.accessor(Stack.class, live).item();
        // A stack whose item is missing or is not a casting wand gives an empty result instead of
        // an exception.
        if (item == null || !runtime.values().isInstance(
                item, "thaumcraft.common.items.wands.ItemWandCasting")) {
            return Optional.empty();
        }
        Wand wand = runtime.accessor(Wand.class, item);
        return Optional.of(new Snapshot(
                wand.max(live), TcContainers.aspects(runtime,
                wand.all(live))
        ));
    }

    public static Consumption consume(
            LegacyRuntime runtime, Object player, LegacyStack stack,
            Map<String, Integer> costs, boolean simulate, boolean crafting
    ) {
        require(runtime);
        // A null or empty cost map is rejected before the stack is touched.
        if (costs == null || costs.isEmpty()) {
            throw new IllegalArgumentException("No Vis costs");
        }
        LegacyObject live = runtime.stack(stack);
        LegacyObject item = runtime.accessor(Stack.class, live).item();
        if (item == null || !runtime.values().isInstance(
                item, "thaumcraft.common.items.wands.ItemWandCasting")) {
            // A non-wand stack is reported as a failed consumption, with the caller's stack
            // returned unchanged.
            return new Consumption(false, stack);
        }
        LegacyObject list = runtime.accessor(Factory.class).create();
        ListBuilder builder = runtime.accessor(ListBuilder.class, list);
        // Each entry is validated inside the loop, so a cost of 0 throws after earlier entries
        // were already added to the list; the helper has not been called yet, so nothing is spent.
        costs.forEach((tag, amount) -> {
            if (tag == null || amount == null || amount <= 0) {
                throw new IllegalArgumentException("Invalid Vis cost");
            }
            LegacyObject aspect = runtime.accessor(
                    TcAspectAccessors.AspectLookup.class
            ).find(tag);
            if (aspect == null) {
                throw new IllegalArgumentException(
                        "Unknown aspect: " + tag
                );
            }
            builder.add(aspect, amount);
        });
        // doit is the negation of simulate, so a simulated call only asks the helper whether the
        // wand could pay; crafting is passed through unchanged.
        boolean consumed = runtime.withPlayer(player, legacyPlayer ->
                runtime.accessor(Helper.class).consume(
                        live, legacyPlayer, list, !simulate, crafting));
        // Only a successful real spend snapshots the modified live stack; a failure or a
        // simulation returns the original stack argument.
        return new Consumption(consumed,
                consumed && !simulate ? runtime.snapshot(live) : stack);
    }
}
