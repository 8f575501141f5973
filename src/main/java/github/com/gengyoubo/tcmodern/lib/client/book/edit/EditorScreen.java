/*
 * Provides the shared frame for editor dialogs: a fixed 486 by 300 window scaled down to fit small
 * screens, a title, pill buttons in the top-right corner, dark wells behind text fields and a
 * status line at the bottom. Subclasses supply build, buttons, pressed, renderBody and commit;
 * init picks the scale and origin and then calls build, while rebuild and relayout clear the
 * widgets and call build again. Drawing and all mouse input are moved into unscaled coordinates,
 * so subclasses place things as offsets from left and top without handling scale. Header buttons
 * are hit-tested before the subclass clicked hook and the ordinary widgets.
 */
package github.com.gengyoubo.tcmodern.lib.client.book.edit;

import github.com.gengyoubo.mfcl.api.LegacyRuntime;
import github.com.gengyoubo.tcmodern.api.TcModernApi;
import github.com.gengyoubo.tcmodern.lib.client.book.BookChrome;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.LanguageInfo;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/** Shared dialog shell for editor screens. */
abstract class EditorScreen extends Screen {
    /**
     * The inner size is the window minus a 16-pixel margin on each side: 486 - 32 = 454 and 300 -
     * 32 = 268.
     */
    static final int WIDTH = 486;
    static final int HEIGHT = 300;
    static final int INNER_W = 454;
    static final int INNER_H = 268;

    /**
     * id is what pressed receives; primary selects the filled accent style with dark text.
     */
    protected record Button(String id, Component label, boolean primary) {}

    protected final Screen parent;
    protected final LegacyRuntime runtime;
    /**
     * Origin of the inner area in unscaled units, 16 pixels inside the window edge; all subclass
     * offsets are added to it.
     */
    protected int left;
    protected int top;
    private float scale = 1f;
    /**
     * Each entry is {x, y, w, h} for the dark rectangle behind a field; rebuilt along with the
     * fields on every build.
     */
    private final List<int[]> wells = new ArrayList<>();
    /**
     * Null means no status bar is drawn.
     */
    private String status;
    private boolean error;

    EditorScreen(Component title, Screen parent) {
        super(title);
        this.parent = parent;
        // Null when the API has no runtime, so subclasses must check before using it.
        this.runtime = TcModernApi.runtime().orElse(null);
    }

    @Override
    protected final void m_7856_() {
        // Only shrinks: a 400 by 250 screen gives min(396 / 486, 246 / 300) = about 0.815. Screens
        // under 64 pixels in either dimension keep scale 1.
        scale = f_96543_ >= 64 && f_96544_ >= 64
                ? Math.min(1f, Math.min((f_96543_ - 4f) / WIDTH, (f_96544_ - 4f) / HEIGHT))
                : 1f;
        // Width and height become unscaled units so centring matches the scaled drawing; 400 /
        // 0.815 rounds to 491, and left becomes (491 - 486) / 2 + 16 = 18.
        f_96543_ = Math.round(f_96543_ / scale);
        f_96544_ = Math.round(f_96544_ / scale);
        left = (f_96543_ - WIDTH) / 2 + 16;
        top = (f_96544_ - HEIGHT) / 2 + 16;
        // Cleared before build so only the new fields' wells remain.
        wells.clear();
        build();
    }

    protected abstract void build();

    protected abstract List<Button> buttons();

    protected abstract void pressed(String id);

    protected abstract void renderBody(GuiGraphics g, int mouseX, int mouseY);

    protected abstract void commit();

    /**
     * Commits first so typed values survive the fields being recreated; relayout alone discards
     * them.
     */
    protected void rebuild() {
        commit();
        relayout();
    }

    protected void relayout() {
        m_169413_();
        wells.clear();
        // Clears focus so no removed widget keeps keyboard input.
        m_7522_(null);
        build();
    }

    protected void status(String message, boolean failure) {
        status = message;
        error = failure;
    }

