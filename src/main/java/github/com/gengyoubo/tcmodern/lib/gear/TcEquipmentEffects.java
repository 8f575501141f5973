/*
 * Hooks that TcEquipmentBridge calls for each worn stack; both default to 0, so an item overrides
 * only the effect it gives.
 */
package github.com.gengyoubo.tcmodern.lib.gear;

import github.com.gengyoubo.mfcl.api.LegacyObject;

import net.minecraft.world.item.ItemStack;

/** Implemented by modern items that give a vis discount or warp while worn. */
public interface TcEquipmentEffects {
    default int visDiscount(ItemStack stack, LegacyObject wearer, String aspectTag) { return 0; }
    default int warp(ItemStack stack, LegacyObject wearer) { return 0; }
}
