/*
 * Stand-in for the legacy thaumcraft.common.lib.research.ResearchManager (not the real class):
 * per-player (by name) completed research, kept in live lists. A research note is a
 * "Thaumcraft:ItemResearchNotes" stack whose tag names the research and lays out a hex grid of
 * radius 2 with the research's note aspects (mfcl$noteAspects, else its tags) fixed on the outer
 * ring; getData reads it back. scheduleSave counts the saves asked for each player.
 */
package thaumcraft.common.lib.research;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.world.World;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.research.ResearchCategories;
import thaumcraft.api.research.ResearchCategoryList;
import thaumcraft.api.research.ResearchItem;

public class ResearchManager {

    /** One hex of a note: type 0 empty, 1 a fixed aspect, 2 an aspect placed by the player. */
    public static class HexEntry {
        public Aspect aspect;
        public int type;

        public HexEntry(Aspect aspect, int type) {
            this.aspect = aspect;
            this.type = type;
        }
    }

    public static ArrayList<String> allHiddenResearch;
    public static ArrayList<String> allValidResearch;
    private static final Map<String, ArrayList<String>> COMPLETED = new HashMap<>();
    private static final Map<String, Integer> SAVES = new HashMap<>();

    /** The player's live list of completed keys, created empty on first use. */
    public static synchronized ArrayList<String> getResearchForPlayerSafe(String player) {
        return COMPLETED.computeIfAbsent(player, ignored -> new ArrayList<>());
    }

    public static boolean isResearchComplete(String player, String key) {
        return getResearchForPlayerSafe(player).contains(key);
    }

    /** True when the research exists and all its parents and hidden parents are complete. */
    public static boolean doesPlayerHaveRequisites(String player, String key) {
        ResearchItem research = ResearchCategories.getResearch(key);
        if (research == null) return false;
        for (String[] parents : new String[][] {research.parents, research.parentsHidden}) {
            if (parents == null) continue;
            for (String parent : parents) if (parent != null && !isResearchComplete(player, parent)) return false;
        }
        return true;
    }

    public void completeResearch(EntityPlayer player, String key) {
        ArrayList<String> completed = getResearchForPlayerSafe(player.func_70005_c_());
        synchronized (ResearchManager.class) {
            if (!completed.contains(key)) completed.add(key);
        }
    }

    public static synchronized void scheduleSave(EntityPlayer player) {
        SAVES.merge(player.func_70005_c_(), 1, Integer::sum);
    }

    public static synchronized int getSaveCount(String player) {
        return SAVES.getOrDefault(player, 0);
    }

    /** Non-virtual research keys of every category, rebuilt when the cache was cleared. */
    public static synchronized ArrayList<String> getAllValidResearch() {
        if (allValidResearch == null) allValidResearch = collect(false);
        return allValidResearch;
    }

    /** Hidden or lost research keys, rebuilt when the cache was cleared. */
    public static synchronized ArrayList<String> getAllHiddenResearch() {
        if (allHiddenResearch == null) allHiddenResearch = collect(true);
        return allHiddenResearch;
    }

    private static ArrayList<String> collect(boolean hidden) {
        ArrayList<String> keys = new ArrayList<>();
        for (ResearchCategoryList list : ResearchCategories.researchCategories.values()) {
            for (ResearchItem item : list.research.values()) {
                if (hidden ? item.isHidden() || item.isLost() : !item.isVirtual()) keys.add(item.key);
            }
        }
        return keys;
    }

    public static ItemStack createResearchNoteForPlayer(World world, EntityPlayer player, String key) {
        ResearchItem research = ResearchCategories.getResearch(key);
        Item notes = Item.byName("Thaumcraft:ItemResearchNotes");
        if (research == null || notes == null || player == null) return null;
        ItemStack stack = new ItemStack(notes, 1, 0);
        NBTTagCompound tag = stack.getOrCreateTag();
        tag.setString("key", key);
        tag.setBoolean("complete", false);
        AspectList shown = research.mfcl$noteAspects != null ? research.mfcl$noteAspects : research.tags;
        Aspect[] fixed = shown == null ? new Aspect[0] : shown.getAspects();
        NBTTagList grid = new NBTTagList();
        int outer = 0;
        for (int q = -2; q <= 2; q++) {
            for (int r = Math.max(-2, -q - 2); r <= Math.min(2, -q + 2); r++) {
                NBTTagCompound hex = new NBTTagCompound();
                hex.setInteger("q", q);
                hex.setInteger("r", r);
                Aspect aspect = null;
                if (Math.max(Math.abs(q), Math.max(Math.abs(r), Math.abs(q + r))) == 2) {
                    // Ring slots 0..11 in grid order; aspect i takes slot i * 12 / count.
                    for (int i = 0; i < fixed.length && i < 12; i++) {
                        if (i * 12 / Math.min(fixed.length, 12) == outer) aspect = fixed[i];
                    }
                    outer++;
                }
                hex.setByte("type", (byte) (aspect == null ? 0 : 1));
                if (aspect != null) hex.setString("aspect", aspect.getTag());
                grid.appendTag(hex);
            }
        }
        tag.setTag("hexgrid", grid);
        player.addItemStackToInventory(stack);
        return stack;
    }

    public static ResearchNoteData getData(ItemStack stack) {
        if (stack == null || stack.field_77990_d == null || !stack.field_77990_d.hasKey("key")) return null;
        NBTTagCompound tag = stack.field_77990_d;
        ResearchNoteData data = new ResearchNoteData();
        data.key = tag.getString("key");
        data.complete = tag.getBoolean("complete");
        NBTTagList grid = tag.getTagList("hexgrid");
        for (int i = 0; i < grid.tagCount(); i++) {
            NBTTagCompound hex = grid.getCompoundTagAt(i);
            Aspect aspect = hex.hasKey("aspect") ? Aspect.getAspect(hex.getString("aspect")) : null;
            data.hexEntries.put(hex.getInteger("q") + ":" + hex.getInteger("r"), new HexEntry(aspect, hex.getByte("type")));
        }
        return data;
    }
}
