/*
 * Turns Thaumcraft aspect containers into read-only maps from tag to amount. block and item first
 * check the object's type by class name, then call getAspects through the annotated accessor
 * interfaces. Both hand the returned list to aspects for conversion. Other objects give an empty
 * Optional, while a matching container holding nothing gives a present, empty map.
 */
package github.com.gengyoubo.tcmodern.api.essentia;

import github.com.gengyoubo.mfcl.api.LegacyObject;
import github.com.gengyoubo.mfcl.api.LegacyRuntime;
import github.com.gengyoubo.mfcl.api.mla.LegacyMethod;
import github.com.gengyoubo.mfcl.api.mla.LegacyType;
import github.com.gengyoubo.tcmodern.api.aspect.TcAspectAccessors;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/** Adapter from detected Thaumcraft containers to immutable aspect maps. */
public final class TcContainers {
    private TcContainers() {}

    /**
     * Empty for a null tile or one that does not implement IAspectContainer.
     */
    public static Optional<Map<String, Integer>> block(LegacyRuntime runtime, LegacyObject tile) {
        if (tile == null || !runtime.values().isInstance(tile,
                "thaumcraft.api.aspects.IAspectContainer")) return Optional.empty();
        return Optional.of(aspects(runtime, runtime.accessor(Container.class, tile).aspects()));
    }

    /**
     * Checks the stack's item, not the stack, and returns empty for a null stack, a null item or a
     * non-container item. The stack itself is then passed to getAspects.
     */
    public static Optional<Map<String, Integer>> item(LegacyRuntime runtime, LegacyObject stack) {
        if (stack == null) return Optional.empty();
        LegacyObject item = runtime.accessor(Stack.class, stack).item();
        if (item == null || !runtime.values().isInstance(item,
                "thaumcraft.api.aspects.IEssentiaContainerItem")) return Optional.empty();
        return Optional.of(aspects(runtime,
                runtime.accessor(ItemContainer.class, item).aspects(stack)));
    }

    /**
     * Keys each entry by its aspect's tag, skipping null aspects and amounts of zero or less. A
     * null list or null values array yields an empty map. Order follows values(), and a repeated
     * tag keeps the later amount because put overwrites.
     */
    public static Map<String, Integer> aspects(LegacyRuntime runtime, LegacyObject list) {
        LinkedHashMap<String, Integer> result = new LinkedHashMap<>();
        if (list != null) {
            TcAspectAccessors.Aspects values = runtime.accessor(TcAspectAccessors.Aspects.class, list);
            LegacyObject[] aspects = values.values();
            if (aspects != null) {
                for (LegacyObject aspect : aspects) {
                    if (aspect != null) {
                        int amount = values.amount(aspect);
                        if (amount > 0) {
                            result.put(runtime.accessor(TcAspectAccessors.Aspect.class, aspect).tag(), amount);
                        }
                    }
                }
            }
        }
        return Collections.unmodifiableMap(result);
    }

    /**
     * The annotations pair each accessor method with a legacy method name and JVM descriptor on
     * the named legacy type.
     */
    @LegacyType("thaumcraft.api.aspects.IAspectContainer")
    public interface Container { @LegacyMethod(name = "getAspects",
            descriptor = "()Lthaumcraft/api/aspects/AspectList;") LegacyObject aspects(); }

    @LegacyType("thaumcraft.api.aspects.IEssentiaContainerItem")
    public interface ItemContainer { @LegacyMethod(name = "getAspects",
            descriptor = "(Lnet/minecraft/item/ItemStack;)Lthaumcraft/api/aspects/AspectList;")
            LegacyObject aspects(LegacyObject stack); }

    @LegacyType("net.minecraft.item.ItemStack")
    public interface Stack { @LegacyMethod(name = "func_77973_b",
            descriptor = "()Lnet/minecraft/item/Item;") LegacyObject item(); }
}
