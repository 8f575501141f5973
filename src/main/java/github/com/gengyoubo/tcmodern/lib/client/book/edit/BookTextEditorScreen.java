/*
 * Edits research book pages two at a time over a book background scaled to fit the window. It
 * works on copies of the form's pages, and only apply writes them back and tells the parent. Every
 * structural change, such as adding, removing or retyping a page or switching modes, calls build,
 * which discards and recreates all widgets for the pair starting at first. Inline texture and item
 * insertion first types a unique token into the text and then opens a picker. A pick replaces the
 * token, while cancelling or failing restores the text saved beforehand.
 */
package github.com.gengyoubo.tcmodern.lib.client.book.edit;

import com.mojang.blaze3d.systems.RenderSystem;

import github.com.gengyoubo.tcmodern.api.TcModernApi;
import github.com.gengyoubo.tcmodern.api.aspect.TcAspects;
import github.com.gengyoubo.tcmodern.lib.json.RecipeJson;
import github.com.gengyoubo.tcmodern.lib.json.RecipeLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.StringSplitter;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

final class BookTextEditorScreen extends Screen {
    private static final ResourceLocation BOOK = ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/gui/gui_researchbook.png");
    /**
     * The book's size in its own units. All layout numbers below are in these units and are mapped
     * to the screen through scale.
     */
    private static final int WIDTH = 384, HEIGHT = 272;

    private final ResearchEditorScreen parent;
    private final ResearchForm form;
    private final String language;
    private final List<ResearchForm.Page> pages = new ArrayList<>();
    private final List<MultiLineEditBox> textBoxes = new ArrayList<>();
    private final Map<String, ItemStack> itemPreviews = new HashMap<>();
    /**
     * Index of the left page. The right page is first + 1.
     */
    private int first;
    private float scale;
    private float left;
    private float top;
    /**
     * Message shown in a banner over the book. The insert helpers clear it at their start.
     */
    private String error;

    BookTextEditorScreen(ResearchEditorScreen parent, ResearchForm form, int first, String language) {
        super(Component.m_237115_("book.tcmodernlib.writer.title"));
        this.parent = parent;
        this.form = form;
        this.first = first;
        this.language = language;
        // Copies are taken so that cancelling leaves the form's pages untouched.
        form.pages.forEach(page -> pages.add(page.copy()));
    }

    /**
     * Turns stored line breaks into newlines for the editor. Because saving writes only <BR>, any
     * <BR/> comes back as <BR> after an edit.
     */
    private static String display(String source) { return source.replace("<BR/>", "\n").replace("<BR>", "\n"); }

    /**
     * Maps a book x to the screen. With left 10 and scale 0.5, x 100 becomes 60.
     */
    private int px(int x) { return Math.round(left + x * scale); }

    private int py(int y) { return Math.round(top + y * scale); }

    /**
     * Scales a width or height but never to less than one pixel.
     */
    private int size(int value) { return Math.max(1, Math.round(value * scale)); }

    private boolean exists(int index) { return index >= 0 && index < pages.size(); }

    // Draws text in dark ink without shadow so it reads on the paper background.
    private static final class PaperFont extends Font {
        /**
         * Widths, trimming and splitting all come from the wrapped font, so only the drawing
         * colour differs.
         */
        private final Font delegate;

        PaperFont(Font delegate) {
            super(id -> null, false);
            this.delegate = delegate;
        }

        @Override public StringSplitter m_92865_() { return delegate.m_92865_(); }

        @Override public int m_92895_(String text) { return delegate.m_92895_(text); }

        @Override public String m_92834_(String text, int width) { return delegate.m_92834_(text, width); }

        @Override
        public int m_272078_(String text, float x, float y, int color, boolean shadow, Matrix4f matrix,
                MultiBufferSource buffers, Font.DisplayMode mode, int background, int light, boolean bidi) {
            // One particular incoming colour gets one ink and every other colour gets a second
            // ink. The shadow flag is always dropped, but one is still added to the returned value
            // when a shadow was asked for.
            int ink = color == 0xFFE0E0E0 ? 0xFF34271D : 0xFF73533B;
            return delegate.m_272078_(text, x, y, ink, false, matrix, buffers, mode, background, light, bidi) + (shadow ? 1 : 0);
        }
    }

