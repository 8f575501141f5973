/*
 * Reads the live rod and cap maps of a legacy runtime and turns each entry into an immutable
 * record, copying tags, costs, research and a snapshot of the display item so the results hold no
 * runtime objects. Shared accessors supply the fields common to rods and caps, while RodExtra and
 * CapExtra read capacity and cost modifiers.
 */
package github.com.gengyoubo.tcmodern.api.wand;

import github.com.gengyoubo.mfcl.api.LegacyObject;
import github.com.gengyoubo.mfcl.api.LegacyRuntime;
import github.com.gengyoubo.mfcl.api.LegacyStack;
import github.com.gengyoubo.mfcl.api.mla.LegacyMethod;
import github.com.gengyoubo.mfcl.api.mla.LegacyType;
import github.com.gengyoubo.tcmodern.api.aspect.TcAspectAccessors;
import github.com.gengyoubo.tcmodern.api.recipe.TcRecipeAccessors;

import java.util.ArrayList;
import java.util.List;

/** Defensively copied views of rod and cap definitions. */
public final class TcWandParts {
    private TcWandParts() {
    }

    public record Rod(
            String tag, int capacity, int craftCost, String research,
            LegacyStack item, boolean staff
    ) {
    }

    public record Cap(
            String tag, float baseModifier, float specialModifier,
            List<String> specialAspects, int craftCost, String research,
            LegacyStack item
    ) {
        /**
         * Copying makes the aspect list immutable and independent of the caller's list; a null
         * list or a null element throws NullPointerException.
         */
        public Cap {
            specialAspects = List.copyOf(specialAspects);
        }
    }

    /**
     * Bound per rod instance; capacity is the only rod value not read through the shared rod
     * accessor.
     */
    @LegacyType("thaumcraft.api.wands.WandRod")
    public interface RodExtra {
        @LegacyMethod(name = "getCapacity", descriptor = "()I")
        int capacity();
    }

    @LegacyType("thaumcraft.api.wands.WandCap")
    public interface CapExtra {
        @LegacyMethod(name = "getBaseCostModifier", descriptor = "()F")
        float base();

        @LegacyMethod(name = "getSpecialCostModifier",
                descriptor = "()F")
        float special();

        @LegacyMethod(name = "getSpecialCostModifierAspects",
                descriptor = "()Ljava/util/List;")
        LegacyObject aspects();
    }

    public static List<Rod> rods(LegacyRuntime runtime) {
        var result = new ArrayList<Rod>();
        TcRecipeAccessors.Rods rods = runtime.accessor(
                TcRecipeAccessors.Rods.class
        );
        for (Object object : runtime.values().map(rods.all()).values()) {
            LegacyObject rod = (LegacyObject) object;
            TcRecipeAccessors.Rod shared = runtime.accessor(
                    TcRecipeAccessors.Rod.class, rod
            );
            LegacyObject display = shared.item();
            // Staff status comes from whether the live object is a StaffRod instance, not from the
            // tag. The display item is snapshotted so the record does not follow later changes to
            // the live stack, and a missing item stays null.
            result.add(new Rod(
                    shared.tag(),
                    runtime.accessor(RodExtra.class, rod).capacity(),
                    shared.craftCost(), shared.research(),
                    display == null ? null : runtime.snapshot(display),
                    runtime.values().isInstance(
                            rod, "thaumcraft.api.wands.StaffRod")
            ));
        }
        // The returned list is unmodifiable.
        return List.copyOf(result);
    }

    public static List<Cap> caps(LegacyRuntime runtime) {
        var result = new ArrayList<Cap>();
        TcRecipeAccessors.Caps caps = runtime.accessor(
                TcRecipeAccessors.Caps.class
        );
        for (Object object : runtime.values().map(caps.all()).values()) {
            LegacyObject cap = (LegacyObject) object;
            TcRecipeAccessors.Cap shared = runtime.accessor(
                    TcRecipeAccessors.Cap.class, cap
            );
            CapExtra extra = runtime.accessor(CapExtra.class, cap);
            var aspects = new ArrayList<String>();
            // A null aspect list from the cap gives an empty specialAspects list rather than an
            // error.
            LegacyObject live = extra.aspects();
            if (live != null) {
                // Each live aspect is reduced to its tag string, so a cap with two special aspects
                // yields a list of their two tags.
                for (Object aspect : runtime.values().list(live)) {
                    aspects.add(runtime.accessor(
                            TcAspectAccessors.Aspect.class,
                            (LegacyObject) aspect
                    ).tag());
                }
            }
            LegacyObject display = shared.item();
            result.add(new Cap(
                    shared.tag(), extra.base(), extra.special(), aspects,
                    shared.craftCost(), shared.research(),
                    display == null ? null : runtime.snapshot(display)
            ));
        }
        return List.copyOf(result);
    }
}
