/*
 * The three slips of issue 6, each through the host path of EditorJobsTest: the category editor's
 * icon preset cycle, the JSON editor's Format, and aspect tags holding an "x" in a research saved
 * from its editor.
 */
package github.com.gengyoubo.tcmodern.lib.client.book.edit;

import static github.com.gengyoubo.tcmodern.lib.client.book.edit.EditorJobsTest.CATEGORY_MENU;
import static github.com.gengyoubo.tcmodern.lib.client.book.edit.EditorJobsTest.book;
import static github.com.gengyoubo.tcmodern.lib.client.book.edit.EditorJobsTest.category;
import static github.com.gengyoubo.tcmodern.lib.client.book.edit.EditorJobsTest.editCentre;
import static github.com.gengyoubo.tcmodern.lib.client.book.edit.EditorJobsTest.file;
import static github.com.gengyoubo.tcmodern.lib.client.book.edit.EditorJobsTest.research;
import static github.com.gengyoubo.tcmodern.lib.client.book.edit.Ui.FORM;
import static github.com.gengyoubo.tcmodern.lib.client.book.edit.Ui.JSON;
import static github.com.gengyoubo.tcmodern.lib.client.book.edit.Ui.field;
import static github.com.gengyoubo.tcmodern.lib.client.book.edit.Ui.header;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;

import github.com.gengyoubo.mfcl.api.LegacyRuntime;
import github.com.gengyoubo.tcmodern.api.research.TcResearchEntry;
import github.com.gengyoubo.tcmodern.api.research.TcThaumonomicon;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Each test starts its own game through EditorJobsTest.book and drives the same menus and header
 * buttons.
 */
class EditorSlipsTest {

    @Test
    void theIconPresetCycleMovesTheIconOnAndSavesIt() throws Exception {
        LegacyRuntime runtime = book("cycle/lore.json", category("CYCLELORE"));
        // Ui.row(0) assumes CYCLELORE is the first sidebar category. The snapshot get(0) at the
        // end of the first test assumes the same.
        Ui.book(72, Ui.row(0), 1);
        Ui.menu(72, Ui.row(0), CATEGORY_MENU, 3);
        // category() gives the icon r_eldritch. The first press moves it to thaumonomiconcheat and
        // the second to r_thaumaturgy.
        Ui.editor(331, 91); // the preset cycle beside the icon, from r_eldritch
        assertEquals("thaumcraft:textures/items/thaumonomiconcheat.png", field(120, 84, 176));
        Ui.editor(331, 91);
        assertEquals("thaumcraft:textures/misc/r_thaumaturgy.png", field(120, 84, 176));
        header(FORM, "save");
        // Both the file and the reloaded category carry the icon that the cycle stopped on.
        assertEquals("thaumcraft:textures/misc/r_thaumaturgy.png", file("cycle/lore.json").get("icon").getAsString());
        assertEquals("thaumcraft:textures/misc/r_thaumaturgy.png", TcThaumonomicon.snapshot(runtime).get(0).icon());
    }

    @Test
    void formatPrettyPrintsTheTypedJson() throws Exception {
        book("format/lore.json", category("FORMLORE"));
        Ui.book(72, Ui.row(0), 1);
        Ui.menu(72, Ui.row(0), CATEGORY_MENU, 3);
        header(FORM, "json");
        // The name holds "<b>" so that Format can be checked to keep it as typed rather than
        // escaped.
        String typed = "{\"type\":\"tc4modern:category\",\"key\":\"FORMLORE\",\"name\":{\"en_us\":\"a <b>\"},\"icon\":\"x:y.png\"}";
        Ui.clear();
        Ui.type(typed);
        header(JSON, "format");
        // Format rewrites the area's text with two-space indents and a space after each colon. It
        // keeps the key order and leaves "<" and ">" as they were.
        assertEquals("{\n  \"type\": \"tc4modern:category\",\n  \"key\": \"FORMLORE\",\n  \"name\": {\n    \"en_us\": \"a <b>\"\n  },"
                + "\n  \"icon\": \"x:y.png\"\n}", Ui.shown(Ui.EDITOR_LEFT + 243, Ui.EDITOR_TOP + 152));
    }

    @Test
    void researchWhoseAspectTagsHoldAnXIsSavedFromItsEditor() throws Exception {
        LegacyRuntime runtime = book("lux/lore.json", category("LUXLORE"),
                "lux/glow.json", research("GLOW", "LUXLORE", "{'lux':3,'exanimis':2}", ""));
        editCentre();
        assertEquals("lux:3 exanimis:2", field(156, 143, 128));
        // Only the warp is changed, so the aspects reach the file just as the form read them.
        field(10, 168, 60, "1");
        header(FORM, "save");
        JsonObject saved = file("lux/glow.json");
        // A JsonElement's toString gives compact JSON: warp prints as 1 and aspects as an object
        // keeping both tags.
        assertEquals("1 {\"lux\":3,\"exanimis\":2}", saved.get("warp") + " " + saved.get("aspects"));
        TcResearchEntry glow = TcThaumonomicon.find(runtime, "GLOW").orElseThrow();
        assertEquals(List.of(1, Map.of("lux", 3, "exanimis", 2)), List.of(glow.warp(), glow.aspects()));
    }
}
