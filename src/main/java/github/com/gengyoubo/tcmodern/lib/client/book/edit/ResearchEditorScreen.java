/*
 * Lets the user edit one research entry and save it: build fills edit boxes from the ResearchForm,
 * and commit copies their text back into the form. Buttons, hover hints and click areas open other
 * screens with this screen as parent, and each call commits first so typed text is not lost. Those
 * screens report results through callbacks that write into the shared form or into language.
 * Saving turns the form into JSON and checks it with ResearchJson.parse when a runtime exists. It
 * then sends a SAVE action over BookNetwork and returns to the parent screen.
 */
package github.com.gengyoubo.tcmodern.lib.client.book.edit;

import com.google.gson.JsonObject;

import github.com.gengyoubo.mfcl.api.LegacyStack;
import github.com.gengyoubo.tcmodern.api.aspect.TcAspect;
import github.com.gengyoubo.tcmodern.api.aspect.TcAspects;
import github.com.gengyoubo.tcmodern.api.research.TcThaumonomicon;
import github.com.gengyoubo.tcmodern.lib.book.BookNetwork;
import github.com.gengyoubo.tcmodern.lib.client.AspectIcons;
import github.com.gengyoubo.tcmodern.lib.client.book.BookChrome;
import github.com.gengyoubo.tcmodern.lib.client.book.BookClient;
import github.com.gengyoubo.tcmodern.lib.json.RecipeJson;
import github.com.gengyoubo.tcmodern.lib.json.RecipeLoader;
import github.com.gengyoubo.tcmodern.lib.json.ResearchJson;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** Editor screen for one research entry: position, icon, aspects, parents, siblings and page text. */
public final class ResearchEditorScreen extends EditorScreen {
    /**
     * Offsets are relative to the inherited left/top origin and are used both in renderBody and in
     * clicked, so moving one drawn element means changing its hit test too.
     */
    private static final int LEFT_X = 10;
    private static final int MID_X = 156;
    private static final int RIGHT_X = 310;
    private static final int COLUMN_W = 140;
    private static final int MID_W = 148;
    /**
     * rowY(index) = 34 + index * ROW_STEP, so rowY(4) = 134 and the field for that row sits 9
     * lower at 143.
     */
    private static final int ROW_STEP = 25;

    /**
     * An empty id marks a new research: only then is the key box editable, and it picks the
     * new-research title.
     */
    private final String id;
    private ResearchForm form;
    /**
     * Filled once in the constructor, keyed by aspect tag; it stays empty when runtime is null, so
     * aspectRow then marks every tag as unknown.
     */
    private final Map<String, TcAspect> aspects = new HashMap<>();
    /**
     * Caches the resolved icon stack per stripped icon text, failures included; nothing here
     * removes entries.
     */
    private final Map<String, ItemStack> previews = new HashMap<>();
    /**
     * Page index passed to the text writer; replace and bookPagesChanged keep it within the page
     * list.
     */
    private int selectedPage;
    private String language = Minecraft.m_91087_().m_91102_().m_264236_();

    private EditBox key, column, row, icon, warp, name, subtitle, aspectBox, noteAspectBox, parents, hiddenParents, siblings;

    public ResearchEditorScreen(Screen parent, String id, ResearchForm form) {
        super(Component.m_237110_(id.isEmpty() ? "book.tcmodernlib.editor.new_research"
                : "book.tcmodernlib.editor.research", form.key), parent);
        this.id = id;
        this.form = form;
        if (runtime != null) {
            for (TcAspect aspect : TcAspects.snapshot(runtime)) aspects.put(aspect.tag(), aspect);
        }
    }

    ResearchForm form() { return form; }
    /**
     * Example: selectedPage 5 and a new form with 3 pages gives min(5, 2) = 2; with no pages, max(0,
     * -1) = 0 keeps it at 0.
     */
    void replace(ResearchForm replacement) { form = replacement; selectedPage = Math.min(selectedPage, Math.max(0, form.pages.size() - 1)); }

    private int rowY(int index) { return 34 + index * ROW_STEP; }

