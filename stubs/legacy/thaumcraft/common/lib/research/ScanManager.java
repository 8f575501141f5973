/*
 * Stand-in for the legacy thaumcraft.common.lib.research.ScanManager (not the real class): what
 * each player (by name) has scanned. A scan is keyed "@id:meta" for items and blocks, "#name" for
 * entities and "$text" for phenomena. completeScan marks a new scan and adds the scanned thing's
 * aspects to the player's aspect pools.
 */
package thaumcraft.common.lib.research;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.entity.EntityList;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import thaumcraft.api.ThaumcraftApi;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.research.ScanResult;
import thaumcraft.common.Thaumcraft;
import thaumcraft.common.lib.crafting.ThaumcraftCraftingManager;

public class ScanManager {
    private static final Map<String, Set<String>> SCANNED = new HashMap<>();

    public static String generateKey(ScanResult scan) {
        return switch (scan.type) {
            case 1 -> "@" + scan.id + ":" + scan.meta;
            case 2 -> "#" + EntityList.getEntityString(scan.entity);
            default -> "$" + scan.phenomena;
        };
    }

    public static synchronized boolean hasBeenScanned(EntityPlayer player, ScanResult scan) {
        return player != null && scan != null
                && SCANNED.getOrDefault(player.func_70005_c_(), Set.of()).contains(generateKey(scan));
    }

    /** True when the scan was new; the prefix only labels where the scan came from. */
    public static boolean completeScan(EntityPlayer player, ScanResult scan, String prefix) {
        if (player == null || scan == null) return false;
        synchronized (ScanManager.class) {
            if (!SCANNED.computeIfAbsent(player.func_70005_c_(), ignored -> new HashSet<>()).add(generateKey(scan))) {
                return false;
            }
        }
        AspectList aspects = getScanAspects(scan);
        if (aspects != null) {
            for (Aspect aspect : aspects.getAspects()) {
                Thaumcraft.proxy.getPlayerKnowledge().addAspectPool(player.func_70005_c_(), aspect,
                        (short) aspects.getAmount(aspect));
            }
        }
        return true;
    }

    /** The aspects of a scanned thing, or null. */
    public static AspectList getScanAspects(ScanResult scan) {
        if (scan.type == 1) {
            Item item = Item.getItemById(scan.id);
            if (item == null) return null;
            ItemStack stack = new ItemStack(item, 1, scan.meta);
            return ThaumcraftCraftingManager.getBonusTags(stack, ThaumcraftCraftingManager.getObjectTags(stack));
        }
        if (scan.type == 2) {
            String name = EntityList.getEntityString(scan.entity);
            synchronized (ThaumcraftApi.class) {
                for (ThaumcraftApi.EntityTags tags : ThaumcraftApi.scanEntities) {
                    if (tags.entityName.equals(name)) return tags.aspects;
                }
            }
        }
        return null;
    }
}
