/*
 * Edits one research category through a ResearchForm: build seeds text fields from the form and
 * commit copies their text back, and every button, click and screen change commits first so typed
 * text survives the fields being recreated. Saving serializes the form, validates it with
 * ResearchJson.parse when a runtime exists, and sends it as a SAVE action before returning to the
 * parent; a failure shows a red status instead. The JSON button hands the form to a raw editor
 * that can replace or send it. The name field edits only the text of the selected content
 * language.
 */
package github.com.gengyoubo.tcmodern.lib.client.book.edit;

import com.google.gson.JsonObject;

import github.com.gengyoubo.tcmodern.lib.book.BookNetwork;
import github.com.gengyoubo.tcmodern.lib.client.book.BookChrome;
import github.com.gengyoubo.tcmodern.lib.json.RecipeLoader;
import github.com.gengyoubo.tcmodern.lib.json.ResearchJson;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** Category title, icon, background, and language properties. */
public final class CategoryEditorScreen extends EditorScreen {
    /**
     * Icons cycled by the round button beside the icon field, in this order; an icon not in the
     * list restarts the cycle at the first entry.
     */
    private static final List<String> ICONS = List.of(
            "thaumcraft:textures/misc/r_thaumaturgy.png",
            "thaumcraft:textures/misc/r_crucible.png",
            "thaumcraft:textures/misc/r_artifice.png",
            "thaumcraft:textures/misc/r_golemancy.png",
            "thaumcraft:textures/misc/r_eldritch.png",
            "thaumcraft:textures/items/thaumonomiconcheat.png");
    /**
     * Offsets are relative to the editor's left and top, and the same values are reused for
     * labels, fields and hit boxes.
     */
    private static final int X = 120;
    private static final int W = 220;

    /**
     * Empty for a new category, which selects the new-category title and makes the key field
     * editable.
     */
    private final String id;
    private ResearchForm form;
    private EditBox key;
    private EditBox icon;
    private EditBox background;
    private EditBox name;
    /**
     * Starts at the client's selected language and changes only through ContentLanguageScreen.
     */
    private String language = Minecraft.m_91087_().m_91102_().m_264236_();

    public CategoryEditorScreen(Screen parent, String id, ResearchForm form) {
        super(Component.m_237110_(id.isEmpty()
                        ? "book.tcmodernlib.editor.new_category"
                        : "book.tcmodernlib.editor.category_title", form.key),
                parent);
        this.id = id;
        this.form = form;
    }

    @Override
    protected void build() {
        key = field(X, 48, W, form.key, "KEY");
        // The key can be typed only when creating a category; an existing one keeps its key.
        key.m_94186_(id.isEmpty());
        icon = field(X, 84, 176, form.icon, "ns:textures/...png");
        background = field(X, 120, W, form.background, "thaumcraft:textures/gui/gui_researchback.png");
        name = field(X, 192, W, form.name.get(language), "");
    }

    @Override
    protected void commit() {
        // Before build has run the fields are null, so there is nothing to copy.
        if (key == null) return;
        form.key = key.m_94155_().strip();
        form.icon = icon.m_94155_().strip();
        form.background = background.m_94155_().strip();
        // Unlike the other fields the name keeps its surrounding spaces, and it is stored only
        // under the current language.
        form.name.set(language, name.m_94155_());
    }

    @Override
    protected List<Button> buttons() {
        return List.of(
                new Button("save", Component.m_237115_("book.tcmodernlib.editor.save"), true),
                new Button("cancel", Component.m_237115_("book.tcmodernlib.editor.cancel"), false),
                new Button("json", Component.m_237115_("book.tcmodernlib.editor.json"), false));
    }