    @Override protected void build() {
        // The key is editable only for a new research.
        key = field(LEFT_X, rowY(0)+9, COLUMN_W, form.key, "KEY"); key.m_94186_(id.isEmpty());
        column = field(LEFT_X, rowY(2)+9, 66, String.valueOf(form.column), "0");
        row = field(LEFT_X+74, rowY(2)+9, 66, String.valueOf(form.row), "0");
        icon = field(LEFT_X, rowY(4)+9, 120, form.icon, "minecraft:book");
        warp = field(LEFT_X, rowY(5)+9, 60, String.valueOf(form.warp), "0");
        name = field(MID_X, rowY(1)+9, MID_W, form.name.get(language), "");
        subtitle = field(MID_X, rowY(2)+9, MID_W, form.subtitle.get(language), "");
        noteAspectBox = field(MID_X, rowY(3)+9, 128, form.noteAspects, "cognitio:1 ordo:1");
        aspectBox = field(MID_X, rowY(4)+9, 128, form.aspects, "cognitio:3 ordo:1");
        // The last three boxes use fixed y values that sit 9 below the labels drawn at 172, 197
        // and 222 in renderBody.
        parents = field(MID_X, 181, MID_W, form.parents, "KEY, KEY");
        hiddenParents = field(MID_X, 206, MID_W, form.hiddenParents, "KEY, KEY");
        siblings = field(MID_X, 231, MID_W, form.siblings, "KEY, KEY");
    }

    @Override protected void commit() {
        // Before build runs the boxes are null, so commit does nothing.
        if (key == null) return;
        // An unparsable column or row keeps the form's previous value, e.g. "abc" leaves column
        // unchanged.
        form.key = key.m_94155_().strip(); form.column = number(column.m_94155_(), form.column); form.row = number(row.m_94155_(), form.row);
        // Warp falls back to 0, not to the old value, and negatives clamp to 0: "-3" becomes 0.
        form.icon = icon.m_94155_(); form.warp = Math.max(0, number(warp.m_94155_(), 0));
        // Only the entry for the current language is written.
        form.name.set(language, name.m_94155_()); form.subtitle.set(language, subtitle.m_94155_());
        form.aspects = aspectBox.m_94155_(); form.noteAspects = noteAspectBox.m_94155_();
        form.parents = parents.m_94155_(); form.hiddenParents = hiddenParents.m_94155_(); form.siblings = siblings.m_94155_();
    }

    private static int number(String text, int fallback) {
        // Surrounding whitespace is stripped first, so " 7 " parses as 7.
        try { return Integer.parseInt(text.strip()); } catch (NumberFormatException invalid) { return fallback; }
    }

    @Override protected List<Button> buttons() { return List.of(
            new Button("save", Component.m_237115_("book.tcmodernlib.editor.save"), true),
            new Button("cancel", Component.m_237115_("book.tcmodernlib.editor.cancel"), false),
            new Button("json", Component.m_237115_("book.tcmodernlib.editor.json"), false)); }

    @Override protected void pressed(String button) {
        // Commits before every button, so save and the JSON view see the latest typed text.
        commit();
        switch (button) {
            case "save" -> save();
            case "cancel" -> m_7379_();
            case "json" -> {
                try {
                    // Applying JSON replaces the whole form through replace, and the editor's send
                    // callback goes straight to send.
                    f_96541_.m_91152_(new JsonEditorScreen(this, form.json(),
                            json -> replace(ResearchForm.of(json)), this::send));
                } catch (RuntimeException invalid) { status(String.valueOf(invalid.getMessage()), true); }
            }
            default -> {
            }
        }
    }

    private void save() {
        JsonObject json;
        try {
            json = form.json();
            // The parse result is discarded; the call only serves to throw on invalid content, and
            // it is skipped without a runtime.
            if (runtime != null) ResearchJson.parse(json, RecipeLoader.hostItems(runtime));
        } catch (RuntimeException invalid) {
            // On failure the status is shown and the screen stays open with the form intact.
            status(Component.m_237110_("book.tcmodernlib.editor.invalid", String.valueOf(invalid.getMessage())).getString(), true);
            return;
        }
        send(json);
    }

    private void send(JsonObject json) {
        // Sends the original id, which is empty for a new research, along with the serialized
        // JSON, then returns to the parent without waiting for a reply.
        BookNetwork.send(new BookNetwork.Action(BookNetwork.Kind.SAVE, id, false, json.toString(), 0, 0));
        f_96541_.m_91152_(parent);
    }

