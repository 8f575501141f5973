/*
 * Creates Thaumcraft wand rods, staff rods and caps through constructor and setter bindings
 * declared as annotated interfaces. Each entry point checks the runtime, tag and craft cost,
 * rejects a tag already present in the live rod or cap map, and resolves texture, item and
 * aspects. Only then does it construct the part and set its texture, so a rejected call creates
 * nothing.
 */
package github.com.gengyoubo.tcmodern.api.wand;

import github.com.gengyoubo.mfcl.api.LegacyObject;
import github.com.gengyoubo.mfcl.api.LegacyRuntime;
import github.com.gengyoubo.mfcl.api.LegacyStack;
import github.com.gengyoubo.mfcl.api.mla.LegacyConstructor;
import github.com.gengyoubo.mfcl.api.mla.LegacyMethod;
import github.com.gengyoubo.mfcl.api.mla.LegacyType;
import github.com.gengyoubo.tcmodern.api.aspect.TcAspectAccessors;
import github.com.gengyoubo.tcmodern.api.recipe.TcRecipeAccessors;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** Registers wand rods and caps after validating their arguments. */
public final class TcWandPartRegistrar {
    private TcWandPartRegistrar() {
    }

    /**
     * Binds the four-argument WandRod constructor; StaffFactory binds the same signature on
     * StaffRod, and rod picks between them with its staff flag.
     */
    @LegacyType("thaumcraft.api.wands.WandRod")
    public interface RodFactory {
        @LegacyConstructor(descriptor =
                "(Ljava/lang/String;ILnet/minecraft/item/ItemStack;I)V")
        LegacyObject create(String tag, int capacity, LegacyObject item, int craftCost);
    }

    @LegacyType("thaumcraft.api.wands.StaffRod")
    public interface StaffFactory {
        @LegacyConstructor(descriptor =
                "(Ljava/lang/String;ILnet/minecraft/item/ItemStack;I)V")
        LegacyObject create(String tag, int capacity, LegacyObject item, int craftCost);
    }

    @LegacyType("thaumcraft.api.wands.WandCap")
    public interface CapFactory {
        @LegacyConstructor(descriptor =
                "(Ljava/lang/String;FLjava/util/List;FLnet/minecraft/item/ItemStack;I)V")
        LegacyObject create(
                String tag, float base, LegacyObject specialAspects,
                float special, LegacyObject item, int craftCost
        );
    }

    /**
     * Texture setters are bound to an existing rod or cap instance, so they can only be used after
     * the factory call has returned that object.
     */
    @LegacyType("thaumcraft.api.wands.WandRod")
    public interface RodTexture {
        @LegacyMethod(name = "setTexture",
                descriptor = "(Lnet/minecraft/util/ResourceLocation;)V")
        void set(LegacyObject texture);
    }

    @LegacyType("thaumcraft.api.wands.WandCap")
    public interface CapTexture {
        @LegacyMethod(name = "setTexture",
                descriptor = "(Lnet/minecraft/util/ResourceLocation;)V")
        void set(LegacyObject texture);
    }

    private static void require(
            LegacyRuntime runtime, String tag, int craftCost
    ) {
        if (!runtime.isOpen() || !runtime.loadedMods().contains("Thaumcraft")) {
            throw new IllegalStateException("Thaumcraft runtime is unavailable");
        }
        // Tags must start with a lowercase letter and hold only lowercase letters, digits and
        // underscores, so "Oak" or "" fail; a craft cost of zero is allowed.
        if (tag == null || !tag.matches("[a-z][a-z0-9_]*") || craftCost < 0) {
            throw new IllegalArgumentException("Invalid part tag or craft cost");
        }
    }

