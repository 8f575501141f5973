/*
 * Immutable research category: the key is required, a null icon or background becomes "", and the
 * entries are copied into an unmodifiable list.
 */
package github.com.gengyoubo.tcmodern.api.research;

import java.util.List;
import java.util.Objects;

public record TcResearchCategory(String key, String icon, String background, List<TcResearchEntry> entries) {
    public TcResearchCategory {
        Objects.requireNonNull(key);
        icon = Objects.requireNonNullElse(icon, "");
        background = Objects.requireNonNullElse(background, "");
        entries = List.copyOf(entries);
    }
}
