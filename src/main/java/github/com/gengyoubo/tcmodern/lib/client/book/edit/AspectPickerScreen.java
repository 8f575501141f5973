/*
 * Lets the user set aspect amounts in a searchable, scrollable list and hands the result back as
 * text. The constructor seeds amounts from the current string. The search box refilters the list
 * on every change, clicks on a row raise or lower that aspect's amount, and the wheel moves scroll
 * through filtered. Done joins the nonzero amounts into space-separated tag:amount pairs, passes
 * them to save and returns to parent. Cancel returns without saving.
 */
package github.com.gengyoubo.tcmodern.lib.client.book.edit;

import github.com.gengyoubo.tcmodern.api.aspect.TcAspect;
import github.com.gengyoubo.tcmodern.lib.client.AspectIcons;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

final class AspectPickerScreen extends Screen {
    private final Screen parent;
    private final List<TcAspect> aspects;
    private final Consumer<String> save;
    /**
     * Insertion order means Done emits aspects in the order they were first loaded or first added.
     * An amount of zero is never kept as an entry.
     */
    private final LinkedHashMap<String, Integer> amounts = new LinkedHashMap<>();
    private List<TcAspect> filtered = List.of();
    private EditBox search;
    private int scroll;

    AspectPickerScreen(Screen parent, Collection<TcAspect> aspects, String current, Consumer<String> save) {
        super(Component.m_237115_("book.tcmodernlib.picker.aspect"));
        this.parent = parent;
        this.aspects = List.copyOf(aspects);
        this.save = save;
        // Seeds amounts from the parsed current value; every entry's value has to be readable as
        // an int.
        ResearchForm.aspectsJson(current).entrySet().forEach(entry -> amounts.put(entry.getKey(), entry.getValue().getAsInt()));
    }

    @Override
    protected void m_7856_() {
        search = new EditBox(f_96547_, f_96543_ / 2 - 140, 34, 280, 20, Component.m_237115_("book.tcmodernlib.picker.search_aspects"));
        search.m_257771_(Component.m_237115_("book.tcmodernlib.picker.search_aspects"));
        search.m_94151_(ignored -> filter());
        m_142416_(search);
        m_142416_(Button.m_253074_(Component.m_237115_("gui.done"), ignored -> {
            var values = new ArrayList<String>();
            // Zero amounts are left out. For example, a=3 and c=12 give "a:3 c:12", and an empty
            // map saves an empty string.
            amounts.forEach((tag, amount) -> { if (amount > 0) values.add(tag + ":" + amount); });
            save.accept(String.join(" ", values));
            f_96541_.m_91152_(parent);
        }).m_252987_(f_96543_ / 2 + 5, f_96544_ - 26, 135, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("gui.cancel"), ignored -> m_7379_())
                .m_252987_(f_96543_ / 2 - 140, f_96544_ - 26, 135, 20).m_253136_());
        // This runs only after search exists, because filter reads its text.
        filter();
    }

    private void filter() {
        var query = search.m_94155_().strip().toLowerCase(Locale.ROOT);
        // Keeps aspects whose tag or display name contains the query, ignoring case, and sorts
        // them by display name. An empty query keeps every aspect.
        filtered = aspects.stream()
                .filter(aspect -> aspect.tag().toLowerCase(Locale.ROOT).contains(query)
                        || AspectIcons.name(aspect.tag()).toLowerCase(Locale.ROOT).contains(query))
                .sorted(Comparator.comparing(aspect -> AspectIcons.name(aspect.tag())))
                .toList();
        // Scroll is reset so that a shorter list never starts past its end.
        scroll = 0;
    }

    /**
     * Counts the rows that fit between the list top and the hint line, with at least one. A height
     * of 240 gives (240 - 112) / 22 = 5 rows.
     */
    private int rows() { return Math.max(1, (f_96544_ - 112) / 22); }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float tick) {
        m_280273_(g);
        g.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 12, 0xffffff);
        g.m_280653_(f_96547_, Component.m_237115_("book.tcmodernlib.picker.aspect_hint"), f_96543_ / 2, f_96544_ - 40, 0xaaaaaa);
        // Stops at whichever comes first, the visible row count or the end of filtered.
        for (int i = 0; i < rows() && scroll + i < filtered.size(); i++) {
            var aspect = filtered.get(scroll + i);
            int x = f_96543_ / 2 - 140, y = 59 + i * 22;
            g.m_280509_(x, y, x + 280, y + 20, 0x66333333);
            AspectIcons.render(g, aspect, x + 2, y + 2);
            g.m_280488_(f_96547_, f_96547_.m_92834_(AspectIcons.name(aspect.tag()) + " (" + aspect.tag() + ")", 205),
                    x + 22, y + 6, 0xffffff);
            g.m_280488_(f_96547_, "−  " + amounts.getOrDefault(aspect.tag(), 0) + "  +", x + 222, y + 6, 0xffffff);
        }
        super.m_88315_(g, mouseX, mouseY, tick);
    }

    @Override
    public boolean m_6375_(double x, double y, int button) {
        // Rows are 22 pixels apart, starting at y 59. A y of 103 gives row 2, and any y above 59
        // gives a negative row, which the check below rejects.
        int row = (int) Math.floor((y - 59) / 22), index = scroll + row;
        if (x >= f_96543_ / 2 - 140 && x < f_96543_ / 2 + 140 && row >= 0 && row < rows()
                && index < filtered.size() && (button == 0 || button == 1)) {
            var tag = filtered.get(index).tag();
            // Right click or a click on the minus sign lowers the amount; shift changes it by ten.
            boolean decrease = button == 1 || x >= f_96543_ / 2 + 82 && x < f_96543_ / 2 + 99;
            int step = m_96638_() ? 10 : 1;
            // The sum is taken in long so that raising Integer.MAX_VALUE saturates instead of
            // wrapping, and it is floored at zero. With 5 stored, a shifted decrease gives max(0,
            // -5) = 0.
            int amount = (int) Math.max(0, Math.min(Integer.MAX_VALUE, (long) amounts.getOrDefault(tag, 0) + (decrease ? -step : step)));
            // Removing zero entries keeps the rule that amounts holds only positive values.
            if (amount == 0) amounts.remove(tag); else amounts.put(tag, amount);
            return true;
        }
        return super.m_6375_(x, y, button);
    }

    @Override
    public boolean m_6050_(double x, double y, double delta) {
        // One notch moves one row, upward when delta is positive, and scroll stays within 0 to
        // filtered size minus rows. With 30 matches and 5 rows, scroll runs from 0 to 25.
        scroll = Math.max(0, Math.min(Math.max(0, filtered.size() - rows()), scroll + (delta > 0 ? -1 : 1)));
        return true;
    }

    @Override
    public void m_7379_() { f_96541_.m_91152_(parent); }

    @Override
    public boolean m_7043_() { return false; }
}
