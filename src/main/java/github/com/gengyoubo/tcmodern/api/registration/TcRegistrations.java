/*
 * Static helpers that forward warp and loot-bag registrations to Thaumcraft through accessor
 * interfaces, whose annotations bind each method to a static method by name and descriptor. Each
 * public method checks its arguments, then api() confirms the runtime is open and has Thaumcraft
 * loaded before an accessor is obtained. Stacks are converted with runtime.stack, and players are
 * passed in through runtime.withPlayer. No state is kept between calls.
 */
package github.com.gengyoubo.tcmodern.api.registration;

import github.com.gengyoubo.mfcl.api.LegacyObject;
import github.com.gengyoubo.mfcl.api.LegacyRuntime;
import github.com.gengyoubo.mfcl.api.LegacyStack;
import github.com.gengyoubo.mfcl.api.mla.LegacyMethod;
import github.com.gengyoubo.mfcl.api.mla.LegacyType;

import java.util.Arrays;
import java.util.Objects;

public final class TcRegistrations {
    private TcRegistrations() {}

    /**
     * Bags are sent by ordinal, so declaration order matters: COMMON is 0, UNCOMMON is 1 and RARE
     * is 2, and reordering the constants changes which bag gets the item.
     */
    public enum LootBag { COMMON, UNCOMMON, RARE }

    @LegacyType("thaumcraft.api.ThaumcraftApi")
    public interface Api {
        @LegacyMethod(name = "addWarpToItem", descriptor = "(Lnet/minecraft/item/ItemStack;I)V", isStatic = true)
        void itemWarp(LegacyObject stack, int amount);
        @LegacyMethod(name = "addWarpToResearch", descriptor = "(Ljava/lang/String;I)V", isStatic = true)
        void researchWarp(String key, int amount);
        @LegacyMethod(name = "addLootBagItem", descriptor = "(Lnet/minecraft/item/ItemStack;I[I)V", isStatic = true)
        void loot(LegacyObject stack, int weight, int[] bagOrdinals);
    }

    @LegacyType("thaumcraft.api.ThaumcraftApiHelper")
    public interface PlayerWarp {
        @LegacyMethod(name = "addWarpToPlayer", descriptor = "(Lnet/minecraft/entity/player/EntityPlayer;IZ)V", isStatic = true)
        void add(LegacyObject player, int amount, boolean temporary);
        @LegacyMethod(name = "addStickyWarpToPlayer", descriptor = "(Lnet/minecraft/entity/player/EntityPlayer;I)V", isStatic = true)
        void sticky(LegacyObject player, int amount);
    }

    /**
     * Every forwarding call goes through here, so nothing reaches an accessor unless the runtime
     * is open and Thaumcraft is loaded.
     */
    private static Api api(LegacyRuntime runtime) {
        if (!runtime.isOpen() || !runtime.loadedMods().contains("Thaumcraft")) {
            throw new IllegalStateException("Thaumcraft runtime is not available");
        }
        return runtime.accessor(Api.class);
    }

    public static void itemWarp(LegacyRuntime runtime, LegacyStack stack, int amount) {
        api(runtime).itemWarp(runtime.stack(Objects.requireNonNull(stack)), amount);
    }

    public static void researchWarp(LegacyRuntime runtime, String key, int amount) {
        if (key == null || key.isBlank()) throw new IllegalArgumentException("Empty research key");
        api(runtime).researchWarp(key, amount);
    }

    public static void playerWarp(LegacyRuntime runtime, Object player, int amount, boolean temporary) {
        // fails fast when Thaumcraft is not available
        api(runtime);
        // The lambda returns null because withPlayer takes a value-returning callback, while the
        // warp call itself has no result.
        runtime.withPlayer(player, p -> {
            runtime.accessor(PlayerWarp.class).add(p, amount, temporary);
            return null;
        });
    }

    public static void stickyWarp(LegacyRuntime runtime, Object player, int amount) {
        // fails fast when Thaumcraft is not available
        api(runtime);
        runtime.withPlayer(player, p -> {
            runtime.accessor(PlayerWarp.class).sticky(p, amount);
            return null;
        });
    }

    public static void loot(LegacyRuntime runtime, LegacyStack stack, int weight, LootBag... bags) {
        // These checks run before api(), so bad arguments raise IllegalArgumentException even when
        // Thaumcraft is absent.
        if (weight <= 0 || bags == null || bags.length == 0) {
            throw new IllegalArgumentException("Positive weight and at least one bag required");
        }
        // A null bag throws before anything is registered, and distinct drops repeats, so RARE,
        // RARE, COMMON becomes [2, 0].
        int[] ordinals = Arrays.stream(bags).map(Objects::requireNonNull)
                .distinct().mapToInt(Enum::ordinal).toArray();
        api(runtime).loot(runtime.stack(Objects.requireNonNull(stack)), weight, ordinals);
    }
}