    private static LegacyObject texture(
            LegacyRuntime runtime, String location
    ) {
        if (location == null) {
            return null;
        }
        // The -1 limit keeps trailing empty strings, so "mod:" gives an empty path that fails the
        // path pattern, while "a:b:c" yields three parts and is rejected.
        String[] parts = location.split(":", -1);
        if (parts.length != 2 || !parts[0].matches("[a-z0-9_.-]+")
                || !parts[1].matches("[a-z0-9_./-]+")) {
            throw new IllegalArgumentException(
                    "Invalid texture: " + location
            );
        }
        return runtime.accessor(TcAspectAccessors.ResourceFactory.class)
                .create(parts[0], parts[1]);
    }

    /** Registers a rod and returns its registered tag. */
    public static String rod(
            LegacyRuntime runtime, String tag, int capacity, LegacyStack item,
            int craftCost, boolean staff, String textureLocation
    ) {
        require(runtime, tag, craftCost);
        if (capacity < 0) {
            throw new IllegalArgumentException("Negative rod capacity");
        }
        // A staff is checked and returned under the suffixed name, e.g. tag "oak" becomes
        // "oak_staff", while the factory still receives the bare tag.
        String full = staff ? tag + "_staff" : tag;
        TcRecipeAccessors.Rods rods = runtime.accessor(
                TcRecipeAccessors.Rods.class
        );
        if (runtime.values().map(rods.all()).containsKey(full)) {
            throw new IllegalArgumentException(
                    "Rod already registered: " + full
            );
        }
        // The texture is parsed before construction so that a malformed location throws without
        // creating a rod.
        LegacyObject texture = texture(runtime, textureLocation);
        // A null item is passed on as null; otherwise the stack is converted to a runtime object.
        LegacyObject legacyItem = item == null ? null : runtime.stack(item);
        LegacyObject rod = staff
                ? runtime.accessor(StaffFactory.class)
                .create(tag, capacity, legacyItem, craftCost)
                : runtime.accessor(RodFactory.class)
                .create(tag, capacity, legacyItem, craftCost);
        if (texture != null) {
            runtime.accessor(RodTexture.class, rod).set(texture);
        }
        return full;
    }

    /** Registers a cap whose special cost applies to the named aspects. */
    public static String cap(
            LegacyRuntime runtime, String tag, float base,
            List<String> specialAspects, float special, LegacyStack item,
            int craftCost, String textureLocation
    ) {
        require(runtime, tag, craftCost);
        if (!Float.isFinite(base) || !Float.isFinite(special)
                || base < 0 || special < 0) {
            throw new IllegalArgumentException("Invalid cost multiplier");
        }
        TcRecipeAccessors.Caps caps = runtime.accessor(
                TcRecipeAccessors.Caps.class
        );
        if (runtime.values().map(caps.all()).containsKey(tag)) {
            throw new IllegalArgumentException(
                    "Cap already registered: " + tag
            );
        }
        List<LegacyObject> aspects = new ArrayList<>();
        // A null list throws NullPointerException before any lookup, as does a null element in
        // List.copyOf; the copy keeps later changes by the caller out of the loop.
        for (String name : List.copyOf(Objects.requireNonNull(specialAspects))) {
            LegacyObject aspect = runtime.accessor(
                    TcAspectAccessors.AspectLookup.class
            ).find(name);
            // One unknown aspect name aborts the whole call, so a cap is never built with a
            // partial aspect list.
            if (aspect == null) {
                throw new IllegalArgumentException(
                        "Unknown aspect: " + name
                );
            }
            aspects.add(aspect);
        }
        LegacyObject texture = texture(runtime, textureLocation);
        LegacyObject legacyItem = item == null ? null : runtime.stack(item);
        // The collected aspects are wrapped in a runtime-side list to match the constructor's
        // java.util.List parameter.
        LegacyObject live = runtime.accessor(CapFactory.class).create(
                tag, base, runtime.values().newList(aspects), special,
                legacyItem, craftCost
        );
        if (texture != null) {
            runtime.accessor(CapTexture.class, live).set(texture);
        }
        return tag;
    }
}
