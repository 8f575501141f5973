/*
 * Edits a JSON object as pretty-printed text in a multi-line box, with save, apply, check, format
 * and cancel actions. Every button first copies the box contents into text and then parses it, and
 * a failure is shown through status rather than closing the screen. Check and save also run the
 * object through ResearchJson.parse with host items from runtime when runtime is set. Apply and
 * format only need well-formed JSON. Apply hands the object to its callback and returns to the
 * parent, but if the callback throws, the screen stays open and shows the exception message.
 */
package github.com.gengyoubo.tcmodern.lib.client.book.edit;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import github.com.gengyoubo.tcmodern.lib.json.RecipeLoader;
import github.com.gengyoubo.tcmodern.lib.json.ResearchJson;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Editor for a raw JSON object. Checking and saving also run the text through the research parser
 * when a runtime is available.
 */
final class JsonEditorScreen extends EditorScreen {
    /**
     * With HTML escaping off, characters such as < and = in strings stay readable instead of
     * turning into unicode escapes.
     */
    private static final Gson PRETTY = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    private final Consumer<JsonObject> apply;
    private final Consumer<JsonObject> save;
    /**
     * Holds the editor contents across rebuilds, since build creates a new text area each time.
     */
    private String text;
    private MultiLineEditBox area;

    JsonEditorScreen(Screen parent, JsonObject json, Consumer<JsonObject> apply,
                     Consumer<JsonObject> save) {
        super(Component.m_237115_("book.tcmodernlib.editor.json_title"), parent);
        this.apply = apply;
        this.save = save;
        this.text = PRETTY.toJson(json);
    }

    @Override
    protected void build() {
        // The area is created again from text on each build, so format sets text before calling
        // relayout (rebuild would first commit the old contents back into text).
        area = area(10, 32, 466, 240, text, "{ }");
        m_7522_(area);
    }

    @Override
    protected void commit() {
        // Before build has run there is no area, and text keeps the value set by the constructor.
        if (area != null) {
            text = area.m_239249_();
        }
    }

    @Override
    protected List<Button> buttons() {
        return List.of(
                new Button("save", Component.m_237115_("book.tcmodernlib.editor.save"), true),
                new Button("apply", Component.m_237115_("book.tcmodernlib.editor.apply"), false),
                new Button("check", Component.m_237115_("book.tcmodernlib.editor.check"), false),
                new Button("format", Component.m_237115_("book.tcmodernlib.editor.format"), false),
                new Button("cancel", Component.m_237115_("book.tcmodernlib.editor.cancel"), false));
    }

    @Override
    protected void pressed(String id) {
        // Captures unsaved edits first so that every action works on the current text.
        commit();
        switch (id) {
            case "check" -> {
                if (parse(true) != null) {
                    status(Component.m_237115_("book.tcmodernlib.editor.valid").getString(), false);
                }
            }
            case "format" -> {
                JsonObject json = parse(false);
                if (json != null) {
                    // Reformats only well-formed input; a parse error leaves the user's text as it
                    // was.
                    text = PRETTY.toJson(json);
                    relayout();
                }
            }
            case "apply" -> {
                JsonObject json = parse(false);
                if (json != null) {
                    try {
                        this.apply.accept(json);
                        f_96541_.m_91152_(parent);
                    } catch (RuntimeException failure) {
                        status(String.valueOf(failure.getMessage()), true);
                    }
                }
            }
            case "save" -> {
                JsonObject json = parse(true);
                if (json != null) {
                    // Unlike apply, save leaves the editor open.
                    this.save.accept(json);
                }
            }
            case "cancel" -> m_7379_();
        }
    }

    private JsonObject parse(boolean full) {
        try {
            // Throws on malformed text or on a root that is not an object, such as an array; both
            // cases reach the catch below.
            JsonObject json = JsonParser.parseString(text).getAsJsonObject();
            if (full && this.runtime != null) {
                // Run only to validate: the result is discarded, and any exception it throws marks
                // the JSON as invalid.
                ResearchJson.parse(json, RecipeLoader.hostItems(this.runtime));
            }

            return json;
        } catch (RuntimeException invalid) {
            status(Component.m_237110_("book.tcmodernlib.editor.invalid",
                    String.valueOf(invalid.getMessage())).getString(), true);
            return null;
        }
    }

    @Override
    protected void renderBody(GuiGraphics g, int mouseX, int mouseY) {
    }
}
