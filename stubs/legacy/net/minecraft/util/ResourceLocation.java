/*
 * Stand-in for the legacy net.minecraft.util.ResourceLocation (not the real class): a domain and a
 * path. func_110624_b is the domain, func_110623_a the path.
 */
package net.minecraft.util;

public class ResourceLocation {
    private final String domain;
    private final String path;

    public ResourceLocation(String domain, String path) {
        if (path == null) throw new IllegalArgumentException("Null path");
        this.domain = domain == null || domain.isEmpty() ? "minecraft" : domain;
        this.path = path;
    }

    public String func_110624_b() {
        return domain;
    }

    public String func_110623_a() {
        return path;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ResourceLocation r && r.domain.equals(domain) && r.path.equals(path);
    }

    @Override
    public int hashCode() {
        return 31 * domain.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return domain + ":" + path;
    }
}
