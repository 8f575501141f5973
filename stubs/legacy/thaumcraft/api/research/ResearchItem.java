/*
 * Stand-in for the legacy thaumcraft.api.research.ResearchItem (not the real class): one research
 * entry. The fluent setters return this; registerResearchItem puts the item into its category's
 * research map. The two-String constructor makes a virtual entry. mfcl$noteAspects holds the
 * aspects a research note shows when they differ from tags (null = use tags).
 */
package thaumcraft.api.research;

import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;

/**
 * Holds one research entry's key, category, aspect tags, map position and flags. Each fluent
 * setter only stores its value or raises its flag and returns this. registerResearchItem passes
 * the item to ResearchCategories.addResearch, which ignores it when its category is unknown or its
 * key is already taken. Null tags become an empty AspectList.
 */
public class ResearchItem {
    public String key;
    public String category;
    public AspectList tags;
    public String[] parents;
    public String[] parentsHidden;
    public String[] siblings;
    public int displayColumn;
    public int displayRow;
    public ItemStack icon_item;
    public ResourceLocation icon_resource;
    public AspectList mfcl$noteAspects;
    private int complexity;
    private boolean isSpecial;
    private boolean isSecondary;
    private boolean isRound;
    private boolean isStub;
    private boolean isVirtual;
    private boolean isConcealed;
    private boolean isHidden;
    private boolean isLost;
    private boolean isAutoUnlock;
    private ItemStack[] itemTriggers;
    private String[] entityTriggers;
    private Aspect[] aspectTriggers;
    private ResearchPage[] pages;

    public ResearchItem(String key, String category) {
        this.key = key;
        this.category = category;
        this.tags = new AspectList();
        this.isVirtual = true;
    }

    public ResearchItem(String key, String category, AspectList tags, int column, int row, int complexity,
                        ItemStack icon) {
        this(key, category, tags, column, row, complexity);
        this.icon_item = icon;
    }

    public ResearchItem(String key, String category, AspectList tags, int column, int row, int complexity,
                        ResourceLocation icon) {
        this(key, category, tags, column, row, complexity);
        this.icon_resource = icon;
    }

    private ResearchItem(String key, String category, AspectList tags, int column, int row, int complexity) {
        this.key = key;
        this.category = category;
        this.tags = tags == null ? new AspectList() : tags;
        this.displayColumn = column;
        this.displayRow = row;
        this.complexity = complexity;
    }

    public ResearchItem registerResearchItem() {
        ResearchCategories.addResearch(this);
        return this;
    }

    public ResearchItem setSpecial() {
        isSpecial = true;
        return this;
    }

    public ResearchItem setSecondary() {
        isSecondary = true;
        return this;
    }

    public ResearchItem setRound() {
        isRound = true;
        return this;
    }

    public ResearchItem setStub() {
        isStub = true;
        return this;
    }

    public ResearchItem setVirtual() {
        isVirtual = true;
        return this;
    }

    public ResearchItem setConcealed() {
        isConcealed = true;
        return this;
    }

    public ResearchItem setHidden() {
        isHidden = true;
        return this;
    }

    public ResearchItem setLost() {
        isLost = true;
        return this;
    }

    public ResearchItem setAutoUnlock() {
        isAutoUnlock = true;
        return this;
    }

    public ResearchItem setParents(String... values) {
        parents = values;
        return this;
    }

    public ResearchItem setParentsHidden(String... values) {
        parentsHidden = values;
        return this;
    }

    public ResearchItem setSiblings(String... values) {
        siblings = values;
        return this;
    }

    public ResearchItem setPages(ResearchPage... values) {
        pages = values;
        return this;
    }

    public ResearchItem setItemTriggers(ItemStack... values) {
        itemTriggers = values;
        return this;
    }

    public ResearchItem setEntityTriggers(String... values) {
        entityTriggers = values;
        return this;
    }

    public ResearchItem setAspectTriggers(Aspect... values) {
        aspectTriggers = values;
        return this;
    }

    public int getComplexity() {
        return complexity;
    }

    public boolean isSpecial() {
        return isSpecial;
    }

    public boolean isSecondary() {
        return isSecondary;
    }

    public boolean isRound() {
        return isRound;
    }

    public boolean isStub() {
        return isStub;
    }

    public boolean isVirtual() {
        return isVirtual;
    }

    public boolean isConcealed() {
        return isConcealed;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public boolean isLost() {
        return isLost;
    }

    public boolean isAutoUnlock() {
        return isAutoUnlock;
    }

    public ResearchPage[] getPages() {
        return pages;
    }

    public ItemStack[] getItemTriggers() {
        return itemTriggers;
    }

    public String[] getEntityTriggers() {
        return entityTriggers;
    }

    public Aspect[] getAspectTriggers() {
        return aspectTriggers;
    }
}
