/*
 * Holds one recipe as an immutable value: a width-by-height grid of input slots, each a list of
 * alternative stacks, plus an output, aspect costs and an instability level. The compact
 * constructor copies and normalises the lists and rejects malformed shapes before id() hashes the
 * record's text form.
 */
package github.com.gengyoubo.tcmodern.api.recipe;

import github.com.gengyoubo.mfcl.api.LegacyStack;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public record TcRecipe(
        Kind kind, String research, int width, int height, List<List<LegacyStack>> inputs,
        LegacyStack output, List<AspectCost> aspects, int instability
) {
    public enum Kind {
        ARCANE_SHAPED, ARCANE_SHAPELESS, CRUCIBLE, INFUSION
    }

    public TcRecipe {
        Objects.requireNonNull(kind);
        Objects.requireNonNull(output);
        research = Objects.requireNonNullElse(research, "");
        // Sorting aspects by tag makes the text form, and so the id, independent of the order the
        // costs were supplied in.
        inputs = inputs.stream().map(List::copyOf).toList(); aspects = aspects.stream().sorted(Comparator.comparing(AspectCost::tag)).toList();
        // The slot count must match the grid: width 3 and height 2 need exactly six input lists.
        if (width < 1 || height < 1 || inputs.size() != width * height || instability < 0) throw new IllegalArgumentException("Invalid recipe dimensions or instability");
        if (kind == Kind.ARCANE_SHAPED && (width > 3 || height > 3)) throw new IllegalArgumentException("Arcane grid exceeds 3x3");
        // Only shaped arcane recipes may hold empty slots as grid gaps, and the next check still
        // demands at least one filled slot.
        if (kind != Kind.ARCANE_SHAPED && inputs.stream().anyMatch(List::isEmpty)) throw new IllegalArgumentException("Missing required ingredient");
        if (inputs.stream().allMatch(List::isEmpty)) throw new IllegalArgumentException("Recipe has no inputs");
    }
    // Id derived from a SHA-256 hash of the recipe's contents
    public String id() {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(toString().getBytes(StandardCharsets.UTF_8));
            // The result is "legacy/", the lowercase kind, a slash and 64 hex digits, for example
            // "legacy/crucible/" followed by the digest.
            return "legacy/" + kind.name().toLowerCase(Locale.ROOT) + "/" + HexFormat.of().formatHex(hash);
        } catch (NoSuchAlgorithmException impossible) { throw new IllegalStateException(impossible); }
    }
    public record AspectCost(String tag, int color, int amount, String texture) {
        public AspectCost(String tag, int color, int amount) { this(tag, color, amount, ""); }
        public AspectCost { Objects.requireNonNull(tag); texture = Objects.requireNonNullElse(texture, ""); if (tag.isBlank() || amount <= 0) throw new IllegalArgumentException("Invalid aspect cost"); }
    }
}