    @Override protected void renderBody(GuiGraphics g, int mouseX, int mouseY) {
        BookChrome.card(g, left + LEFT_X - 4, top+30, COLUMN_W+8, 222);
        BookChrome.card(g, left + MID_X - 4, top+30, MID_W+8, 222);
        BookChrome.card(g, left + RIGHT_X - 4, top+30, 148, 222);
        label(g, "book.tcmodernlib.editor.key", LEFT_X, rowY(0));
        label(g, "book.tcmodernlib.editor.category", LEFT_X, rowY(1));
        // Shows a dash for no category and the raw key when there is no runtime to look up a name.
        String categoryName = form.categoryKey.isEmpty() ? "—"
                : runtime == null ? form.categoryKey : TcThaumonomicon.categoryName(runtime, form.categoryKey);
        boolean hotCategory = inside(mouseX, mouseY, LEFT_X, rowY(1)+9, COLUMN_W, 14);
        BookChrome.round(g, left + LEFT_X, top + rowY(1)+9, COLUMN_W, 14, 7, hotCategory ? 0x33ffffff : 0x1fffffff);
        BookChrome.text(g, f_96547_, BookChrome.clip(f_96547_, categoryName + " ⟳", COLUMN_W-10), left + LEFT_X + 6, top+rowY(1)+12, BookChrome.TEXT);
        label(g, "book.tcmodernlib.editor.position", LEFT_X, rowY(2));
        label(g, "book.tcmodernlib.editor.complexity", LEFT_X, rowY(3));
        // (140 - 2) / 3 = 46, so the three complexity buttons start at 0, 46 and 92; clicked uses
        // the same segments.
        int segment = (COLUMN_W - 2) / 3;
        for (int i=1; i<=3; i++) {
            int sx = left + LEFT_X + (i-1) * segment;
            BookChrome.round(g, sx+1, top+rowY(3)+9, segment-2, 14, 7, form.complexity == i ? BookChrome.ACCENT : 0x1fffffff);
            BookChrome.centered(g, f_96547_, Component.m_237113_(String.valueOf(i)), sx + segment/2, top+rowY(3)+12, form.complexity == i ? 0xff14121f : BookChrome.MUTED);
        }
        label(g, "book.tcmodernlib.editor.icon", LEFT_X, rowY(4));
        preview(g, icon.m_94155_(), left + LEFT_X + COLUMN_W-17, top+rowY(4)+8);
        label(g, "book.tcmodernlib.editor.warp", LEFT_X, rowY(5));
        label(g, "book.tcmodernlib.editor.flags", LEFT_X, rowY(6));
        for (int i=0; i<ResearchForm.FLAGS.size(); i++) {
            String flag = ResearchForm.FLAGS.get(i);
            // Flags form a grid three wide with 47-pixel columns and 15-pixel rows; flag 4 lands
            // in column 1, row 1.
            int fx = left + LEFT_X + (i % 3) * 47, fy = top + rowY(6)+10 + (i / 3) * 15;
            boolean on = form.flags.contains(flag);
            BookChrome.round(g, fx, fy, 45, 13, 6.5f, on ? BookChrome.alpha(BookChrome.ACCENT, .55f) : 0x1affffff);
            MutableComponent labelText = Component.m_237115_("book.tcmodernlib.flag." + flag);
            // Centres the label in the 45-wide chip, with its width capped at the 41-pixel clip
            // width.
            g.m_280056_(f_96547_, BookChrome.clip(f_96547_, labelText.getString(), 41), fx + 22 - Math.min(41, f_96547_.m_92852_(labelText)) / 2, fy+3, on ? BookChrome.TEXT : BookChrome.FAINT, false);
        }
        label(g, "book.tcmodernlib.editor.language", MID_X, rowY(0));
        languageButton(g, mouseX, mouseY, MID_X, rowY(0)+9, MID_W, language);
        // Raw text applies to all languages, so the label shows shared text instead of the field
        // name.
        label(g, form.name.isRaw() ? "book.tcmodernlib.editor.shared_text" : "book.tcmodernlib.editor.name", MID_X, rowY(1));
        label(g, form.subtitle.isRaw() ? "book.tcmodernlib.editor.shared_text" : "book.tcmodernlib.editor.subtitle", MID_X, rowY(2));
        label(g, "book.tcmodernlib.editor.note_aspects", MID_X, rowY(3)); pickerButton(g, MID_X+130, rowY(3)+9);
        label(g, "book.tcmodernlib.editor.point_cost", MID_X, rowY(4)); pickerButton(g, MID_X+130, rowY(4)+9); aspectRow(g, aspectBox.m_94155_(), left + MID_X, top+rowY(4)+25);
        label(g, "book.tcmodernlib.editor.parents", MID_X, 172);
        label(g, "book.tcmodernlib.editor.hidden_parents", MID_X, 197);
        label(g, "book.tcmodernlib.editor.siblings", MID_X, 222);
        label(g, "book.tcmodernlib.editor.text", RIGHT_X, rowY(0));
        // Only the hover tint uses this box; clicked opens the writer over a taller area, from y
        // 34 to 237.
        boolean hot = inside(mouseX, mouseY, RIGHT_X, 47, 140, 190);
        BookChrome.round(g, left + RIGHT_X, top+47, 140, 190, 5, hot ? 0x663c2b49 : BookChrome.WELL);
        BookChrome.text(g, f_96547_, Component.m_237115_("book.tcmodernlib.writer.open"), left + RIGHT_X+6, top+54, BookChrome.ACCENT_LIGHT);
        BookChrome.text(g, f_96547_, Component.m_237110_("book.tcmodernlib.writer.page_count", form.pages.size()), left + RIGHT_X+6, top+70, BookChrome.MUTED);
    }