    /**
     * Returns the box already added as a child; the well is the full width and the box sits 4
     * pixels inside it.
     */
    protected EditBox field(int x, int y, int w, String value, String hint) {
        wells.add(new int[] {left + x, top + y, w, 14});
        EditBox box = new EditBox(f_96547_, left + x + 4, top + y + 3, w - 8, 10,
                Component.m_237113_(hint));
        // No built-in border because the well is drawn behind the box instead.
        box.m_94182_(false);
        // The length limit is raised before the value is set so long values are not cut to the
        // default limit.
        box.m_94199_(4096);
        box.m_94202_(BookChrome.TEXT);
        box.m_94144_(value);
        // An empty hint adds no placeholder text.
        if (!hint.isEmpty()) box.m_257771_(Component.m_237113_(hint).m_130940_(ChatFormatting.DARK_GRAY));
        return m_142416_(box);
    }

    protected MultiLineEditBox area(int x, int y, int w, int h, String value, String hint) {
        MultiLineEditBox area = new MultiLineEditBox(f_96547_, left + x, top + y, w, h,
                Component.m_237113_(hint), Component.m_237113_(hint)) {
            @Override
            protected void m_240048_(GuiGraphics g) {
                // A focused area gets a lighter fill plus a purple ring.
                BookChrome.round(g, m_252754_(), m_252907_(), f_93618_, f_93619_, 5,
                        m_93696_() ? 0x60000000 : BookChrome.WELL);
                if (m_93696_()) BookChrome.ring(g, m_252754_(), m_252907_(), f_93618_, f_93619_, 5, 1,
                        BookChrome.alpha(BookChrome.ACCENT, 0.8f));
            }
        };
        // Limit set before the value for the same reason as in field.
        area.m_239313_(16_384);
        area.m_240159_(value);
        return m_142416_(area);
    }

    private record Placed(Button button, int x, int w) {}

    private List<Placed> placed() {
        List<Placed> result = new ArrayList<>();
        // Buttons are laid out right to left from the top-right corner
        int x = INNER_W - 2;
        for (Button button : buttons()) {
            // Width is the label width plus 9 pixels each side, so a 30-pixel label gives 48 and,
            // as the first button, x = 452 - 48 = 404.
            int w = f_96547_.m_92852_(button.label()) + 18;
            x -= w;
            result.add(new Placed(button, x, w));
            x -= 5;
        }
        return result;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Mouse position in the same unscaled units as left, top and the widgets.
        int x = Math.round(mouseX / scale);
        int y = Math.round(mouseY / scale);
        // The scale is pushed here and popped at the end, so everything below draws in unscaled
        // units.
        g.m_280168_().m_85836_();
        g.m_280168_().m_85841_(scale, scale, 1f);
        m_280273_(g);
        BookChrome.window(g, left - 16, top - 16, WIDTH, HEIGHT);
        BookChrome.bookIcon(g, left, top + 2);
        BookChrome.text(g, f_96547_, f_96539_, left + 22, top + 8, BookChrome.TEXT);
        for (Placed place : placed()) {
            // Same hit box, top + 8 to top + 23, as the click test in the mouse handler.
            boolean hot = x >= left + place.x() && x < left + place.x() + place.w()
                    && y >= top + 8 && y < top + 23;
            if (place.button().primary())
                BookChrome.round(g, left + place.x(), top + 8, place.w(), 15, 7.5f,
                        hot ? BookChrome.ACCENT_LIGHT : BookChrome.ACCENT);
            else
                BookChrome.round(g, left + place.x(), top + 8, place.w(), 15, 7.5f,
                        hot ? 0x33ffffff : 0x1fffffff);
            BookChrome.text(g, f_96547_, place.button().label(), left + place.x() + 9, top + 12,
                    place.button().primary() ? 0xff14121f : BookChrome.TEXT);
        }
        // Wells are drawn before renderBody and the widgets, so they sit behind the fields.
        for (int[] well : wells) {
            BookChrome.round(g, well[0], well[1], well[2], well[3], 5, BookChrome.WELL);
        }
        renderBody(g, x, y);
        // Widgets get the converted mouse position so their hover matches what is drawn.
        super.m_88315_(g, x, y, partialTick);
        if (status != null) {
            // The bar fits the text plus 16 pixels but never exceeds the inner width minus 16;
            // longer text is clipped.
            int w = Math.min(INNER_W - 16, f_96547_.m_92895_(status) + 16);
            BookChrome.panel(g, left, top + INNER_H - 22, w, 15,
                    error ? BookChrome.alpha(BookChrome.WARN, .25f)
                            : BookChrome.alpha(BookChrome.GOOD, .22f));
            BookChrome.text(g, f_96547_, BookChrome.clip(f_96547_, status, w - 12), left + 8,
                    top + INNER_H - 18, error ? 0xffffb3a8 : BookChrome.GOOD);
        }
        // Hook drawn after everything else, so it lies on top of widgets and the status bar.
        renderOverlay(g, x, y);
        g.m_280168_().m_85849_();
    }

