/*
 * Validated description of one research: placement, cost, prerequisites, flags, triggers and
 * pages. The compact constructor rejects inconsistent input and stores unmodifiable copies of
 * every collection, so a built definition never changes afterwards. It also derives note aspects
 * and AUTO_UNLOCK from the cost. The nested Page records describe book pages, and Category
 * describes a research tab.
 */
package github.com.gengyoubo.tcmodern.api.research;

import github.com.gengyoubo.mfcl.api.LegacyStack;

import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public record TcResearchDefinition(
        String key,
        String category,
        int column,
        int row,
        int complexity,
        LegacyStack iconItem,
        String iconTexture,
        Map<String, Integer> aspects,
        List<String> parents,
        List<String> hiddenParents,
        List<String> siblings,
        Set<TcResearchEntry.Flag> flags,
        List<LegacyStack> itemTriggers,
        List<String> entityTriggers,
        List<String> aspectTriggers,
        int warp,
        List<TcResearchDefinition.Page> pages,
        Map<String, Integer> noteAspects
) {

    /** Constructor whose note aspects default to the point cost. */
    public TcResearchDefinition(String key, String category, int column, int row,
                                int complexity, LegacyStack iconItem, String iconTexture,
                                Map<String, Integer> aspects, List<String> parents,
                                List<String> hiddenParents, List<String> siblings,
                                Set<TcResearchEntry.Flag> flags, List<LegacyStack> itemTriggers,
                                List<String> entityTriggers, List<String> aspectTriggers,
                                int warp, List<Page> pages) {
        // Passing null for noteAspects makes the compact constructor reuse the validated aspects
        // copy as the note aspects.
        this(key, category, column, row, complexity, iconItem, iconTexture, aspects, parents,
                hiddenParents, siblings, flags, itemTriggers, entityTriggers, aspectTriggers,
                warp, pages, null);
    }
    /**
     * Sealed, so code that switches over pages can cover all five kinds exhaustively.
     */
    public sealed interface Page permits Text, Image, Aspects, Recipe, Smelting {
    }

    public record Text(String text, String requires) implements Page {
        public Text {
            Objects.requireNonNull(text);
            // A null requirement becomes "", while a null text throws.
            requires = Objects.requireNonNullElse(requires, "");
        }
    }

    public record Image(String image, String caption) implements Page {
        public Image {
            Objects.requireNonNull(image);
            // A null caption becomes ""; the image path itself is required.
            caption = Objects.requireNonNullElse(caption, "");
        }
    }

    /** Keeps its own unmodifiable, insertion-ordered copy of the aspects. */
    public record Aspects(Map<String, Integer> aspects) implements Page {
        public Aspects {
            // A null map throws NullPointerException from the LinkedHashMap copy.
            aspects = Collections.unmodifiableMap(new LinkedHashMap<>(aspects));
        }
    }

    /**
     * Names the kind of recipe a Recipe page shows.
     */
    public enum RecipeKind {
        ARCANE,
        CRUCIBLE,
        INFUSION,
        CRAFTING,
        SMITHING
    }

    public record Recipe(RecipeKind kind, LegacyStack output) implements Page {
        public Recipe {
            // Both the kind and the output stack are required.
            Objects.requireNonNull(kind);
            Objects.requireNonNull(output);
        }
    }

    public record Smelting(LegacyStack input) implements Page {
        public Smelting {
            // A Smelting page needs an input stack; there is no output field.
            Objects.requireNonNull(input);
        }
    }

    /** Research category with an icon and a background that defaults to Thaumcraft's research backdrop. */
    public record Category(String key, String icon, String background) {
        public Category {
            Objects.requireNonNull(key);
            Objects.requireNonNull(icon);
            // A null or empty background falls back to the default texture path; the icon, unlike
            // the background, must be non-null.
            background = background != null && !background.isEmpty()
                    ? background
                    : "thaumcraft:textures/gui/gui_researchback.png";
        }
    }

    /** Validates and normalizes the definition. */
    public TcResearchDefinition {
        Objects.requireNonNull(key);
        Objects.requireNonNull(category);
        // Blank means empty or whitespace only, so " " is rejected just like "".
        if (key.isBlank() || category.isBlank()) throw new IllegalArgumentException("Blank research key or category");
        iconTexture = Objects.requireNonNullElse(iconTexture, "");
        // flags must be non-null here, and it is read before being normalized below.
        boolean virtual = flags.contains(TcResearchEntry.Flag.VIRTUAL);
        // a non-virtual research needs exactly one icon source: an item or a texture.
        if (!virtual && (iconItem == null) == iconTexture.isEmpty()) {
            throw new IllegalArgumentException(key + ": a research needs exactly one icon, an item or a texture");
        }
        // The accepted complexity range is 1 to 3 inclusive.
        if (complexity < 1 || complexity > 3) throw new IllegalArgumentException(key + ": complexity is 1 to 3");
        if (warp < 0) throw new IllegalArgumentException(key + ": negative warp");
        // aspects is copied before noteAspects is defaulted, so a defaulted noteAspects shares
        // this same unmodifiable map.
        aspects = Collections.unmodifiableMap(new LinkedHashMap<>(aspects));
        noteAspects = noteAspects == null ? aspects
                : Collections.unmodifiableMap(new LinkedHashMap<>(noteAspects));
        for (Map.Entry<String, Integer> cost : aspects.entrySet()) {
            // Each point cost must be non-null and between 1 and 32767 inclusive.
            if (cost.getValue() == null || cost.getValue() < 1 || cost.getValue() > 32767) {
                throw new IllegalArgumentException(key + ": invalid point cost for " + cost.getKey());
            }
        }
        for (Map.Entry<String, Integer> note : noteAspects.entrySet()) {
            // Note amounts must be non-null and at least 1, but they have no upper bound, unlike
            // point costs.
            if (note.getValue() == null || note.getValue() < 1) {
                throw new IllegalArgumentException(key + ": invalid note aspect amount for " + note.getKey());
            }
        }
        parents = List.copyOf(parents);
        hiddenParents = List.copyOf(hiddenParents);
        siblings = List.copyOf(siblings);
        // The empty case is handled separately because EnumSet.copyOf throws on an empty
        // collection that is not itself an EnumSet.
        EnumSet<TcResearchEntry.Flag> normalized = flags.isEmpty() ? EnumSet.noneOf(TcResearchEntry.Flag.class)
                : EnumSet.copyOf(flags);
        // a non-virtual research with fewer than two note aspects unlocks automatically.
        if (!virtual && noteAspects.size() < 2) normalized.add(TcResearchEntry.Flag.AUTO_UNLOCK);
        // The copy is wrapped rather than stored directly, so later calls to contains see a fixed
        // set.
        flags = Collections.unmodifiableSet(normalized);
        itemTriggers = List.copyOf(itemTriggers);
        entityTriggers = List.copyOf(entityTriggers);
        aspectTriggers = List.copyOf(aspectTriggers);
        pages = List.copyOf(pages);
    }
}
