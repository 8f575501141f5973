/*
 * Shows the client's known languages filtered by a search box and passes the chosen language code
 * to a callback before going back to the parent screen. The filtered list is recomputed from the
 * search text on every frame, click and scroll, and the scroll offset indexes into it. Rows are 20
 * pixels tall from y 62 in a 300-pixel column centred on the screen, and drawing, hover and clicks
 * all use that geometry. Cancel, Escape and a selection all return to the parent, and the game is
 * not paused meanwhile.
 */
package github.com.gengyoubo.tcmodern.lib.client.book.edit;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.LanguageInfo;
import net.minecraft.network.chat.Component;

/** Searchable Minecraft language picker. */
final class ContentLanguageScreen extends Screen {
    private final Screen parent;
    /**
     * Receives the language code, the map key, and only when a row is clicked.
     */
    private final Consumer<String> select;
    private EditBox search;
    /**
     * Index of the first visible row within the filtered list.
     */
    private int scroll;

    ContentLanguageScreen(Screen parent, Consumer<String> select) {
        super(Component.m_237115_("book.tcmodernlib.editor.language"));
        this.parent = parent;
        this.select = select;
    }

    @Override
    protected void m_7856_() {
        search = new EditBox(f_96547_, f_96543_ / 2 - 150, 35, 300, 20,
                Component.m_237115_("book.tcmodernlib.editor.language_search"));
        search.m_257771_(Component.m_237115_("book.tcmodernlib.editor.language_search"));
        // Every edit of the search text resets to the top so results start at the first match.
        search.m_94151_(ignored -> scroll = 0);
        m_142416_(search);
        m_142416_(Button.m_253074_(Component.m_237115_("gui.cancel"), ignored -> m_7379_())
                .m_252987_(f_96543_ / 2 - 75, f_96544_ - 28, 150, 20).m_253136_());
    }

    private List<Map.Entry<String, LanguageInfo>> languages() {
        // An empty query matches every language because contains("") is true.
        String query = search.m_94155_().strip().toLowerCase(Locale.ROOT);
        return f_96541_.m_91102_().m_264450_().entrySet().stream()
                .filter(entry -> entry.getKey().toLowerCase(Locale.ROOT).contains(query)
                        || entry.getValue().m_264517_().getString().toLowerCase(Locale.ROOT)
                                .contains(query))
                .toList();
    }

    private int visibleRows() {
        // Rows that fit between the list top and the cancel button, at least one; a height of 240
        // gives (240 - 94) / 20 = 7.
        return Math.max(1, (f_96544_ - 94) / 20);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        g.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 15, 0xffffff);
        List<Map.Entry<String, LanguageInfo>> choices = languages();
        // Clamps the offset when the filter shrinks the list: 10 matches with 7 rows allow at most
        // 3, and fewer matches than rows give 0.
        scroll = Math.min(scroll, Math.max(0, choices.size() - visibleRows()));
        for (int i = 0; i < visibleRows() && scroll + i < choices.size(); i++) {
            Map.Entry<String, LanguageInfo> entry = choices.get(scroll + i);
            int y = 62 + i * 20;
            if (mouseX >= f_96543_ / 2 - 150 && mouseX < f_96543_ / 2 + 150
                    && mouseY >= y && mouseY < y + 19) {
                g.m_280509_(f_96543_ / 2 - 150, y, f_96543_ / 2 + 150, y + 19, 0x66555555);
            }
            // Each row shows the display name followed by the code in brackets.
            g.m_280430_(f_96547_,
                    entry.getValue().m_264517_().m_6881_()
                            .m_130946_(" (" + entry.getKey() + ")"),
                    f_96543_ / 2 - 145, y + 5, 0xffffff);
        }
        // Widgets are drawn last, over the list.
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_6375_(double x, double y, int button) {
        if (button == 0 && x >= f_96543_ / 2 - 150 && x < f_96543_ / 2 + 150
                && y >= 62 && y < 62 + visibleRows() * 20) {
            // With scroll 4, a click at y 105 gives 4 + (43 / 20 = 2) = 6.
            int index = scroll + (int) ((y - 62) / 20);
            List<Map.Entry<String, LanguageInfo>> choices = languages();
            // Blank rows below a short filtered list are ignored and fall through to the widgets.
            if (index < choices.size()) {
                select.accept(choices.get(index).getKey());
                f_96541_.m_91152_(parent);
                return true;
            }
        }
        return super.m_6375_(x, y, button);
    }

    @Override
    public boolean m_6050_(double x, double y, double delta) {
        // Moves three rows per wheel step, up for positive delta, kept between 0 and the last full
        // page.
        scroll = Math.max(0, Math.min(Math.max(0, languages().size() - visibleRows()),
                scroll + (delta > 0 ? -3 : 3)));
        // The wheel is always consumed, so widgets never receive it.
        return true;
    }

    @Override
    public void m_7379_() {
        f_96541_.m_91152_(parent);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