    private void pickerButton(GuiGraphics g, int x, int y) {
        BookChrome.round(g, left + x, top+y, 18, 14, 5, 0x33ffffff);
        BookChrome.centered(g, f_96547_, Component.m_237113_("+"), left + x+9, top+y+3, BookChrome.TEXT);
    }

    @Override protected void renderOverlay(GuiGraphics g, int mouseX, int mouseY) {
        String hint = null;
        // MID_X-24 = 132 matches the 18-pixel frame preview draws around the icon at
        // LEFT_X+COLUMN_W-17 = 133. The note-aspect area spans all of row 3, so it also covers
        // that row's + button.
        if (inside(mouseX, mouseY, MID_X-24, rowY(4)+8, 18, 18)) hint = "book.tcmodernlib.picker.item";
        else if (inside(mouseX, mouseY, MID_X+130, rowY(4)+9, 18, 14)) hint = "book.tcmodernlib.picker.aspect";
        else if (inside(mouseX, mouseY, MID_X, rowY(3), MID_W, 23)) hint = "book.tcmodernlib.editor.note_aspects_hint";
        if (hint != null) g.m_280557_(f_96547_, Component.m_237115_(hint), mouseX, mouseY);
    }

    private void chooseAspects(boolean notes) {
        commit();
        try {
            // The picker starts from the committed text, and its result goes into the form field
            // chosen by notes.
            f_96541_.m_91152_(new AspectPickerScreen(this, aspects.values(), notes ? form.noteAspects : form.aspects,
                    result -> { if (notes) form.noteAspects = result; else form.aspects = result; }));
        } catch (RuntimeException invalid) { status(Component.m_237110_("book.tcmodernlib.editor.invalid", String.valueOf(invalid.getMessage())).getString(), true); }
    }

    private void preview(GuiGraphics g, String text, int x, int y) {
        BookChrome.round(g, x-1, y-1, 18, 18, 4, BookChrome.WELL);
        String value = text.strip();
        // Texture icons are drawn directly and never enter the preview cache.
        if (value.startsWith("texture:")) {
            ResourceLocation texture = ResourceLocation.m_135820_(value.substring("texture:".length()));
            if (texture != null) g.m_280411_(texture, x, y, 16, 16, 0, 0, 1, 1, 1, 1);
            return;
        }
        ItemStack stack = previews.computeIfAbsent(value, unused -> {
            // With no runtime or empty text the stack is empty, and the red "?" is drawn only when
            // non-empty text failed to resolve.
            if (runtime == null || value.isEmpty()) return ItemStack.f_41583_;
            try {
                LegacyStack legacy = RecipeJson.stack(ResearchForm.itemJson(value, null), RecipeLoader.hostItems(runtime), true);
                return runtime.mappings().toHost("mfcl:item_stack", runtime.stack(legacy), ItemStack.class).orElse(ItemStack.f_41583_);
            } catch (RuntimeException unknown) { return ItemStack.f_41583_; }
        });
        if (!stack.m_41619_()) g.m_280480_(stack, x, y);
        else if (!value.isEmpty()) BookChrome.centered(g, f_96547_, Component.m_237113_("?"), x+8, y+4, BookChrome.WARN);
    }

