/*
 * The book's editors and pickers, each opened the way the program opens it (the
 * Thaumonomicon's right-click menus in cheat mode, the editors' own buttons) and driven by mouse,
 * key and text input through the stand-in client. A save goes to the integrated server as SAVE;
 * the tests check the file it writes and the research it reloads, read back through the api.
 */
package github.com.gengyoubo.tcmodern.lib.client.book.edit;

import static github.com.gengyoubo.tcmodern.lib.TestGame.config;
import static github.com.gengyoubo.tcmodern.lib.TestGame.game;
import static github.com.gengyoubo.tcmodern.lib.TestGame.write;
import static github.com.gengyoubo.tcmodern.lib.client.book.edit.Ui.FORM;
import static github.com.gengyoubo.tcmodern.lib.client.book.edit.Ui.JSON;
import static github.com.gengyoubo.tcmodern.lib.client.book.edit.Ui.MAP_X;
import static github.com.gengyoubo.tcmodern.lib.client.book.edit.Ui.MAP_Y;
import static github.com.gengyoubo.tcmodern.lib.client.book.edit.Ui.editor;
import static github.com.gengyoubo.tcmodern.lib.client.book.edit.Ui.field;
import static github.com.gengyoubo.tcmodern.lib.client.book.edit.Ui.header;
import static github.com.gengyoubo.tcmodern.lib.client.book.edit.Ui.screen;
import static github.com.gengyoubo.tcmodern.lib.client.book.edit.Ui.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import github.com.gengyoubo.mfcl.api.LegacyRuntime;
import github.com.gengyoubo.tcmodern.api.research.TcResearchCategory;
import github.com.gengyoubo.tcmodern.api.research.TcResearchEntry;
import github.com.gengyoubo.tcmodern.api.research.TcThaumonomicon;
import github.com.gengyoubo.tcmodern.lib.TestGame;
import github.com.gengyoubo.tcmodern.lib.client.book.BookClient;
import github.com.gengyoubo.tcmodern.lib.client.book.ThaumonomiconScreen;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class EditorJobsTest {
    /**
     * Translated labels of the research right-click menu, in screen order: Ui.menu sizes the menu
     * from their widths and picks a row by index, so count and order must match what the book
     * shows. Index 5 is "edit", which editCentre uses.
     */
    static final List<String> RESEARCH_MENU = labels("complete", "complete_parents", "revoke", "revoke_dependents", "copy_key", "edit", "delete");
    /**
     * Labels of the category sidebar's right-click menu, in the same order as the book's menu.
     * Index 2 opens a new category and index 3 edits the clicked one.
     */
    static final List<String> CATEGORY_MENU = labels("category_complete", "category_reset", "new_category", "edit_category", "delete_category");
    /**
     * Item id that quill() registers and that the pickers find by searching "quill".
     */
    static final String QUILL = "tcmodernlib_tests:quill";
    /**
     * Texture that the texture picker hands back for the quill. It is also the path that
     * BookTextEditorScreen.inlineImage turns into the expected page token.
     */
    static final String QUILL_TEXTURE = "tcmodernlib_tests:textures/item/quill.png";

    static List<String> labels(String... keys) {
        // Each key is prefixed with "book.tcmodernlib.menu." and resolved through the client's
        // translations. For example, "edit" gives the text of book.tcmodernlib.menu.edit.
        return Stream.of(keys).map(key -> text("book.tcmodernlib.menu." + key)).toList();
    }

    /** A plain item with its texture among the test resources, also shown tagged in a creative tab. */
    static synchronized void quill() throws Exception {
        // Registers the plain item under QUILL so that the item picker and texture picker can list
        // it.
        TestGame.item(QUILL, new Item(new Item.Properties()));
        // Adds a creative tab whose only entry is the quill carrying the SNBT "{color:3}". The
        // item-picker test expects that tagged stack as its first cell and finds the same text in
        // the saved "nbt".
        CreativeModeTabs.register(ResourceKey.of(ResourceLocation.m_135820_("minecraft:creative_mode_tab"),
                ResourceLocation.m_135820_("tcmodernlib_tests:tools")), List.of(TestGame.host(QUILL, "{color:3}")));
    }

    /** Starts a game with the research files (path under tc4_research/, JSON), reloads and opens the book in cheat mode. */
    static LegacyRuntime book(String... files) throws Exception {
        LegacyRuntime runtime = TestGame.start();
        // The arguments are pairs of a path under tc4_research/ and the JSON to write there, which
        // is why i steps by 2. An odd count makes files[i + 1] throw. For example,
        // book("a/lore.json", category("A")) writes exactly one file.
        for (int i = 0; i < files.length; i += 2) write(config("tc4_research/" + files[i]), files[i + 1]);
        // The files are written after the game has started, so research is reloaded before the
        // book opens. Otherwise the new categories and entries would not be shown.
        game().run("tcmodernlib research reload");
        BookClient.open();
        Ui.cheat();
        return runtime;
    }

    static int categoryIndex(LegacyRuntime runtime, String key) {
        // The position of the category in the api's snapshot order, or -1 when the key is missing.
        // Ui.row turns it into a sidebar y of 65.5 + 26 * index, so index 1 gives 91.5.
        return TcThaumonomicon.snapshot(runtime).stream().map(TcResearchCategory::key).toList().indexOf(key);
    }

    static JsonObject file(String path) throws Exception {
        // Reads back what a save wrote under tc4_research/. It throws if the file is missing or
        // its top level is not a JSON object.
        return JsonParser.parseString(Files.readString(config("tc4_research/" + path))).getAsJsonObject();
    }

    static String category(String key) {
        // Single-quoted JSON text for a category file. The key is pasted in unescaped, so it must
        // hold no quote. The only name is en_us, the lowercased key: "EDITNEW" gets the name
        // "editnew".
        return "{'type':'tc4modern:category','key':'" + key + "','name':{'en_us':'" + key.toLowerCase() + "'},"
                + "'icon':'thaumcraft:textures/misc/r_eldritch.png'}";
    }

    /** A research entry at cell (0, 0) of its category, whose pan then starts at (0, 0). */
    static String research(String key, String category, String aspects, String more) {
        // aspects is pasted as raw JSON object text. more goes right after the name and must begin
        // with a comma, as in ",'pages':['Old.']". The name is the lowercased key.
        return "{'type':'tc4modern:research','key':'" + key + "','category':'" + category + "','position':[0,0],"
                + "'icon':{'item':'minecraft:book'},'aspects':" + aspects + ",'name':'" + key.toLowerCase() + "'" + more + "}";
    }

    /** Opens the editor of the research at the map's centre through its right-click menu. */
    static ResearchEditorScreen editCentre() {
        // Right-click (button 1) at the map centre, where the position-[0,0] entry from research()
        // sits.
        Ui.book(MAP_X, MAP_Y, 1);
        Ui.menu(MAP_X, MAP_Y, RESEARCH_MENU, 5);
        // Fails the test unless the edit entry opened a research editor, and returns that screen
        // cast to its type.
        return assertInstanceOf(ResearchEditorScreen.class, screen());
    }

    @Test
    void newResearchAtAnEmptyCellIsFilledInAndSavedWhileEscapeDiscards() throws Exception {
        // EDITNEW is left empty so that its centre cell offers new research. EDITOTHER holds
        // EDITBASE, which the new entry later names as parent, hidden parent and sibling.
        LegacyRuntime runtime = book("lore/lore.json", category("EDITNEW"), "lore/other.json", category("EDITOTHER"),
                "lore/base.json", research("EDITBASE", "EDITOTHER", "{'ignis':2}", ""));
        // An empty cell's menu has only two entries: new research, labelled with the cell's column
        // and row (0, 0), and new category. Index 0 picks new research.
        List<String> slot = List.of(text("book.tcmodernlib.menu.new_research", 0, 0), text("book.tcmodernlib.menu.new_category"));
        // A left-click on EDITNEW's sidebar row selects that category, so the map centre is its
        // empty cell.
        Ui.book(72, Ui.row(categoryIndex(runtime, "EDITNEW")), 0);

        Ui.book(MAP_X, MAP_Y, 1);
        Ui.menu(MAP_X, MAP_Y, slot, 0);
        assertInstanceOf(ResearchEditorScreen.class, screen());
        field(10, 43, 140, "GHOST");
        // Escape leaves the form without saving. The last assertions check that GHOST was neither
        // loaded nor written.
        Ui.key(GLFW.GLFW_KEY_ESCAPE);
        assertInstanceOf(ThaumonomiconScreen.class, screen());

        Ui.book(MAP_X, MAP_Y, 1);
        Ui.menu(MAP_X, MAP_Y, slot, 0);
        // The reopened form starts blank (key "", column "0", row "0"), so nothing typed before
        // Escape carried over.
        assertEquals(List.of("", "0", "0"), List.of(field(10, 43, 140), field(10, 93, 66), field(84, 93, 66)));
        field(10, 43, 140, "SPARK");
        // The field at (84, 93) is the row and the one at (10, 93) the column. The entry is
        // expected at column 2, row 1.
        field(84, 93, 66, "1");
        field(10, 93, 66, "2");
        // The field at (10, 168) is the warp. The JSON test reads the warp from the same field.
        field(10, 168, 60, "2");
        field(156, 68, 148, "Spark");
        field(156, 93, 148, "A first light");
        // The field at (156, 118) takes the note aspects and the one at (156, 143) the research
        // cost. Both use "tag:amount" pairs separated by spaces.
        field(156, 118, 128, "ignis:1 aer:1");
        field(156, 143, 128, "ignis:3 aer:2");
        field(156, 181, 148, "EDITBASE");
        field(156, 206, 148, "EDITBASE");
        field(156, 231, 148, "EDITBASE");
        editor(80, 75); // the category chip: the next category
        editor(125, 125); // complexity 3
        editor(79, 215); // the fifth flag, round
        // A metadata of "q" is not a number. The save below leaves the editor open and writes no
        // spark.json.
        field(10, 143, 120, "Thaumcraft:ItemResource@q");
        header(FORM, "save");
        assertInstanceOf(ResearchEditorScreen.class, screen());
        assertTrue(Files.notExists(config("tc4_research/lore/spark.json")));
        // With a numeric metadata the same save goes through, and the icon comes back as key
        // "Thaumcraft:ItemResource" with metadata 3.
        field(10, 143, 120, "Thaumcraft:ItemResource@3");
        header(FORM, "save");

        assertInstanceOf(ThaumonomiconScreen.class, screen());
        // The new entry is written to lore/spark.json, named by its lowercased key. The file
        // records the category that the chip switched to, not EDITNEW.
        assertEquals("EDITOTHER", file("lore/spark.json").get("category").getAsString());
        TcResearchEntry entry = TcThaumonomicon.find(runtime, "SPARK").orElseThrow();
        // The list mixes strings and boxed ints, so each accessor must return exactly the typed
        // value, for example column 2 and row 1.
        assertEquals(List.of("EDITOTHER", 2, 1, 3, 2), List.of(entry.category(), entry.column(), entry.row(), entry.complexity(), entry.warp()));
        assertEquals(Map.of("ignis", 3, "aer", 2), entry.aspects());
        assertEquals(Map.of("ignis", 1, "aer", 1), entry.noteAspects());
        assertEquals(List.of(List.of("EDITBASE"), List.of("EDITBASE"), List.of("EDITBASE")), List.of(entry.parents(), entry.hiddenParents(), entry.siblings()));
        assertEquals(List.of("Thaumcraft:ItemResource", 3), List.of(entry.iconItem().key(), entry.iconItem().metadata()));
        assertEquals(Set.of(TcResearchEntry.Flag.ROUND), entry.flags());
        assertEquals("Spark", TcThaumonomicon.name(runtime, "SPARK"));
        assertEquals("A first light", TcThaumonomicon.subtitle(runtime, "SPARK"));
        assertFalse(TcThaumonomicon.find(runtime, "GHOST").isPresent());
        assertTrue(Files.notExists(config("tc4_research/lore/ghost.json")));
    }

    @Test
    void categoriesAreMadeFromTheSidebarMenuAndNamedPerContentLanguage() throws Exception {
        // A single category, so that the new one can be checked to come after it.
        LegacyRuntime runtime = book("cat/lore.json", category("CATLORE"));
        double row = Ui.row(categoryIndex(runtime, "CATLORE"));

        Ui.book(72, row, 1);
        // Index 2 of the category menu is "new category". The click works from any category row.
        Ui.menu(72, row, CATEGORY_MENU, 2);
        assertInstanceOf(CategoryEditorScreen.class, screen());
        // The fields are key (120, 48), icon (120, 84), background (120, 120) and name (120, 192).
        field(120, 48, 220, "CATFRESH");
        field(120, 84, 176, "thaumcraft:textures/misc/r_artifice.png");
        field(120, 120, 220, "thaumcraft:textures/gui/gui_researchback.png");
        field(120, 192, 220, "Fresh Lore");
        header(FORM, "save");
        assertInstanceOf(ThaumonomiconScreen.class, screen());
        // A category made in the editor is written to custom/category_<lowercased key>.json.
        assertEquals("thaumcraft:textures/gui/gui_researchback.png", file("custom/category_catfresh.json").get("background").getAsString());
        TcResearchCategory fresh = TcThaumonomicon.snapshot(runtime).stream().filter(c -> c.key().equals("CATFRESH")).findFirst().orElseThrow();
        assertEquals("thaumcraft:textures/misc/r_artifice.png", fresh.icon());
        assertEquals("Fresh Lore", TcThaumonomicon.categoryName(runtime, "CATFRESH"));

        // The row is computed again now that CATFRESH exists. CATLORE keeps index 0, as the final
        // order check confirms.
        row = Ui.row(categoryIndex(runtime, "CATLORE"));
        Ui.book(72, row, 1);
        Ui.menu(72, row, CATEGORY_MENU, 2);
        field(120, 48, 220, "CATDROP");
        // Cancel discards the new category CATDROP. Its absence is shown by the key list at the
        // end of the test.
        header(FORM, "cancel");
        assertInstanceOf(ThaumonomiconScreen.class, screen());
        Ui.book(72, row, 1);
        Ui.menu(72, row, CATEGORY_MENU, 3);
        // When an existing category is edited, its key field does not take typed text, so the key
        // stays CATLORE.
        field(120, 48, 220, "RENAMED");
        assertEquals("CATLORE", field(120, 48, 220));
        // Opens the language chooser for the name field. Typing "german" into its search and
        // clicking the first row returns to the category editor with that language chosen.
        editor(230, 163); // the content language
        assertInstanceOf(ContentLanguageScreen.class, screen());
        Ui.click(213, 45); // search
        Ui.type("german");
        Ui.click(213, 72); // the first row
        assertInstanceOf(CategoryEditorScreen.class, screen());
        // The name field shows the chosen language's name, which is empty here because only en_us
        // existed.
        assertEquals("", field(120, 192, 220));
        field(120, 192, 220, "Alte Lehre");
        header(FORM, "save");
        // The save adds the de_DE name next to the existing en_us one instead of replacing it.
        assertEquals("{\"en_us\":\"catlore\",\"de_DE\":\"Alte Lehre\"}", file("cat/lore.json").get("name").toString());
        // The looked-up name stays the en_us "catlore", so the German entry does not replace it
        // for the api.
        assertEquals("catlore", TcThaumonomicon.categoryName(runtime, "CATLORE"));
        assertEquals(List.of("CATLORE", "CATFRESH"), TcThaumonomicon.snapshot(runtime).stream().map(TcResearchCategory::key).toList());
    }

    @Test
    void theJsonEditorChecksAppliesToTheFormAndSaves() throws Exception {
        // The research holds a page, so the JSON shown and saved carries pages as well as the
        // fields of the form.
        LegacyRuntime runtime = book("json/lore.json", category("JSONLORE"), "json/glyph.json", research("GLYPH", "JSONLORE", "{'ignis':2}", ",'pages':['Old.']"));
        editCentre();
        header(FORM, "json");
        assertInstanceOf(JsonEditorScreen.class, screen());
        // The JSON editor's text area at this point shows the research as a JSON object, parsed
        // here and reused below.
        JsonObject shown = JsonParser.parseString(Ui.shown(Ui.EDITOR_LEFT + 243, Ui.EDITOR_TOP + 152)).getAsJsonObject();
        assertEquals("GLYPH", shown.get("key").getAsString());

        Ui.clear();
        // The text is cut off and is not valid JSON.
        Ui.type("{\"key\":");
        header(JSON, "check"); // its status is only drawn
        // Saving invalid JSON keeps the JSON editor open and leaves the file untouched, which is
        // shown by "warp" still being absent.
        header(JSON, "save");
        assertInstanceOf(JsonEditorScreen.class, screen());
        assertFalse(file("json/glyph.json").has("warp"));

        shown.addProperty("name", "Glyph of Light");
        shown.addProperty("warp", 3);
        Ui.clear();
        Ui.type(shown.toString());
        // Apply parses the text into the form and returns to it without writing anything. The form
        // then shows the new name and a warp of "3".
        header(JSON, "apply");
        assertInstanceOf(ResearchEditorScreen.class, screen());
        assertEquals(List.of("Glyph of Light", "3"), List.of(field(156, 68, 148), field(10, 168, 60)));

        header(FORM, "json");
        // Save in the JSON editor writes the file, reloads and returns straight to the book, not
        // to the form.
        header(JSON, "save");
        assertInstanceOf(ThaumonomiconScreen.class, screen());
        assertEquals(3, file("json/glyph.json").get("warp").getAsInt());
        assertEquals(3, TcThaumonomicon.find(runtime, "GLYPH").orElseThrow().warp());
        assertEquals("Glyph of Light", TcThaumonomicon.name(runtime, "GLYPH"));
    }

    @Test
    void thePageWriterEditsPagesAndInsertsTextureAndItemTokens() throws Exception {
        // The quill must be registered before the book opens, so that both pickers can find it by
        // search.
        quill();
        LegacyRuntime runtime = book("pages/lore.json", category("PAGELORE"),
                "pages/scroll.json", research("SCROLL", "PAGELORE", "{'ignis':2}", ",'pages':[{'text':{'en_us':'Old.'}}]"));
        editCentre();
        editor(380, 135); // the page panel
        assertInstanceOf(BookTextEditorScreen.class, screen());
        Ui.pages(25, 127, 158); // the left page's text
        Ui.clear();
        Ui.type("Line one\nLine two ");
        // Opens the texture picker. Choosing its first "quill" row inserts an inline image token
        // into the left page's text.
        Ui.pages(25, 178, 76); // insert image
        assertInstanceOf(TexturePickerScreen.class, screen());
        Ui.click(213, 44); // search
        Ui.type("quill");
        Ui.click(213, 70); // the first row
        Ui.pages(25, 127, 158);
        Ui.type(" ");
        // Opens the item picker. The chosen quill goes in as the same inline image of its texture,
        // as the expected text shows.
        Ui.pages(107, 178, 76); // insert item
        assertInstanceOf(ItemPickerScreen.class, screen());
        Ui.click(213, 44);
        Ui.type("quill");
        Ui.click(73, 70); // the first cell
        // The texture picker is opened once more and cancelled with Escape, which inserts nothing.
        Ui.pages(25, 178, 76);
        Ui.key(GLFW.GLFW_KEY_ESCAPE); // the picker is cancelled
        String image = BookTextEditorScreen.inlineImage(QUILL_TEXTURE);
        // Both tokens sit where the text cursor was, each after a typed space.
        assertEquals("Line one\nLine two " + image + " " + image, Ui.pagesShown(25, 127, 158));

        Ui.pages(144, 14, 18); // a page after the left one
        Ui.pages(200, 38, 158); // retyped: image
        Ui.pages(200, 76, 128);
        Ui.type(QUILL_TEXTURE);
        Ui.pages(319, 14, 18); // a page after the right one
        Ui.pages(335, 238, 24); // the next spread
        Ui.pages(25, 38, 158); // retyped twice: aspects
        Ui.pages(25, 38, 158);
        Ui.pages(25, 84, 128);
        Ui.type("aer:4");
        // A fourth page is added and then deleted, so the save has three pages.
        Ui.pages(144, 14, 18); // a page after it, then deleted
        Ui.pages(340, 14, 18);
        Ui.pages(200, 238, 106); // done
        assertInstanceOf(ResearchEditorScreen.class, screen());
        header(FORM, "save");

        JsonArray pages = file("pages/scroll.json").getAsJsonArray("pages");
        // The newline is saved as <BR>, under the language key "en_US".
        assertEquals("Line one<BR>Line two " + image + " " + image, pages.get(0).getAsJsonObject().getAsJsonObject("text").get("en_US").getAsString());
        assertEquals(QUILL_TEXTURE, pages.get(1).getAsJsonObject().get("image").getAsString());
        assertEquals(4, pages.get(2).getAsJsonObject().getAsJsonObject("aspects").get("aer").getAsInt());
        assertEquals(3, pages.size());
        // The reloaded research has the same three pages as the file.
        assertEquals(3, TcThaumonomicon.find(runtime, "SCROLL").orElseThrow().pages().size());
    }

    @Test
    void theAspectAndItemPickersHandBackWhatWasChosen() throws Exception {
        quill();
        LegacyRuntime runtime = book("pick/lore.json", category("PICKLORE"), "pick/gem.json", research("GEM", "PICKLORE", "{'ignis':2}", ""));
        editCentre();
        editor(295, 150); // the point cost's +
        assertInstanceOf(AspectPickerScreen.class, screen());
        Ui.click(213, 44); // search
        Ui.type("aer");
        // aer starts at 0 and goes 1 after a click, 11 after a shift-click, then 10 after a
        // right-click and 9 after the minus.
        Ui.click(150, 69); // the first row: +1, +10 with Shift, -1 with a right-click or on its minus
        Ui.shiftClick(150, 69);
        Ui.click(150, 69, 1);
        Ui.click(303, 69);
        Ui.click(285, 224); // done
        // The existing ignis cost is kept and aer:9 is added after it.
        assertEquals("ignis:2 aer:9", field(156, 143, 128));

        editor(141, 151); // the icon preview
        assertInstanceOf(ItemPickerScreen.class, screen());
        Ui.click(213, 44);
        Ui.type("quill");
        Ui.click(73, 70); // the first cell: the creative tab's tagged quill
        // The icon field shows only the item id. The tag is kept apart and saved as "nbt".
        assertEquals(QUILL, field(10, 143, 120));
        header(FORM, "save");

        JsonObject icon = file("pick/gem.json").getAsJsonObject("icon");
        assertEquals(List.of(QUILL, "{color:3}"), List.of(icon.get("item").getAsString(), icon.get("nbt").getAsString()));
        TcResearchEntry gem = TcThaumonomicon.find(runtime, "GEM").orElseThrow();
        assertEquals(Map.of("ignis", 2, "aer", 9), gem.aspects());
        // The loaded icon item carries the tag as SNBT.
        assertEquals("{color:3}", gem.iconItem().snbt());
    }
}
