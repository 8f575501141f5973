/*
 * Stand-in for Minecraft's GuiGraphics (not the real one): what a screen draws a frame with. Every
 * draw is a no-op; the pose stack keeps its state (transforms, push and pop) as the code reads it.
 */
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource buffers;

    /** Stand-in only (the game makes one per frame): the graphics of one frame. */
    public GuiGraphics() {
        this.buffers = new RenderBuffers().m_110104_();
    }

    /** The graphics of a frame of the client drawn into those buffers. */
    public GuiGraphics(Minecraft minecraft, MultiBufferSource buffers) {
        this.buffers = buffers;
    }

    public PoseStack m_280168_() {
        return pose;
    }

    /** The buffers shapes are drawn into. */
    public MultiBufferSource m_280091_() {
        return buffers;
    }

    /** Draws what was put into the buffers. */
    public void m_280262_() {
    }

    /** Fills a rectangle from (x1, y1) to (x2, y2) with an ARGB colour. */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
    }

    /** Tints later texture draws. */
    public void m_280246_(float red, float green, float blue, float alpha) {
    }

    /** Draws a width x height part of a texture at (u, v) of a textureWidth x textureHeight texture. */
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight) {
    }

    /** Draws a u-width x v-height part of a texture stretched over width x height. */
    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
            int uWidth, int vHeight, int textureWidth, int textureHeight) {
    }

    /** Draws a width x height part of a 256 x 256 texture at (u, v). */
    public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
    }

    public void m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
    }

    public void m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
    }

    public void m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
    }

    /** Draws text with a shadow. */
    public void m_280488_(Font font, String text, int x, int y, int color) {
    }

    /** Draws text with a shadow. */
    public void m_280430_(Font font, Component text, int x, int y, int color) {
    }

    /** Draws text with a shadow, centred on x. */
    public void m_280653_(Font font, Component text, int x, int y, int color) {
    }

    /** Draws the item. */
    public void m_280480_(ItemStack stack, int x, int y) {
    }

    /** Draws the stack's count and bars over its item. */
    public void m_280370_(Font font, ItemStack stack, int x, int y) {
    }

    /** Draws the item's tooltip at the mouse. */
    public void m_280153_(Font font, ItemStack stack, int mouseX, int mouseY) {
    }

    public void m_280557_(Font font, Component text, int mouseX, int mouseY) {
    }

    public void m_280666_(Font font, List<Component> lines, int mouseX, int mouseY) {
    }

    /** Limits drawing to a rectangle in window pixels. */
    public void m_280588_(int x1, int y1, int x2, int y2) {
    }

    public void m_280618_() {
    }
}
