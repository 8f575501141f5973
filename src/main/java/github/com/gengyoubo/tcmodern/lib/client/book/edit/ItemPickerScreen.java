/*
 * Shows a scrollable grid of every distinct item stack, gathered from the creative tabs and then
 * from the item registry, and narrows it live with a search box that matches display name or
 * registry id. A left click on a cell returns the chosen stack and goes back to the parent screen.
 * A picker built by the constructor returns a JSON object with the item id and any NBT text, while
 * one built by forStack returns a copy of the stack. Cancelling runs the cancel callback before
 * going back. Setup computes columns, rows and gridX, and drawing, hit testing and scrolling all
 * share them with a grid origin at y 60, so the three must stay in step.
 */
package github.com.gengyoubo.tcmodern.lib.client.book.edit;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

final class ItemPickerScreen extends Screen {
    /**
     * Side of one grid cell in pixels; each slot background is drawn one pixel smaller to leave a
     * gap, and the icon is inset by one.
     */
    private static final int CELL = 20;

    private final Screen parent;
    private final Consumer<JsonObject> select;
    /**
     * Set only by forStack; when non-null it is used on click instead of select.
     */
    private Consumer<ItemStack> stackSelection;
    /**
     * Defaults to doing nothing, so a JSON-mode picker simply returns to the parent on cancel.
     */
    private Runnable cancel = () -> {
    };
    private List<ItemStack> items = List.of();
    /**
     * Stacks matching the current search; drawing, hit testing and the scroll limit all index into
     * this list, not items.
     */
    private List<ItemStack> filtered = List.of();
    private EditBox search;
    /**
     * Counted in rows, not pixels; the first visible index is scroll * columns.
     */
    private int scroll;
    private int columns;
    private int rows;
    private int gridX;

    ItemPickerScreen(Screen parent, Consumer<JsonObject> select) {
        super(Component.m_237115_("book.tcmodernlib.picker.item"));
        this.parent = parent;
        this.select = select;
    }

    static ItemPickerScreen forStack(Screen parent, Consumer<ItemStack> select, Runnable cancel) {
        // The JSON consumer is a no-op here because clicks go to stackSelection once it is set.
        ItemPickerScreen picker = new ItemPickerScreen(parent, ignored -> {
        });
        picker.stackSelection = select;
        picker.cancel = cancel;
        return picker;
    }

    @Override
    protected void m_7856_() {
        // Leaves a 15 px margin on each side and caps the grid at 15 columns; for example, width
        // 430 gives (430 - 30) / 20 = 20, clamped to 15. Rows fill the height left after 100 px
        // for the header, search box and cancel button.
        columns = Math.max(1, Math.min(15, (f_96543_ - 30) / CELL));
        rows = Math.max(1, (f_96544_ - 100) / CELL);
        gridX = (f_96543_ - columns * CELL) / 2;

        // The list is rebuilt only when both a level and a player exist; otherwise the previous
        // list, initially empty, is kept.
        if (f_96541_.f_91073_ != null && f_96541_.f_91074_ != null) {
            // Fills the creative tabs' contents using values from the level and player before they
            // are read below.
            CreativeModeTabs.m_269226_(
                    f_96541_.f_91073_.m_246046_(),
                    f_96541_.f_91074_.m_36337_(),
                    f_96541_.f_91073_.m_9598_());
            // Keyed by registry id plus NBT text, so duplicates across tabs collapse while
            // differently tagged copies of one item stay separate; insertion order puts tab order
            // first.
            LinkedHashMap<String, ItemStack> unique = new LinkedHashMap<>();
            for (CreativeModeTab tab : CreativeModeTabs.m_257478_()) {
                for (ItemStack stack : tab.m_261235_()) {
                    ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
                    if (!stack.m_41619_() && id != null) {
                        // An untagged stack concatenates its null tag as text, so the key reads
                        // like "minecraft:stone|null" and matches the registry pass below.
                        unique.putIfAbsent(id + "|" + stack.m_41783_(), stack.m_255036_(1));
                    }
                }
            }
            // Also add every registered item, so items missing from all creative tabs can still be found.
            for (Item item : ForgeRegistries.ITEMS) {
                ItemStack stack = item.m_7968_();
                ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
                if (!stack.m_41619_() && id != null) {
                    unique.putIfAbsent(id + "|" + stack.m_41783_(), stack);
                }
            }
            // Immutable snapshot; filter always starts again from this full list.
            items = List.copyOf(unique.values());
        }

        search = new EditBox(f_96547_, f_96543_ / 2 - 140, 34, 280, 20, Component.m_237115_(
                "book.tcmodernlib.picker.search_items"));
        search.m_257771_(Component.m_237115_("book.tcmodernlib.picker.search_items"));
        // Every edit re-filters and resets the scroll to the top.
        search.m_94151_(ignored -> filter());
        m_142416_(search);
        m_142416_(Button.m_253074_(
                Component.m_237115_("gui.cancel"), ignored -> m_7379_())
                .m_252987_(f_96543_ / 2 - 75, f_96544_ - 26, 150, 20).m_253136_());
        // Fills filtered for the first time; this must come after search is created because filter
        // reads its text.
        filter();
    }