    private void aspectRow(GuiGraphics g, String text, int x, int y) {
        int offset = 0;
        // Splits on whitespace, commas, full-width commas or semicolons, then each part at its
        // last separator, the one before the amount: "lux:3 ordo:1" gives lux/3 and ordo/1. Once
        // offset passes COLUMN_W-22 = 118, the remaining parts are skipped.
        for (String part : text.strip().split("[\\s,，;]+")) {
            String[] pieces = part.split("[:×*x=](?=[^:×*x=]*$)", 2);
            if (pieces.length != 2 || offset > COLUMN_W-22) continue;
            // Tags are looked up in lower case, so "Ordo" matches "ordo".
            TcAspect aspect = aspects.get(pieces[0].toLowerCase(Locale.ROOT));
            if (aspect == null) { g.m_280056_(f_96547_, "?" + pieces[0], x + offset, y + 3, BookChrome.WARN, false); offset += f_96547_.m_92895_("?" + pieces[0]) + 6; continue; }
            // Render icon at small size, amount right next to it
            g.m_280168_().m_85836_();
            // Translate, then scale by 0.75, so the icon is drawn smaller at the current offset;
            // the pop restores the pose for the amount text.
            g.m_280168_().m_252880_(x + offset, y, 0);
            g.m_280168_().m_85841_(0.75f, 0.75f, 1f);
            AspectIcons.render(g, aspect, 0, 0);
            g.m_280168_().m_85849_();
            g.m_280056_(f_96547_, pieces[1], x + offset + 13, y + 3, BookChrome.MUTED, false);
            // Each entry advances by 14 plus the amount width plus 6, so an amount 6 pixels wide
            // moves the next entry 26 pixels on.
            offset += 14 + f_96547_.m_92895_(pieces[1]) + 6;
        }
    }

    @Override protected boolean clicked(double x, double y, int button) {
        // The text panel area is checked first, so it takes clicks over the panel.
        if (button == 0 && inside(x, y, RIGHT_X, 34, 140, 203)) { openTextWriter(); return true; }
        if (button == 0 && inside(x, y, MID_X-24, rowY(4)+8, 18, 18)) {
            commit(); f_96541_.m_91152_(new ItemPickerScreen(this, form::selectIcon)); return true;
        }
        if (button == 0 && inside(x, y, MID_X+130, rowY(4)+9, 18, 14)) { chooseAspects(false); return true; }
        if (button == 0 && inside(x, y, MID_X+130, rowY(3)+9, 18, 14)) { chooseAspects(true); return true; }
        if (button == 0 && inside(x, y, MID_X, rowY(0)+9, MID_W, 14)) {
            // The callback only changes language, which decides which entry name and subtitle read
            // and write.
            commit(); f_96541_.m_91152_(new ContentLanguageScreen(this, selected -> language = selected)); return true;
        }
        // Any mouse button cycles the category: right-click (1) goes back and others go forward.
        // If the key is not in the list, indexOf returns -1, so left-click picks index 0 and
        // right-click floorMod(-2, n), e.g. 1 when n = 3.
        if (inside(x, y, LEFT_X, rowY(1)+9, COLUMN_W, 14)) {
            List<String> keys = BookClient.book().stream().map(c -> c.key()).toList();
            if (!keys.isEmpty()) { commit(); int index = keys.indexOf(form.categoryKey); form.categoryKey = keys.get(Math.floorMod(index + (button == 1 ? -1 : 1), keys.size())); }
            return true;
        }
        int segment = (COLUMN_W - 2) / 3;
        // Complexity changes the form directly, without a commit.
        for (int i=1; i<=3; i++) if (inside(x, y, LEFT_X + (i-1) * segment, rowY(3)+9, segment, 14)) { form.complexity = i; return true; }
        for (int i=0; i<ResearchForm.FLAGS.size(); i++) {
            if (!inside(x, y, LEFT_X + (i % 3) * 47, rowY(6)+10+(i/3)*15, 45, 13)) continue;
            String flag = ResearchForm.FLAGS.get(i);
            // remove returns false when the flag was absent, so one click toggles it either way.
            if (!form.flags.remove(flag)) form.flags.add(flag);
            return true;
        }
        return false;
    }

    /** Replaces the edited form and rebuilds the fields. */
    public void load(ResearchForm replacement) { replace(replacement); relayout(); }
    /** Commits the fields and saves the research. */
    public void submit() { commit(); save(); }
    public ResearchForm current() { return form; }

    /** Keeps the selected page inside the current page list. */
    void bookPagesChanged() {
        // Also resets a negative index to 0, e.g. selectedPage 4 with 2 pages becomes 1.
        selectedPage = Math.max(0, Math.min(selectedPage, form.pages.size() - 1));
    }

    /** Opens the page text writer at the selected page. */
    public void openTextWriter() {
        commit();
        // The writer gets this screen's form object and the current page index and language.
        f_96541_.m_91152_(new BookTextEditorScreen(this, form, selectedPage, language));
    }
}
