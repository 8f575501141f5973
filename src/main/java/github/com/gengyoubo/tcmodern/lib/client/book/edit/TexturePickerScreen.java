/*
 * Shows a filterable, scrollable list of texture ids ending in ".png" and reports the chosen one
 * as a string. m_7856_ builds the sorted list and a search box whose changes call filter().
 * m_88315_ draws the visible rows, starting at scroll. A left click on a row passes the id to
 * select and then passes parent to f_96541_.m_91152_. The cancel path runs cancel before that same
 * call, and the two-argument constructor uses a no-op cancel.
 */
package github.com.gengyoubo.tcmodern.lib.client.book.edit;

import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

final class TexturePickerScreen extends Screen {
    private final Screen parent;
    private final Consumer<String> select;
    private final Runnable cancel;

    private List<ResourceLocation> all = List.of();
    /**
     * all never changes after m_7856_; filtered is the subset that matches the search text, and
     * scroll is the index of the first visible entry in it.
     */
    private List<ResourceLocation> filtered = List.of();
    private EditBox search;
    private int scroll;

    TexturePickerScreen(Screen parent, Consumer<String> select) {
        this(parent, select, () -> {
        });
    }

    TexturePickerScreen(Screen parent, Consumer<String> select, Runnable cancel) {
        super(Component.m_237115_("book.tcmodernlib.writer.select_image"));
        this.parent = parent;
        this.select = select;
        this.cancel = cancel;
    }

    @Override
    protected void m_7856_() {
        all = f_96541_.m_91098_().m_214159_("textures", id -> id.m_135815_().endsWith(".png")).keySet().stream()
                .sorted().toList();
        search = new EditBox(f_96547_, f_96543_ / 2 - 145, 34, 290, 20,
                Component.m_237115_("book.tcmodernlib.writer.search_image"));
        search.m_257771_(Component.m_237115_("book.tcmodernlib.writer.search_image"));
        search.m_94151_(ignored -> filter());
        m_142416_(search);
        m_142416_(Button.m_253074_(Component.m_237115_("gui.cancel"), b -> m_7379_())
                .m_252987_(f_96543_ / 2 - 70, f_96544_ - 26, 140, 20).m_253136_());
        filter();
    }

    /**
     * Case-insensitive substring match. scroll resets to 0 so visible indexes stay inside a
     * shorter list.
     */
    private void filter() {
        var query = search.m_94155_().toLowerCase(Locale.ROOT).strip();
        filtered = all.stream().filter(id -> id.toString().toLowerCase(Locale.ROOT).contains(query)).toList();
        scroll = 0;
    }

    /**
     * Rows are 22 pixels tall, starting at y 60; for example, (240 - 94) / 22 gives 6 rows, and
     * the result is never below 1.
     */
    private int rows() {
        return Math.max(1, (f_96544_ - 94) / 22);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int x, int y, float tick) {
        m_280273_(graphics);
        graphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 14, 0xFFFFFF);
        for (var i = 0; i < rows() && scroll + i < filtered.size(); i++) {
            var id = filtered.get(scroll + i);
            var left = f_96543_ / 2 - 145;
            var top = 60 + i * 22;
            graphics.m_280509_(left, top, left + 290, top + 21, 0x66333333);
            graphics.m_280411_(id, left + 2, top + 2, 16, 16, 0, 0, 1, 1, 1, 1);
            graphics.m_280488_(f_96547_, f_96547_.m_92834_(id.toString(), 265), left + 22, top + 6, 0xFFFFFF);
        }
        super.m_88315_(graphics, x, y, tick);
    }

    @Override
    public boolean m_6375_(double x, double y, int button) {
        // floor makes clicks above y 60 negative, so they are rejected; for example, y 100 with
        // scroll 3 gives row 1 and index 4.
        var row = (int) Math.floor((y - 60) / 22);
        var index = scroll + row;
        if (button == 0 && x >= f_96543_ / 2 - 145 && x < f_96543_ / 2 + 145 && row >= 0 && row < rows()
                && index < filtered.size()) {
            select.accept(filtered.get(index).toString());
            f_96541_.m_91152_(parent);
            return true;
        }
        return super.m_6375_(x, y, button);
    }

    @Override
    public boolean m_6050_(double x, double y, double delta) {
        // Moves one entry per call and is clamped to 0..size-rows; for example, 10 entries and 6
        // rows allow scroll values 0 to 4.
        scroll = Math.max(0, Math.min(Math.max(0, filtered.size() - rows()), scroll + (delta > 0 ? -1 : 1)));
        return true;
    }

    @Override
    public void m_7379_() {
        cancel.run();
        f_96541_.m_91152_(parent);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