    @Override protected void m_7856_() {
        // Fits the book inside the window with a 4-pixel margin, clamped between 0.1 and 1.5. In a
        // 400 by 300 window, 392/384 is about 1.02 and 292/272 is about 1.07, so scale is about
        // 1.02.
        scale = Math.max(0.1F, Math.min(1.5F, Math.min((f_96543_ - 8F) / WIDTH, (f_96544_ - 8F) / HEIGHT)));
        // Centres the scaled book; in the example above, left is (400 - 392) / 2 = 4.
        left = (f_96543_ - WIDTH * scale) / 2F;
        top = (f_96544_ - HEIGHT * scale) / 2F;
        build();
    }

    private Button button(int x, int y, int w, Component name, Runnable action) {
        return m_142416_(Button.m_253074_(name, b -> action.run()).m_252987_(px(x), py(y), size(w), size(16)).m_253136_());
    }

    /**
     * Clearing widgets and focus first stops old widgets from holding lambdas for pages that have
     * since moved. textBoxes is cleared too, so ticking only reaches the boxes just made.
     */
    private void build() {
        m_169413_();
        m_7522_(null);
        textBoxes.clear();
        addPage(first, 25);
        addPage(first + 1, 200);
        // The previous and next buttons are active only when there is an earlier page, or a page
        // after the visible pair.
        button(25, 238, 24, Component.m_237113_("◀"), () -> change(-2)).f_93623_ = first > 0;
        button(335, 238, 24, Component.m_237113_("▶"), () -> change(2)).f_93623_ = first + 2 < pages.size();
        button(78, 238, 106, Component.m_237115_("gui.cancel"), () -> f_96541_.m_91152_(parent));
        button(200, 238, 106, Component.m_237115_("gui.done"), this::apply);
    }

    /**
     * Moves by a pair and clamps to the last existing page. With 3 pages and first at 2, a further
     * step stays at 2.
     */
    private void change(int delta) { first = Math.max(0, Math.min(Math.max(0, pages.size() - 1), first + delta)); build(); }

    /**
     * Replaces the form's pages with fresh copies, so later changes to this screen's list can't
     * reach the form.
     */
    private void apply() {
        form.pages.clear();
        pages.forEach(page -> form.pages.add(page.copy()));
        parent.bookPagesChanged();
        f_96541_.m_91152_(parent);
    }

    private EditBox field(int x, int y, int width, String value, String hint, Consumer<String> changed) {
        var box = new EditBox(f_96547_, px(x), py(y), size(width), size(16), Component.m_237115_(hint));
        // The responder is attached after the initial value, so only the user's edits call
        // changed.
        box.m_94199_(4096); box.m_94144_(value); box.m_257771_(Component.m_237115_(hint)); box.m_94151_(changed);
        return m_142416_(box);
    }

    private void addPage(int index, int x) {
        // Inserts a blank page after index, capped at the list size so it appends when index is
        // past the end. With 3 pages and index 5, the page goes in at 3.
        button(x + 119, 14, 18, Component.m_237113_("+"), () -> { pages.add(Math.min(index + 1, pages.size()), new ResearchForm.Page()); build(); });
        if (!exists(index)) {
            button(x, 38, 112, Component.m_237115_("book.tcmodernlib.writer.add"), () -> { pages.add(new ResearchForm.Page()); build(); });
            return;
        }
        var page = pages.get(index);
        // After removal, first is pulled back so the left slot still points at a page, or at 0
        // when the list is empty.
        button(x + 140, 14, 18, Component.m_237113_("×"), () -> { pages.remove(index); first = Math.min(first, Math.max(0, pages.size() - 1)); build(); });
        button(x, 38, 158, Component.m_237110_("book.tcmodernlib.editor.page_type", Component.m_237115_("book.tcmodernlib.page_type." + page.type)), () -> {
            // Cycles to the next type in PAGE_TYPES. A type missing from the list gives -1, so it
            // wraps to the first type.
            int pos = ResearchForm.PAGE_TYPES.indexOf(page.type);
            page.type = ResearchForm.PAGE_TYPES.get((pos + 1) % ResearchForm.PAGE_TYPES.size());
            build();
        });
        switch (page.type) {
            case "text" -> addText(page, x);
            case "image" -> addImage(page, x);
            case "aspects" -> {
                field(x, 84, 128, page.aspects, "book.tcmodernlib.editor.aspects", value -> page.aspects = value);
                button(x + 132, 84, 26, Component.m_237113_("+"), () -> pickAspects(page));
            }
            // Every other type is edited through an item field and the item picker.
            default -> {
                field(x, 84, 128, page.item, "book.tcmodernlib.writer.recipe_item", value -> page.item = value);
                button(x + 132, 84, 26, Component.m_237113_("+"), () -> f_96541_.m_91152_(new ItemPickerScreen(this, page::selectItem)));
            }
        }
    }

