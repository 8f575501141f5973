/*
 * Immutable research entry that copies all of its collections into unmodifiable forms. Unlike
 * TcResearchDefinition, it checks only that key and category are non-null, and it does not add
 * derived flags or validate ranges.
 */
package github.com.gengyoubo.tcmodern.api.research;

import github.com.gengyoubo.mfcl.api.LegacyStack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/** Immutable research entry. */
public record TcResearchEntry(String key, String category, int column, int row, int complexity,
                              LegacyStack iconItem, String iconTexture, Map<String, Integer> aspects,
                              List<String> parents, List<String> hiddenParents, List<String> siblings,
                              Set<Flag> flags, List<LegacyStack> itemTriggers, List<String> entityTriggers,
                              List<String> aspectTriggers, int warp, List<TcResearchPage> pages,
                              Map<String, Integer> noteAspects) {

    /** Constructor whose note aspects equal the point cost. */
    public TcResearchEntry(String key, String category, int column, int row,
                           int complexity, LegacyStack iconItem, String iconTexture,
                           Map<String, Integer> aspects, List<String> parents,
                           List<String> hiddenParents, List<String> siblings,
                           Set<Flag> flags, List<LegacyStack> itemTriggers,
                           List<String> entityTriggers, List<String> aspectTriggers,
                           int warp, List<TcResearchPage> pages) {
        // aspects is passed as noteAspects instead of null, because the compact constructor copies
        // noteAspects and would throw NullPointerException on null.
        this(key, category, column, row, complexity, iconItem, iconTexture, aspects,
                parents, hiddenParents, siblings, flags, itemTriggers, entityTriggers,
                aspectTriggers, warp, pages, aspects);
    }

    /**
     * Flags a research can carry; TcResearchDefinition adds AUTO_UNLOCK itself in some cases.
     */
    public enum Flag { SPECIAL, SECONDARY, ROUND, STUB, VIRTUAL, CONCEALED, HIDDEN, LOST, AUTO_UNLOCK }

    public TcResearchEntry {
        Objects.requireNonNull(key);
        Objects.requireNonNull(category);
        // Only iconTexture is defaulted; the other collection components must be non-null or their
        // copies throw.
        iconTexture = Objects.requireNonNullElse(iconTexture, "");
        aspects = Collections.unmodifiableMap(new LinkedHashMap<>(aspects));
        noteAspects = Collections.unmodifiableMap(new LinkedHashMap<>(noteAspects));
        parents = List.copyOf(parents);
        hiddenParents = List.copyOf(hiddenParents);
        siblings = List.copyOf(siblings);
        // Empty flags become Set.of() because EnumSet.copyOf throws on an empty collection that is
        // not an EnumSet.
        flags = flags.isEmpty() ? Set.of() : Collections.unmodifiableSet(EnumSet.copyOf(flags));
        itemTriggers = List.copyOf(itemTriggers);
        entityTriggers = List.copyOf(entityTriggers);
        aspectTriggers = List.copyOf(aspectTriggers);
        pages = List.copyOf(pages);
    }

    /**
     * A plain membership test on the normalized flag set.
     */
    public boolean has(Flag flag) {
        return flags.contains(flag);
    }

    /** Visible parents followed by hidden parents. */
    public List<String> requisites() {
        // Builds a new mutable list on every call, visible parents first, then hidden parents;
        // siblings are not included.
        ArrayList<String> all = new ArrayList<>(parents);
        all.addAll(hiddenParents);
        return all;
    }
}