    protected void renderOverlay(GuiGraphics g, int mouseX, int mouseY) {}

    protected void label(GuiGraphics g, String key, int x, int y) {
        g.m_280614_(f_96547_, Component.m_237115_(key), left + x, top + y, BookChrome.MUTED, false);
    }

    protected void languageButton(GuiGraphics g, int mouseX, int mouseY, int x, int y, int w,
            String code) {
        LanguageInfo info = f_96541_.m_91102_().m_118976_(code);
        // A code the client does not know is shown as is.
        String name = info == null ? code : info.m_264517_().getString() + " (" + code + ")";
        BookChrome.round(g, left + x, top + y, w, 14, 7,
                inside(mouseX, mouseY, x, y, w, 14) ? 0x33ffffff : 0x1fffffff);
        BookChrome.text(g, f_96547_, BookChrome.clip(f_96547_, name + " ⟳", w - 12), left + x + 6,
                top + y + 3, BookChrome.TEXT);
    }

    /**
     * Expects x and y already in unscaled units and the box as offsets from left and top.
     */
    protected boolean inside(double x, double y, int bx, int by, int w, int h) {
        return x >= left + bx && x < left + bx + w && y >= top + by && y < top + by + h;
    }

    protected boolean clicked(double x, double y, int button) {
        return false;
    }

    @Override
    public boolean m_6375_(double rawX, double rawY, int button) {
        double x = rawX / scale;
        double y = rawY / scale;
        for (Placed place : placed()) {
            if (x >= left + place.x() && x < left + place.x() + place.w()
                    && y >= top + 8 && y < top + 23) {
                pressed(place.button().id());
                return true;
            }
        }
        // The subclass hook runs before ordinary widgets and can claim the click.
        if (clicked(x, y, button)) return true;
        boolean handled = super.m_6375_(x, y, button);
        // Clicking empty space clears focus so typing no longer goes to a field.
        if (!handled) m_7522_(null);
        return handled;
    }

    @Override
    public boolean m_6348_(double x, double y, int button) {
        // Release, drag and wheel events are converted the same way as clicks; drag deltas are
        // divided too.
        return super.m_6348_(x / scale, y / scale, button);
    }

    @Override
    public boolean m_7979_(double x, double y, int button, double dx, double dy) {
        return super.m_7979_(x / scale, y / scale, button, dx / scale, dy / scale);
    }

    @Override
    public boolean m_6050_(double x, double y, double delta) {
        return super.m_6050_(x / scale, y / scale, delta);
    }

    @Override
    public boolean m_7933_(int key, int scan, int modifiers) {
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            // Escape always closes, even when a focused field would otherwise take the key.
            m_7379_();
            return true;
        }
        // The focused widget gets other keys first, before the default handling.
        if (m_7222_() != null && m_7222_().m_7933_(key, scan, modifiers))
            return true;
        return super.m_7933_(key, scan, modifiers);
    }

    @Override
    public void m_7379_() {
        // Closing goes straight back to the parent without committing, so unsaved edits are
        // dropped.
        f_96541_.m_91152_(parent);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * Factor chosen at the last init.
     */
    float canvasScale() {
        return scale;
    }
}
