/*
 * Asks Thaumcraft which aspects it assigns to a Minecraft stack and returns them as AspectValues
 * keyed by aspect tag. The LegacyStack overload converts through runtime.stack and delegates. The
 * other runs the base tags through the bonus call and returns empty when the stack, list or array
 * is null, or when no positive amount remains.
 */
package github.com.gengyoubo.tcmodern.api.aspect;

import github.com.gengyoubo.mfcl.api.LegacyObject;
import github.com.gengyoubo.mfcl.api.LegacyRuntime;
import github.com.gengyoubo.mfcl.api.LegacyStack;
import github.com.gengyoubo.tcmodern.api.scan.AspectValues;

import java.util.LinkedHashMap;
import java.util.Optional;

/** Reads Thaumcraft's own aspect assignment for Minecraft stacks. */
public final class TcItemAspects {

    private TcItemAspects() {}

    /** Returns the aspect amounts Thaumcraft would assign, or empty when none exist. */
    public static Optional<AspectValues> of(LegacyRuntime runtime, LegacyStack stack) {
        return of(runtime, runtime.stack(stack));
    }

    /** Returns the aspect amounts Thaumcraft would assign to a live Minecraft stack. */
    public static Optional<AspectValues> of(LegacyRuntime runtime, LegacyObject stack) {
        if (stack == null) return Optional.empty();
        var crafting = runtime.accessor(TcAspectAccessors.Crafting.class);
        LegacyObject list = crafting.bonus(stack, crafting.tags(stack));
        if (list == null) return Optional.empty();
        var accessor = runtime.accessor(TcAspectAccessors.Aspects.class, list);
        var ordered = new LinkedHashMap<String, Integer>();
        LegacyObject[] rawAspects = accessor.values();
        if (rawAspects == null) return Optional.empty();
        for (LegacyObject aspect : rawAspects) {
            if (aspect == null) continue;
            int amount = accessor.amount(aspect);
            // Non-positive amounts are dropped and a repeated tag is summed, e.g. aer 2 and aer 3
            // give aer 5; the LinkedHashMap keeps the order in which Thaumcraft listed the
            // aspects.
            if (amount > 0) ordered.merge(
                    runtime.accessor(TcAspectAccessors.Aspect.class, aspect).tag(), amount, Integer::sum);
        }
        return ordered.isEmpty() ? Optional.empty() : Optional.of(new AspectValues(ordered));
    }
}