    private void filter() {
        // The match is a case-insensitive substring test, trimmed of surrounding whitespace.
        String query = search.m_94155_().strip().toLowerCase(Locale.ROOT);
        filtered = items.stream().filter(stack -> stack.m_41786_().getString().toLowerCase(Locale.ROOT).contains(query)
                                                  || String.valueOf(ForgeRegistries.ITEMS.getKey(stack.m_41720_())).toLowerCase(Locale.ROOT).contains(query)).toList();
        scroll = 0;
    }

    private int maxScroll() {
        // Rows needed, rounded up, minus the visible rows; for example, 47 stacks in 15 columns
        // need 4 rows, so with 3 visible rows the limit is 1.
        return Math.max(0, (filtered.size() + columns - 1) / columns - rows);
    }

    private int index(double x, double y) {
        int col = (int) Math.floor((x - gridX) / CELL);
        int row = (int) Math.floor((y - 60) / CELL);
        // Returns -1 outside the grid. Inside a partly filled last row the index can still pass
        // filtered.size(), so callers check the upper bound.
        return col < 0 || col >= columns || row < 0 || row >= rows ? -1 : (scroll + row) * columns + col;
    }

    static JsonObject itemJson(ItemStack stack) {
        JsonObject result = new JsonObject();
        // Throws if the item has no registry key; stacks gathered here always have one because
        // entries without an id were skipped.
        result.addProperty("item", Objects.requireNonNull(ForgeRegistries.ITEMS.getKey(stack.m_41720_())).toString());
        if (stack.m_41782_()) {
            result.addProperty("nbt", stack.m_41783_().toString());
        }
        return result;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float tick) {
        m_280273_(g);
        g.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 14, 0xFFFFFF);
        // Draws only the visible window and stops at the first index past the end of filtered.
        for (int i = 0; i < columns * rows; i++) {
            int index = scroll * columns + i;
            if (index >= filtered.size()) {
                break;
            }

            int x = gridX + i % columns * CELL;
            int y = 60 + i / columns * CELL;
            g.m_280509_(x, y, x + CELL - 1, y + CELL - 1, 0x66333333);
            g.m_280480_(filtered.get(index), x + 1, y + 1);
        }
        // Widgets are drawn after the grid, and the tooltip last so that it sits above both.
        super.m_88315_(g, mouseX, mouseY, tick);
        int index = index(mouseX, mouseY);
        if (index >= 0 && index < filtered.size()) {
            g.m_280153_(f_96547_, filtered.get(index), mouseX, mouseY);
        }
    }

    @Override
    public boolean m_6375_(double x, double y, int button) {
        int index = index(x, y);
        if (button == 0 && index >= 0 && index < filtered.size()) {
            ItemStack stack = filtered.get(index);
            if (stackSelection != null) {
                stackSelection.accept(stack.m_41777_());
            } else {
                select.accept(itemJson(stack));
            }
            // Goes back to the parent without running cancel.
            f_96541_.m_91152_(parent);
            return true;
        }
        return super.m_6375_(x, y, button);
    }

    @Override
    public boolean m_6050_(double x, double y, double delta) {
        // Any wheel movement scrolls exactly one row, clamped to 0 through maxScroll; the event is
        // always reported as handled.
        scroll = Math.max(0, Math.min(maxScroll(), scroll + (delta > 0 ? -1 : 1)));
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
