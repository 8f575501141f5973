/*
 * Draws a formed multiblock as a small turned preview, for JEI pages such as WandConversionCategory.
 * A structure is named by the id of the item it forms into (e.g. a modern desk block); its model,
 * found through the client's item renderer, is drawn into the given pose. render says whether it
 * drew anything, so the caller can show its own notice for an unknown structure or one without art.
 */
package github.com.gengyoubo.tcmodern.lib.client.formed;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Quaternionf;

public final class FormedStructures {
    private FormedStructures() {}

    /**
     * Draws the structure centred on (x, y) at depth z, scale pixels per block, turned yaw degrees
     * about the vertical axis and tilted pitch degrees towards the viewer. Returns false, drawing
     * nothing, when the id names no registered item or its model has nothing to draw.
     */
    public static boolean render(GuiGraphics graphics, String structure, float x, float y, float z, float scale,
            float yaw, float pitch) {
        ResourceLocation id = ResourceLocation.m_135820_(structure);
        if (id == null || !ForgeRegistries.ITEMS.containsKey(id)) {
            return false;
        }
        ItemStack stack = new ItemStack(ForgeRegistries.ITEMS.getValue(id));
        Minecraft minecraft = Minecraft.m_91087_();
        var model = minecraft.m_91291_().m_174264_(stack, minecraft.f_91073_, null, 0);
        RandomSource random = RandomSource.m_216335_(0);
        boolean quads = !model.m_213637_(null, null, random).isEmpty();
        for (Direction side : Direction.values()) {
            quads |= !model.m_213637_(null, side, random).isEmpty();
        }
        // A model drawn by its own code counts as art even without quads.
        if (stack.m_41619_() || !model.m_7521_() && !quads) {
            return false;
        }
        var pose = graphics.m_280168_();
        pose.m_85836_();
        // The item is drawn 16 pixels wide from its corner, so it is scaled to one block of scale
        // pixels and moved back by half a block to be centred.
        pose.m_252880_(x, y, z);
        pose.m_252781_(new Quaternionf().rotationXYZ((float) Math.toRadians(pitch),
                (float) Math.toRadians(yaw), 0.0F));
        pose.m_85841_(scale / 16.0F, scale / 16.0F, scale / 16.0F);
        graphics.m_280480_(stack, -8, -8);
        pose.m_85849_();
        return true;
    }
}
