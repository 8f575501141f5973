package github.com.gengyoubo.tcmodern.api.aspect;

import java.util.List;
import java.util.Objects;

/** Immutable view of one Thaumcraft 4 aspect definition. */
public record TcAspect(String tag, int color, String texture, List<String> components) {

    public TcAspect {
        Objects.requireNonNull(tag);
        if (tag.isBlank()) throw new IllegalArgumentException("Blank aspect tag");
        texture = Objects.requireNonNullElse(texture, "");
        components = List.copyOf(components);
    }

    /** True when the aspect has no components. */
    public boolean primal() {
        return components.isEmpty();
    }
}
