/*
 * Supplies the research book's shared art: texture locations in the thaumcraft namespace,
 * translated text, host item stacks converted from legacy stacks, aspect lookups, and small
 * drawing and sound helpers. Every lookup goes through the optional TcModernApi runtime. When
 * there is no runtime, it falls back to the raw key, an empty stack, or null. Converted stacks and
 * the aspect table are cached across calls, and invalidate clears both so that the next lookup
 * rebuilds them from the current runtime.
 */
package github.com.gengyoubo.tcmodern.lib.client.book;

import com.mojang.blaze3d.systems.RenderSystem;

import github.com.gengyoubo.mfcl.api.LegacyStack;
import github.com.gengyoubo.tcmodern.api.TcModernApi;
import github.com.gengyoubo.tcmodern.api.aspect.TcAspect;
import github.com.gengyoubo.tcmodern.api.aspect.TcAspects;
import github.com.gengyoubo.tcmodern.api.research.TcResearchEntry;
import github.com.gengyoubo.tcmodern.api.research.TcThaumonomicon;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.ItemStack;

final class BookArt {
    static final ResourceLocation RESEARCH = tc("textures/gui/gui_research.png");
    static final ResourceLocation BOOK = tc("textures/gui/gui_researchbook.png");
    static final ResourceLocation OVERLAY = tc("textures/gui/gui_researchbook_overlay.png");
    static final ResourceLocation NODES = tc("textures/misc/nodes.png");
    static final ResourceLocation ASPECT_BACK = tc("textures/aspects/_back.png");
    static final ResourceLocation UNKNOWN = tc("textures/aspects/_unknown.png");

    /**
     * Cache of converted stacks, keyed by legacy stack. Failed conversions are stored as empty
     * stacks too, so a stack that could not be mapped stays empty until invalidate runs.
     */
    private static final Map<LegacyStack, ItemStack> ITEMS = new ConcurrentHashMap<>();
    /**
     * Tag-to-aspect table, built on first use; null means it has not been loaded yet.
     */
    private static Map<String, TcAspect> aspects;

    private BookArt() {
    }

    static ResourceLocation tc(String path) {
        return ResourceLocation.fromNamespaceAndPath("thaumcraft", path);
    }

    static void invalidate() {
        ITEMS.clear();
        aspects = null;
    }

    static String translate(String key) {
        return TcModernApi.runtime()
                .map(runtime -> TcThaumonomicon.translate(runtime, key))
                .orElse(key);
    }

    /**
     * Fills positional placeholders first and then bare ones in order. For example, "%s needs %s"
     * with ("Fire", 3) becomes "Fire needs 3". quoteReplacement stops a $ or \ inside an argument
     * from being read as a regex group reference.
     */
    static String format(String key, Object... args) {
        String text = translate(key);
        for (int i = 0; i < args.length; i++) {
            text = text.replace("%" + (i + 1) + "$s", String.valueOf(args[i]));
        }
        for (Object arg : args) {
            text = text.replaceFirst("%s", Matcher.quoteReplacement(String.valueOf(arg)));
        }
        return text;
    }

    static String name(String key) {
        return translate("tc.research_name." + key);
    }

    static String text(String key) {
        return translate("tc.research_text." + key);
    }

    /**
     * A null stack, a missing runtime, a missing host mapping and a conversion that throws all
     * yield the empty stack, so callers only need to check whether the result is empty.
     */
    static ItemStack item(LegacyStack stack) {
        if (stack == null) {
            return ItemStack.f_41583_;
        }
        return ITEMS.computeIfAbsent(stack, key -> TcModernApi.runtime().map(runtime -> {
            try {
                // 32767 is the legacy wildcard metadata; show the base variant instead.
                LegacyStack fixed = key.metadata() == TcThaumonomicon.WILDCARD
                        ? new LegacyStack(key.key(), 0, Math.max(1, key.count()), key.snbt())
                        : key;
                return runtime.mappings().toHost("mfcl:item_stack", runtime.stack(fixed), ItemStack.class)
                        .orElse(ItemStack.f_41583_);
            } catch (RuntimeException unmapped) {
                return ItemStack.f_41583_;
            }
        }).orElse(ItemStack.f_41583_));
    }

    /**
     * Rotates through the alternatives once per wall-clock second, so a slot cycles its choices
     * without storing any state. For example, with 3 choices at second 7, the index is 7 % 3 = 1.
     * Returns null for a null or empty list.
     */
    static LegacyStack cycle(List<LegacyStack> choices) {
        if (choices == null || choices.isEmpty()) {
            return null;
        }
        return choices.get((int) ((System.currentTimeMillis() / 1000L) % choices.size()));
    }

