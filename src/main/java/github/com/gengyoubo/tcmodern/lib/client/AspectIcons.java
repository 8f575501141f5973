/*
 * Draws aspect icons for GUI screens and resolves aspect display names from language keys;
 * render() picks between the tinted texture and a colored fallback swatch, with blending on for
 * either path.
 */
package github.com.gengyoubo.tcmodern.lib.client;

import com.mojang.blaze3d.systems.RenderSystem;

import github.com.gengyoubo.tcmodern.api.aspect.TcAspect;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.resources.ResourceLocation;

/**
 * Aspect icons drawn from the top-left 16x16 quadrant of a 32x32 texture, tinted with the
 * aspect color; a missing icon falls back to a color swatch with the tag's first letter.
 */
public final class AspectIcons {
    private AspectIcons() {}

    /** Translated aspect name, or the tag itself when no translation exists. */
    public static String name(String tag) {
        // The key is "tc.aspect." plus the tag, so tag "ignis" looks up "tc.aspect.ignis".
        String key = "tc.aspect." + tag;
        return I18n.m_118936_(key) ? I18n.m_118938_(key, new Object[0]) : tag;
    }

    public static void render(GuiGraphics graphics, TcAspect aspect, int x, int y) {
        ResourceLocation texture = ResourceLocation.m_135820_(aspect.texture());
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Falls back when the texture string fails to parse, is empty, or names a resource the
        // resource manager can't find.
        if (texture != null && !aspect.texture().isEmpty()
                && Minecraft.m_91087_().m_91098_().m_213713_(texture).isPresent()) {
            int color = aspect.color();
            // Tint the sprite with the aspect color.
            graphics.m_280246_((color >> 16 & 0xFF) / 255.0F, (color >> 8 & 0xFF) / 255.0F, (color & 0xFF) / 255.0F, 1.0F);
            // Top-left quadrant (16x16 of a 32x32 sheet).
            graphics.m_280411_(texture, x, y, 16, 16, 0, 0, 16, 16, 32, 32);
            // Resets the tint to white so later draws are not colored.
            graphics.m_280246_(1, 1, 1, 1);
        } else {
            // ORing in 0xFF000000 makes the swatch opaque whatever alpha the color carried.
            graphics.m_280509_(x, y, x + 16, y + 16, 0xFF000000 | aspect.color());
            // Draws the tag's first letter in white with a shadow, inset 4 by 2 pixels inside the
            // swatch.
            graphics.m_280056_(Minecraft.m_91087_().f_91062_, aspect.tag().substring(0, 1), x + 4, y + 2, -1, true);
        }
        RenderSystem.disableBlend();
    }
}