    @Override
    protected void pressed(String button) {
        // Committing first means cancel, JSON and save all see what is typed in the fields.
        commit();
        switch (button) {
            case "cancel" -> m_7379_();
            // The first callback replaces this form with the edited JSON; the second is send,
            // which does not call ResearchJson.parse itself.
            case "json" -> f_96541_.m_91152_(new JsonEditorScreen(this, form.json(),
                    json -> form = ResearchForm.of(json), this::send));
            case "save" -> {
                try {
                    JsonObject json = form.json();
                    // The parse result is discarded, it only has to succeed; without a runtime the
                    // JSON is sent unchecked.
                    if (runtime != null) ResearchJson.parse(json, RecipeLoader.hostItems(runtime));
                    send(json);
                } catch (RuntimeException invalid) {
                    // Any RuntimeException from json() or parse lands here; String.valueOf turns a
                    // null message into the text null.
                    status(Component.m_237110_(
                            "book.tcmodernlib.editor.invalid", String.valueOf(invalid.getMessage())).getString(),
                            true);
                }
            }
            default -> {}
        }
    }

    private void send(JsonObject json) {
        // The screen returns to the parent right after sending, without waiting for any reply.
        BookNetwork.send(new BookNetwork.Action(
                BookNetwork.Kind.SAVE, id, false, json.toString(), 0, 0));
        f_96541_.m_91152_(parent);
    }

    @Override
    protected void renderBody(GuiGraphics g, int mouseX, int mouseY) {
        BookChrome.card(g, left + X - 14, top + 32, 248, 190);
        label(g, "book.tcmodernlib.editor.key", X, 39);
        label(g, "book.tcmodernlib.editor.icon", X, 75);
        label(g, "book.tcmodernlib.editor.background", X, 111);
        label(g, "book.tcmodernlib.editor.language", X, 147);
        languageButton(g, mouseX, mouseY, X, 156, W, language);
        // A raw name is one text shared by all languages, so the label switches to say so.
        label(g, form.name.isRaw()
                ? "book.tcmodernlib.editor.shared_text"
                : "book.tcmodernlib.editor.name", X, 183);
        int px = left + X + W - 38;
        int py = top + 83;
        BookChrome.round(g, px - 1, py - 1, 18, 18, 4, BookChrome.WELL);
        // The preview follows the live field text rather than form.icon; an unparseable path gives
        // null and nothing is drawn.
        ResourceLocation texture = ResourceLocation.m_135820_(icon.m_94155_().strip());
        if (texture != null) {
            // UV 0,0 with a 1 by 1 region and texture size stretches the whole image into the 16
            // by 16 square.
            g.m_280411_(texture, px, py, 16, 16, 0.0F, 0.0F, 1, 1, 1, 1);
        }
        // Same rectangle as the cycle hit box in clicked, so the highlight matches what a click
        // does.
        boolean hot = inside(mouseX, mouseY, X + W - 18, 84, 18, 14);
        BookChrome.round(g, left + X + W - 18, top + 84, 18, 14, 7, hot ? 0x33ffffff : 0x1fffffff);
        BookChrome.centered(g, f_96547_, Component.m_237113_("⟳"),
                left + X + W - 9, top + 87, BookChrome.TEXT);
    }

    @Override
    protected boolean clicked(double x, double y, int button) {
        // Returning from the picker runs init again, which rebuilds the fields from the form, so
        // edits are committed before leaving.
        if (button == 0 && inside(x, y, X, 156, W, 14)) {
            commit();
            f_96541_.m_91152_(new ContentLanguageScreen(this, selected -> language = selected));
            return true;
        }
        // Any mouse button on the cycle area advances the icon.
        if (!inside(x, y, X + W - 18, 84, 18, 14)) return false;
        commit();
        // A custom icon gives index -1, so floorMod(0, 6) picks the first entry; from the last
        // entry floorMod(6, 6) wraps to 0. The fields were just committed, so relayout (not
        // rebuild, whose commit would copy the old field text back) keeps the new icon.
        int index = ICONS.indexOf(form.icon);
        form.icon = ICONS.get(Math.floorMod(index + 1, ICONS.size()));
        relayout();
        return true;
    }

    /**
     * No commit here: the replacement form wins over whatever is typed in the current fields.
     */
    public void load(ResearchForm replacement) {
        form = replacement;
        relayout();
    }

    /**
     * Runs the same validation and send path as the save button.
     */
    public void submit() {
        pressed("save");
    }
}