    /**
     * Synchronized so the table is built once even when several threads ask at the same moment.
     */
    static synchronized TcAspect aspect(String tag) {
        if (aspects == null) {
            Map<String, TcAspect> loaded = new HashMap<>();
            // Without a runtime the empty map is still stored, so every tag returns null until
            // invalidate clears it.
            TcModernApi.runtime().ifPresent(runtime -> TcAspects.snapshot(runtime)
                    .forEach(aspect -> loaded.put(aspect.tag(), aspect)));
            aspects = loaded;
        }
        return aspects.get(tag);
    }

    /**
     * Upper-cases the first letter and lower-cases the rest, for example "IGNIS" becomes "Ignis".
     * An empty tag is returned unchanged.
     */
    static String aspectName(String tag) {
        return tag.isEmpty() ? tag : tag.substring(0, 1).toUpperCase(Locale.ROOT) + tag.substring(1).toLowerCase(Locale.ROOT);
    }

    static String aspectDescription(String tag) {
        return translate("tc.aspect." + tag);
    }

    /**
     * Draws the aspect icon tinted with its colour. When amount is positive, it also draws the
     * count at half scale in the icon's bottom-right corner. An unknown tag draws nothing at all.
     */
    static void drawTag(GuiGraphics g, String tag, float x, float y, int amount, float alpha) {
        TcAspect aspect = aspect(tag);
        if (aspect == null) {
            return;
        }
        ResourceLocation texture = ResourceLocation.m_135820_(aspect.texture());
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        int color = aspect.color();
        // Unpacks 0xRRGGBB into float channels. For example, 0xFF8000 gives 1.0, about 0.5, and
        // 0.0.
        g.m_280246_((color >> 16 & 255) / 255.0F, (color >> 8 & 255) / 255.0F, (color & 255) / 255.0F, alpha);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, y, 0.0F);
        if (texture != null) {
            g.m_280411_(texture, 0, 0, 16, 16, 0.0F, 0.0F, 1, 1, 1, 1);
        }
        g.m_280168_().m_85849_();
        // Resets the tint to white so that later draws are not coloured by this aspect.
        g.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
        if (amount > 0) {
            Font font = Minecraft.m_91087_().f_91062_;
            String text = String.valueOf(amount);
            int w = font.m_92895_(text);
            g.m_280168_().m_85836_();
            // Lifts the text by 1 in z so it sits over the icon, and halves the scale.
            g.m_280168_().m_252880_(0.0F, 0.0F, 1.0F);
            g.m_280168_().m_85841_(0.5F, 0.5F, 1.0F);
            // At half scale, screen coordinates are doubled, and 32 is the icon's 16px edge in
            // those units. With x = 10 and a text width of 6, tx = 46, so the text ends at 52 / 2
            // = 26, the icon's right edge.
            int tx = 32 - w + (int) x * 2;
            int ty = 32 - font.f_92710_ + (int) y * 2;
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    // Only the four orthogonal neighbours get a black copy, which forms a thin
                    // outline behind the white text.
                    if ((dx != 0 && dy != 0) || (dx == 0 && dy == 0)) {
                        continue;
                    }
                    g.m_280056_(font, text, tx + dx, ty + dy, 0xFF000000, false);
                }
            }
            g.m_280056_(font, text, tx, ty, BookChrome.TEXT, false);
            g.m_280168_().m_85849_();
        }
    }

    /**
     * A set icon item takes precedence over the texture; if that item converts to an empty stack,
     * nothing is drawn.
     */
    static void icon(GuiGraphics g, TcResearchEntry entry, int x, int y) {
        if (entry.iconItem() != null) {
            ItemStack stack = item(entry.iconItem());
            if (!stack.m_41619_()) {
                g.m_280480_(stack, x, y);
            }
        } else {
            ResourceLocation texture = ResourceLocation.m_135820_(entry.iconTexture());
            if (texture != null) {
                RenderSystem.enableBlend();
                g.m_280411_(texture, x, y, 16, 16, 0.0F, 0.0F, 1, 1, 1, 1);
            }
        }
    }

    static void blitScaled(GuiGraphics g, ResourceLocation texture, int x, int y, int u, int v, int w, int h, float scale) {
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x + w / 2.0F, y + h / 2.0F, 0.0F);
        // Scales about the rectangle's centre by 1 + scale, so 0 keeps the normal size and 0.1
        // draws it 10% larger.
        g.m_280168_().m_85841_(1.0F + scale, 1.0F + scale, 1.0F);
        RenderSystem.enableBlend();
        g.m_280218_(texture, -w / 2, -h / 2, u, v, w, h);
        g.m_280168_().m_85849_();
    }

    static void sound(String id, float volume, float pitch) {
        Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119755_(SoundEvent.m_262824_(tc(id)), pitch, volume));
    }
}