    private void mode(ResearchForm.Text text, int x, int y) {
        button(x, y, 158, Component.m_237115_(text.isRaw() ? "book.tcmodernlib.writer.mode_key" : "book.tcmodernlib.writer.mode_inline"), () -> {
            text.setRawMode(!text.isRaw()); build();
        });
    }

    private void addText(ResearchForm.Page page, int x) {
        mode(page.text, x, 58);
        // Raw mode edits a plain string in a one-line field. Otherwise a multi-line box edits the
        // text for this language.
        if (page.text.isRaw()) {
            field(x, 80, 158, page.text.get(language), "book.tcmodernlib.writer.key_hint", value -> page.text.set(language, value));
        } else {
            // The two overrides replace the box's own drawing: the first draws a faint tint that
            // is stronger while focused, and the second draws nothing.
            var box = new MultiLineEditBox(new PaperFont(f_96547_), px(x), py(80), size(158), size(94), Component.m_237119_(), Component.m_237115_("book.tcmodernlib.writer.placeholder")) {
                @Override protected void m_240048_(GuiGraphics g) {
                    g.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, m_93696_() ? 0x184B2F16 : 0x084B2F16);
                }
                @Override protected void m_239516_(GuiGraphics g) {}
            };
            box.m_239313_(16384); box.m_240159_(display(page.text.get(language)));
            // Newlines are stored as <BR>, the reverse of display.
            box.m_239273_(value -> page.text.set(language, value.replace("\n", "<BR>")));
            textBoxes.add(m_142416_(box));
            button(x, 178, 76, Component.m_237115_("book.tcmodernlib.writer.insert_texture"), () -> insertTexture(page, box));
            button(x + 82, 178, 76, Component.m_237115_("book.tcmodernlib.writer.insert_item"), () -> insertItem(page, box));
        }
        // The requires field is shown in both text modes.
        field(x, 211, 158, page.requires, "book.tcmodernlib.writer.requires_hint", value -> page.requires = value);
    }

    // Types a unique placeholder at the cursor so a later pick can replace it in place.
    private String reserve(ResearchForm.Page page, MultiLineEditBox box) {
        String token = "TC4INSERT" + UUID.randomUUID().toString().replace("-", "") + "END";
        m_7522_(box);
        // Each character goes through the box's own input path, so the token lands at the cursor
        // and the change handler writes it into the page text.
        for (char c : token.toCharArray()) box.m_5534_(c, 0);
        // If the whole token did not make it into the text, for example because the box's length
        // limit was hit, this throws. The caller then restores the earlier text.
        if (!page.text.get(language).contains(token)) throw new IllegalStateException(Component.m_237115_("book.tcmodernlib.writer.insert_full").getString());
        return token;
    }

    /**
     * Saves the text first; a pick swaps the token for an inline image, and cancelling the picker
     * puts the saved text back.
     */
    private void insertTexture(ResearchForm.Page page, MultiLineEditBox box) {
        error = null;
        var before = page.text.get(language);
        try {
            var token = reserve(page, box);
            f_96541_.m_91152_(new TexturePickerScreen(this, texture -> page.text.set(language,
                    page.text.get(language).replace(token, inlineImage(texture))), () -> page.text.set(language, before)));
        } catch (RuntimeException failure) {
            page.text.set(language, before);
            error = failure.getMessage();
            build();
        }
    }

    private void insertItem(ResearchForm.Page page, MultiLineEditBox box) {
        error = null;
        var before = page.text.get(language);
        try {
            var token = reserve(page, box);
            f_96541_.m_91152_(ItemPickerScreen.forStack(this, stack -> {
                var texture = itemTexture(stack);
                // When no flat texture can be found, the inserted token is removed by restoring
                // the text, and a message is shown.
                if (texture == null) {
                    page.text.set(language, before);
                    error = Component.m_237115_("book.tcmodernlib.writer.item_unsupported").getString();
                } else page.text.set(language, page.text.get(language).replace(token, inlineImage(texture.toString())));
            }, () -> page.text.set(language, before)));
        } catch (RuntimeException failure) {
            page.text.set(language, before);
            error = failure.getMessage();
            build();
        }
    }

    static String inlineImage(String texture) {
        // Puts the texture before a fixed suffix. For example, "a:b.png" becomes
        // "<IMG>a:b.png:0:0:255:255:0.0625</IMG>".
        return "<IMG>" + texture + ":0:0:255:255:0.0625</IMG>";
    }

    // Returns the one untinted texture behind a flat item model, or null when there is none.
    private ResourceLocation itemTexture(ItemStack stack) {
        try {
            var model = f_96541_.m_91291_().m_174264_(stack, f_96541_.f_91073_, f_96541_.f_91074_, 0);
            // Two model flags rule the stack out before any quads are read.
            if (model.m_7539_() || model.m_7521_()) return null;
            var quads = model.m_213637_(null, null, RandomSource.m_216335_(0));
            // No quads, or any tinted quad whose item colour is not -1, means the texture alone
            // would not show the item.
            if (quads.isEmpty() || quads.stream().anyMatch(q -> q.m_111304_() && f_96541_.getItemColors().m_92676_(stack, q.m_111305_()) != -1)) return null;
            var sprite = quads.get(0).m_173410_();
            var id = sprite.m_245424_().m_246162_();
            // Every quad has to use the same sprite id, and that sprite must not have more than
            // one entry in the stream checked here.
            if (quads.stream().anyMatch(q -> !q.m_173410_().m_245424_().m_246162_().equals(id)) || sprite.m_245424_().m_245638_().limit(2).count() > 1) return null;
            // Turns the sprite id into a texture path, so ns:item/x becomes
            // ns:textures/item/x.png. It is returned only if the resource exists.
            var texture = ResourceLocation.fromNamespaceAndPath(id.m_135827_(), "textures/" + id.m_135815_() + ".png");
            return f_96541_.m_91098_().m_213713_(texture).isPresent() ? texture : null;
        } catch (RuntimeException unavailable) { return null; }
    }

    private void addImage(ResearchForm.Page page, int x) {
        field(x, 76, 128, page.image, "book.tcmodernlib.writer.image_hint", value -> page.image = value);
        button(x + 132, 76, 26, Component.m_237113_("+"), () -> f_96541_.m_91152_(new TexturePickerScreen(this, value -> page.image = value)));
        mode(page.caption, x, 154);
        field(x, 176, 158, page.caption.get(language), page.caption.isRaw() ? "book.tcmodernlib.writer.key_hint" : "book.tcmodernlib.editor.caption", value -> page.caption.set(language, value));
    }

    private void pickAspects(ResearchForm.Page page) {
        try {
            // Uses an empty list when no runtime is present. A failure only sets error, which the
            // next draw shows without a rebuild.
            f_96541_.m_91152_(new AspectPickerScreen(this, TcModernApi.runtime().map(TcAspects::snapshot).orElse(List.of()), page.aspects, value -> page.aspects = value));
        } catch (RuntimeException invalid) { error = invalid.getMessage(); }
    }

    @Override public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float tick) {
        m_280273_(g);
        g.m_280168_().m_85836_();
        // From here the pose works in book units, so the drawing calls below use raw layout
        // numbers.
        g.m_280168_().m_252880_(left, top, 0);
        g.m_280168_().m_85841_(scale, scale, 1);
        if (f_96541_.m_91098_().m_213713_(BOOK).isPresent()) {
            RenderSystem.enableBlend();
            // Draws a 512 by 362 region of a 512 by 512 texture stretched over the book's 384 by
            // 272 area.
            g.m_280411_(BOOK, 0, 0, WIDTH, HEIGHT, 0, 0, 512, 362, 512, 512);
            RenderSystem.disableBlend();
        } else {
            // When the texture is missing, plain rectangles stand in for the cover and the two
            // pages.
            g.m_280509_(0, 0, WIDTH, HEIGHT, 0xff4b291a);
            g.m_280509_(16, 8, 186, 264, 0xffead8ae); g.m_280509_(198, 8, 368, 264, 0xffead8ae);
        }
        heading(g, first, 70); heading(g, first + 1, 245); image(g, first, 25); image(g, first + 1, 200);
        item(g, first, 25); item(g, first + 1, 200); labels(g, first, 25); labels(g, first + 1, 200);
        // The pose is restored before the widgets draw, because their positions were already
        // mapped through px and py.
        g.m_280168_().m_85849_();
        super.m_88315_(g, mouseX, mouseY, tick);
        if (error != null) {
            // The banner is drawn in screen coordinates after the widgets, so it lies on top of
            // them.
            g.m_280509_(px(27), py(196), px(357), py(210), 0xe03a1010);
            g.m_280056_(f_96547_, f_96547_.m_92834_(error, size(320)), px(32), py(199), 0xffffd0c0, false);
        }
    }

    private void heading(GuiGraphics g, int index, int x) {
        // Page numbers are shown from one, so index 0 is labelled page 1.
        if (exists(index)) g.m_280614_(f_96547_, Component.m_237110_("book.tcmodernlib.writer.page", index + 1), x, 20, 0xff3b2414, false);
    }

    private void image(GuiGraphics g, int index, int x) {
        if (!exists(index) || !pages.get(index).type.equals("image")) return;
        // A value that gives null, or a resource that doesn't exist, draws nothing.
        var resource = ResourceLocation.m_135820_(pages.get(index).image);
        // Draws the whole texture, UV 0 to 1, squeezed into a 54 by 48 box.
        if (resource != null && f_96541_.m_91098_().m_213713_(resource).isPresent()) g.m_280411_(resource, x + 52, 99, 54, 48, 0, 0, 1, 1, 1, 1);
    }

    private void labels(GuiGraphics g, int index, int x) {
        if (!exists(index)) return;
        var page = pages.get(index);
        var key = switch (page.type) { case "text" -> "book.tcmodernlib.writer.requires_hint"; case "image" -> "book.tcmodernlib.writer.image_hint"; case "aspects" -> "book.tcmodernlib.editor.aspects"; case "smelting" -> "book.tcmodernlib.editor.input"; default -> "book.tcmodernlib.writer.recipe_item"; };
        // Each label sits about ten units above its field: 211 becomes 201 for text, 76 becomes 66
        // for image, and 84 becomes 73 for the rest.
        int y = page.type.equals("text") ? 201 : page.type.equals("image") ? 66 : 73;
        g.m_280056_(f_96547_, f_96547_.m_92834_(Component.m_237115_(key).getString(), 158), x, y, 0xff563c26, false);
    }

    private void item(GuiGraphics g, int index, int x) {
        if (!exists(index)) return;
        var page = pages.get(index);
        if (page.type.equals("text") || page.type.equals("image") || page.type.equals("aspects") || page.item.isBlank()) return;
        // Caches by item string so parsing does not run every frame. Failures are cached as an
        // empty stack, and the map is never cleared while this screen lives.
        var stack = itemPreviews.computeIfAbsent(page.item, value -> TcModernApi.runtime().map(runtime -> {
            try {
                var legacy = RecipeJson.stack(ResearchForm.itemJson(value, null), RecipeLoader.hostItems(runtime), true);
                return runtime.mappings().toHost("mfcl:item_stack", runtime.stack(legacy), ItemStack.class).orElse(ItemStack.f_41583_);
            } catch (RuntimeException invalid) { return ItemStack.f_41583_; }
        }).orElse(ItemStack.f_41583_));
        if (!stack.m_41619_()) g.m_280480_(stack, x + 71, 115);
    }

    /**
     * Only boxes from the latest build are ticked, because build empties the list.
     */
    @Override public void m_86600_() { textBoxes.forEach(MultiLineEditBox::m_239213_); }

    /**
     * Unlike the cancel button, this path keeps the edits by calling apply.
     */
    @Override public void m_7379_() { apply(); }

    @Override public boolean m_7043_() { return false; }
}
