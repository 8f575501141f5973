/*
 * Converts TcRecipe data into JeiTcRecipe values by mapping each legacy stack to an ItemStack
 * through the runtime's item_stack mapping. The constructor scans the known modern stacks once to
 * record which concrete metadata and NBT variants exist for each wildcard item key. convert then
 * expands wildcard inputs into those variants. map caches every lookup by legacy stack, including
 * the failed ones.
 */
package github.com.gengyoubo.tcmodern.lib.jei;

import github.com.gengyoubo.mfcl.api.LegacyRuntime;
import github.com.gengyoubo.mfcl.api.LegacyStack;
import github.com.gengyoubo.tcmodern.api.recipe.TcRecipe;
import github.com.gengyoubo.tcmodern.api.research.TcThaumonomicon;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.world.item.ItemStack;

/**
 * Turns legacy recipe stacks into modern {@link ItemStack}s for JEI.
 */
public final class JeiRecipeConverter {
    private final LegacyRuntime runtime;
    /**
     * Maps each wildcard item key to its concrete variants, in scan order, each stored with count
     * 1; the recipe's own count is applied later in convert.
     */
    private final Map<String, Set<LegacyStack>> variants = new HashMap<>();
    private final Map<LegacyStack, Optional<ItemStack>> converted = new HashMap<>();

    public JeiRecipeConverter(
            LegacyRuntime runtime,
            Collection<ItemStack> knownStacks,
            Set<String> wildcardKeys) {
        this.runtime = runtime;
        // With no wildcard keys nothing is scanned, and every wildcard input later expands to at
        // most the metadata-0 stack.
        if (wildcardKeys.isEmpty()) return;
        for (ItemStack stack : knownStacks) {
            try {
                runtime.mappings().toLegacy("mfcl:item_stack", stack)
                        .ifPresent(legacy -> {
                            LegacyStack snapshot = runtime.snapshot(legacy);
                            // A known stack that itself carries metadata 32767 is not recorded,
                            // because map would return nothing for it.
                            if (wildcardKeys.contains(snapshot.key()) && snapshot.metadata() != TcThaumonomicon.WILDCARD) {
                                variants.computeIfAbsent(snapshot.key(), ignored -> new LinkedHashSet<>())
                                        .add(new LegacyStack(snapshot.key(), snapshot.metadata(),
                                                1, snapshot.snbt()));
                            }
                        });
            } catch (RuntimeException loaderScanFailure) {
                // Skip a stack that cannot be mapped to a legacy stack.
            }
        }
    }

    JeiTcRecipe convert(TcRecipe recipe) {
        // A recipe may have at most 16 aspects, and an infusion recipe at most 17 input
        // requirements; larger recipes are rejected, not converted.
        if (recipe.aspects().size() > TcRecipeCategory.MAX_ASPECTS
                || (recipe.kind() == TcRecipe.Kind.INFUSION && recipe.inputs().size() > TcRecipeCategory.MAX_COMPONENTS + 1)) {
            throw new IllegalArgumentException("Recipe exceeds the supported JEI display dimensions");
        }
        List<List<ItemStack>> inputs = new ArrayList<>();
        for (List<LegacyStack> requirement : recipe.inputs()) {
            List<ItemStack> alternatives = new ArrayList<>();
            for (LegacyStack expected : requirement) {
                if (expected.metadata() == TcThaumonomicon.WILDCARD) {
                    Set<LegacyStack> known = variants.getOrDefault(expected.key(), Set.of());
                    for (LegacyStack variant : known) {
                        // The recipe's count always wins, and its NBT wins unless empty: expected
                        // (key, 32767, 3, empty) with variant (key, 5, 1, X) gives (key, 5, 3, X).
                        LegacyStack concrete = new LegacyStack(expected.key(), variant.metadata(),
                                expected.count(), expected.snbt().isEmpty() ? variant.snbt() : expected.snbt());
                        map(concrete).ifPresent(alternatives::add);
                    }
                    // For a damageable item the wildcard also covers the undamaged stack, unless a
                    // known metadata-0 variant already gave it above.
                    Optional<ItemStack> zeroMetadata = map(new LegacyStack(
                            expected.key(), 0, expected.count(), expected.snbt()));
                    zeroMetadata.filter(ItemStack::m_41763_)
                            .filter(stack -> known.stream().noneMatch(variant -> variant.metadata() == 0))
                            .ifPresent(alternatives::add);
                } else {
                    map(expected).ifPresent(alternatives::add);
                }
            }
            // An empty requirement becomes an empty slot list; a non-empty requirement that maps
            // to nothing fails the whole recipe.
            if (!requirement.isEmpty() && alternatives.isEmpty()) {
                throw new IllegalArgumentException(
                        "No modern representation for required ingredient " + requirement);
            }
            inputs.add(List.copyOf(alternatives));
        }
        ItemStack output = map(recipe.output()).orElseThrow(
                () -> new IllegalArgumentException("No modern representation for output " + recipe.output()));
        return new JeiTcRecipe(recipe, inputs, output);
    }

    public Optional<ItemStack> map(LegacyStack stack) {
        // Metadata 32767 is a wildcard and maps to no single stack.
        if (stack.metadata() == TcThaumonomicon.WILDCARD) return Optional.empty();
        // The mapping runs once per distinct stack, and failures are cached as empty too, so a
        // stack that failed is never retried; each call passes the cached stack through m_41777_
        // again before returning it.
        return converted.computeIfAbsent(stack, ignored -> {
            try {
                return runtime.mappings().toHost("mfcl:item_stack", runtime.stack(stack), ItemStack.class)
                        .filter(value -> !value.m_41619_()).map(ItemStack::m_41777_);
            } catch (RuntimeException unsupported) { return Optional.empty(); }
        }).map(ItemStack::m_41777_);
    }
}
