/*
 * Stand-in for the legacy thaumcraft.api.aspects.Aspect (not the real class). Every constructor
 * registers the new aspect in the static aspects map under its tag; a second aspect with a known
 * tag is refused. Loading the class registers the six primals and some compounds with their
 * component pairs. An aspect is primal when it has no pair of components.
 */
package thaumcraft.api.aspects;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import net.minecraft.util.ResourceLocation;

/**
 * Holds aspects in a static map keyed by tag, in construction order. The static fields register 21
 * aspects when the class loads: six primals, then fifteen compounds built from aspects defined
 * above them. That is fewer than Thaumcraft's Aspect class, which also defines further compounds
 * such as sensus. Thaumcraft's primal constructor also takes a chat-colour string, which this
 * stub's does not.
 */
public class Aspect {
    public static LinkedHashMap<String, Aspect> aspects = new LinkedHashMap<>();

    public static final Aspect AIR = new Aspect("aer", 0xf2f07a, 1);
    public static final Aspect EARTH = new Aspect("terra", 0x5aa02c, 1);
    public static final Aspect FIRE = new Aspect("ignis", 0xf06a1e, 1);
    public static final Aspect WATER = new Aspect("aqua", 0x48c8f0, 1);
    public static final Aspect ORDER = new Aspect("ordo", 0xdcdcf0, 1);
    public static final Aspect ENTROPY = new Aspect("perditio", 0x484848, 771);
    public static final Aspect VOID = new Aspect("vacuos", 0x8a8a8a, new Aspect[] {AIR, ENTROPY});
    public static final Aspect LIGHT = new Aspect("lux", 0xfff0a0, new Aspect[] {AIR, FIRE});
    public static final Aspect MOTION = new Aspect("motus", 0xc8c8e6, new Aspect[] {AIR, ORDER});
    public static final Aspect LIFE = new Aspect("victus", 0xd0303a, new Aspect[] {WATER, EARTH});
    public static final Aspect DEATH = new Aspect("mortuus", 0x8a6a8a, new Aspect[] {LIFE, ENTROPY});
    public static final Aspect UNDEAD = new Aspect("exanimis", 0x3a4a1a, new Aspect[] {MOTION, DEATH});
    public static final Aspect EXCHANGE = new Aspect("permutatio", 0x5a8a5a, new Aspect[] {MOTION, WATER});
    public static final Aspect ENERGY = new Aspect("potentia", 0xd0e8ff, new Aspect[] {ORDER, FIRE});
    public static final Aspect MAGIC = new Aspect("praecantatio", 0x9a40d0, new Aspect[] {VOID, ENERGY});
    public static final Aspect CRYSTAL = new Aspect("vitreus", 0x90f0f0, new Aspect[] {EARTH, ORDER});
    public static final Aspect METAL = new Aspect("metallum", 0xb0b8c8, new Aspect[] {EARTH, CRYSTAL});
    public static final Aspect PLANT = new Aspect("herba", 0x20a010, new Aspect[] {LIFE, EARTH});
    public static final Aspect TREE = new Aspect("arbor", 0x8a6a30, new Aspect[] {AIR, PLANT});
    public static final Aspect SOUL = new Aspect("spiritus", 0xebebfb, new Aspect[] {LIFE, DEATH});
    public static final Aspect MIND = new Aspect("cognitio", 0xffc2b3, new Aspect[] {EARTH, SOUL});

    private final String tag;
    private final int color;
    private final Aspect[] components;
    private final ResourceLocation image;
    private final int blend;

    public Aspect(String tag, int color, Aspect[] components, ResourceLocation image, int blend) {
        if (tag == null || aspects.containsKey(tag)) {
            throw new IllegalArgumentException("Aspect already registered or without a tag: " + tag);
        }
        this.tag = tag;
        this.color = color;
        this.components = components;
        this.image = image;
        this.blend = blend;
        aspects.put(tag, this);
    }

    /** A compound with the default image. */
    public Aspect(String tag, int color, Aspect[] components) {
        this(tag, color, components, defaultImage(tag), 1);
    }

    /** A primal with the default image. */
    public Aspect(String tag, int color, int blend) {
        this(tag, color, null, defaultImage(tag), blend);
    }

    private static ResourceLocation defaultImage(String tag) {
        return new ResourceLocation("thaumcraft", "textures/aspects/" + tag + ".png");
    }

    public String getTag() {
        return tag;
    }

    public int getColor() {
        return color;
    }

    public Aspect[] getComponents() {
        return components;
    }

    public ResourceLocation getImage() {
        return image;
    }

    public boolean isPrimal() {
        return components == null || components.length != 2;
    }

    public static Aspect getAspect(String tag) {
        return aspects.get(tag);
    }

    public static ArrayList<Aspect> getPrimalAspects() {
        ArrayList<Aspect> primals = new ArrayList<>();
        for (Aspect aspect : aspects.values()) if (aspect.isPrimal()) primals.add(aspect);
        return primals;
    }

    @Override
    public String toString() {
        return tag;
    }
}
