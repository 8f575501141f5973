/*
 * Drives the stand-in client as a player does: mouse clicks, wheel turns, key presses and typed
 * text through Minecraft.mouseClick/mouseRelease/mouseScroll and the keyboard handler, at points
 * computed from each screen's layout the way its code lays it out in the launcher's 427 x 240
 * window. The editors and the book scale themselves; their points are given in their own units.
 */
package github.com.gengyoubo.tcmodern.lib.client.book.edit;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import github.com.gengyoubo.tcmodern.lib.TestGame;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.components.Widget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

final class Ui {
    static final int WIDTH = 427, HEIGHT = 240;
    /** ThaumonomiconScreen: a 460 x 280 canvas, scaled down and centred. */
    static final float BOOK = Math.min(1f, Math.min((WIDTH - 4f) / 460, (HEIGHT - 4f) / 280));
    static final int BOOK_LEFT = (Math.round(WIDTH / BOOK) - 460) / 2, BOOK_TOP = (Math.round(HEIGHT / BOOK) - 280) / 2;
    /** EditorScreen: a 486 x 300 window, scaled down; points are offsets from its inner origin. */
    static final float EDITOR = Math.min(1f, Math.min((WIDTH - 4f) / 486, (HEIGHT - 4f) / 300));
    static final int EDITOR_LEFT = (Math.round(WIDTH / EDITOR) - 486) / 2 + 16;
    static final int EDITOR_TOP = (Math.round(HEIGHT / EDITOR) - 300) / 2 + 16;
    /** BookTextEditorScreen: a 384 x 272 book fitted into the window. */
    static final float PAGES = Math.max(0.1f, Math.min(1.5f, Math.min((WIDTH - 8f) / 384, (HEIGHT - 8f) / 272)));
    static final float PAGES_LEFT = (WIDTH - 384 * PAGES) / 2f, PAGES_TOP = (HEIGHT - 272 * PAGES) / 2f;
    /** The header buttons of the research and category editors, and of the JSON editor. */
    static final List<String> FORM = List.of("save", "cancel", "json");
    static final List<String> JSON = List.of("save", "apply", "check", "format", "cancel");

    private Ui() {}

    static Minecraft client() {
        return TestGame.game().client();
    }

    static Screen screen() {
        return client().f_91080_;
    }

    static String text(String key, Object... args) {
        return Component.m_237110_(key, args).getString();
    }

    static int width(String text) {
        return client().f_91062_.m_92895_(text);
    }

    /** A frame is drawn with the mouse there first, as the game draws while the player aims. */
    static void click(double x, double y, int button) {
        client().render((int) x, (int) y);
        client().mouseClick(x, y, button);
        client().mouseRelease(x, y, button);
    }

    static void click(double x, double y) {
        click(x, y, 0);
    }

    static void shiftClick(double x, double y) {
        client().f_91068_.keyPress(GLFW.GLFW_KEY_LEFT_SHIFT, 0, GLFW.GLFW_MOD_SHIFT);
        click(x, y);
        client().f_91068_.keyRelease(GLFW.GLFW_KEY_LEFT_SHIFT, 0, 0);
    }

    static void key(int key, int modifiers) {
        client().f_91068_.keyPress(key, 0, modifiers);
        client().f_91068_.keyRelease(key, 0, modifiers);
    }

    static void key(int key) {
        key(key, 0);
    }

    /** Types the text; a newline is the Enter key. */
    static void type(String text) {
        for (char c : text.toCharArray()) {
            if (c == '\n') key(GLFW.GLFW_KEY_ENTER);
            else client().f_91068_.charTyped(c, 0);
        }
    }

    /** Empties the focused text field or area with End and Backspace. */
    static void clear() {
        Widget focused = screen().m_7222_();
        String value = focused instanceof EditBox box ? box.m_94155_() : assertInstanceOf(MultiLineEditBox.class, focused).m_239249_();
        key(GLFW.GLFW_KEY_END);
        for (int i = 0; i < value.length(); i++) key(GLFW.GLFW_KEY_BACKSPACE);
    }

    /** The text shown by the field or area at the point (in the screen's own units). */
    static String shown(double x, double y) {
        Widget widget = screen().children().stream().filter(w -> w.isMouseOver(x, y)).findFirst().orElseThrow();
        return widget instanceof EditBox box ? box.m_94155_() : ((MultiLineEditBox) widget).m_239249_();
    }

    // The book: points are canvas offsets from its window origin.

    static void book(double x, double y, int button) {
        click((BOOK_LEFT + x) * BOOK, (BOOK_TOP + y) * BOOK, button);
    }

    /** The map's centre, where cell (0, 0) sits while a category's pan starts at (0, 0). */
    static final double MAP_X = 280.5, MAP_Y = 146.5;

    /** The middle of the sidebar row of the index-th category (x 72). */
    static double row(int index) {
        return 65.5 + 26 * index;
    }

    /**
     * Turns cheat mode on with the header toggle. The book drops cheat mode at a tick without the
     * permission, so a tick as a non-operator first makes the toggle's state known.
     */
    static void cheat() {
        TestGame.game().player().setPermissionLevel(0);
        client().tick();
        TestGame.game().player().setPermissionLevel(4);
        int w = width(text("book.tcmodernlib.cheat.off")) + 14;
        book(440 - w / 2.0, 21.5, 0);
    }

    /** Chooses the index-th of the menu items (labels, in order) opened by a right-click at (x, y). */
    static void menu(double x, double y, List<String> labels, int index) {
        int w = labels.stream().mapToInt(Ui::width).max().orElse(40) + 20, h = labels.size() * 16 + 6;
        int mx = Math.min((int) x, 460 - w - 4), my = Math.min((int) y, 280 - h - 4);
        book(mx + 12, my + 11 + 16 * index, 0);
    }

    // The editors: points are offsets from the inner origin.

    static void editor(double x, double y, int button) {
        click((EDITOR_LEFT + x) * EDITOR, (EDITOR_TOP + y) * EDITOR, button);
    }

    static void editor(double x, double y) {
        editor(x, y, 0);
    }

    /** Presses the header button with the label key, one of the screen's buttons (in order). */
    static void header(List<String> buttons, String pressed) {
        int x = 454 - 2;
        for (String id : buttons) {
            int w = width(text("book.tcmodernlib.editor." + id)) + 18;
            x -= w;
            if (id.equals(pressed)) {
                editor(x + w / 2.0, 15.5);
                return;
            }
            x -= 5;
        }
        throw new IllegalArgumentException(pressed);
    }

    /** Clicks the field the editor placed at (x, y), w wide, and types the text in place of its value. */
    static void field(int x, int y, int w, String text) {
        editor(x + w / 2.0, y + 7.5);
        clear();
        type(text);
    }

    /** The text shown by the editor's field at (x, y), w wide. */
    static String field(int x, int y, int w) {
        return shown(EDITOR_LEFT + x + w / 2.0, EDITOR_TOP + y + 7.5);
    }

    // The page writer: points are in book units.

    static void pages(double x, double y) {
        click(PAGES_LEFT + x * PAGES, PAGES_TOP + y * PAGES);
    }

    /** Clicks the writer's button (or field) placed at (x, y), w wide and 16 high. */
    static void pages(int x, int y, int w) {
        pages(x + w / 2.0, y + 8);
    }

    static String pagesShown(int x, int y, int w) {
        return shown(PAGES_LEFT + (x + w / 2.0) * PAGES, PAGES_TOP + (y + 8) * PAGES);
    }
}
