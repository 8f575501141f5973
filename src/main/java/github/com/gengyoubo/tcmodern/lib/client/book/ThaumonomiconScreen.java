/*
 * Draws the research book as one client screen with three parts: a scrollable category sidebar, a
 * research map you can pan and zoom, and a two-page reader, all laid out on a fixed 460x280
 * canvas. m_7856_ computes the scale and window origin and then calls refresh. refresh pulls the
 * book from BookClient, indexes entries by key and reads the player's completed keys from the
 * legacy runtime; every tick reads progress again. Rendering and input divide real pixels by scale
 * before doing anything. Clicks resolve in a fixed order (open menu, header controls, reader,
 * sidebar, map) and end in a BookNetwork action or an editor screen. The selected category, pans
 * and zoom are static, so they survive reopening the book.
 */
package github.com.gengyoubo.tcmodern.lib.client.book;

import com.google.gson.JsonParser;

import github.com.gengyoubo.mfcl.api.LegacyObject;
import github.com.gengyoubo.mfcl.api.LegacyRuntime;
import github.com.gengyoubo.mfcl.api.LegacyStack;
import github.com.gengyoubo.tcmodern.api.TcModernApi;
import github.com.gengyoubo.tcmodern.api.aspect.TcAspect;
import github.com.gengyoubo.tcmodern.api.aspect.TcAspectAccessors;
import github.com.gengyoubo.tcmodern.api.aspect.TcAspects;
import github.com.gengyoubo.tcmodern.api.research.TcResearchCategory;
import github.com.gengyoubo.tcmodern.api.research.TcResearchEntry;
import github.com.gengyoubo.tcmodern.api.research.TcThaumonomicon;
import github.com.gengyoubo.tcmodern.lib.book.BookLogic;
import github.com.gengyoubo.tcmodern.lib.book.BookNetwork;
import github.com.gengyoubo.tcmodern.lib.client.AspectIcons;
import github.com.gengyoubo.tcmodern.lib.client.book.edit.CategoryEditorScreen;
import github.com.gengyoubo.tcmodern.lib.client.book.edit.ResearchEditorScreen;
import github.com.gengyoubo.tcmodern.lib.client.book.edit.ResearchForm;
import github.com.gengyoubo.tcmodern.lib.json.ResearchLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import org.lwjgl.glfw.GLFW;

/**
 * The research book: category list on the left, research map on the right and a
 * two-page reader for opened entries.  Players with permission level 2 get cheat
 * controls in the header and right-click menus on the map.
 *
 * <p>Everything works on a fixed 460x280 canvas that is scaled down to fit small
 * screens; mouse input is divided by {@link #scale} on the way in.</p>
 */
public final class ThaumonomiconScreen extends Screen {

    /** Logical canvas - the window before scaling. */
    static final int WIDTH = 460, HEIGHT = 280;
    /**
     * With HEADER 30 the sidebar starts at canvas y 38. Its rows are ROW units tall, and seven of
     * them (182 units) fit inside SIDE_H.
     */
    static final int HEADER = 30, INSET = 20;
    static final int SIDE_X = INSET, SIDE_Y = HEADER + 8, SIDE_W = 104, SIDE_H = 216, ROW = 26;
    /**
     * The map begins 6 units right of the sidebar, at x 20 + 104 + 6 = 130, and ends at 430, which
     * leaves a 30-unit right margin on the 460 canvas.
     */
    static final int MAP_X = SIDE_X + SIDE_W + 6, MAP_Y = SIDE_Y, MAP_W = 300, MAP_H = 216;
    /** Map cell size and node size. */
    static final int UNIT = 30, NODE = 24;
    /** Reader page size and top offset. */
    static final int PAGE_W = 176, PAGE_H = 192, PAGE_Y = 52;

    /** Remembered across openings: selected category and per-category pan. */
    private static String category;
    /**
     * Keyed by String.valueOf(category), so a null category shares the key "null". Drag and zoom
     * change the stored arrays in place rather than putting new ones.
     */
    private static final Map<String, float[]> PANS = new HashMap<>();
    /**
     * One zoom is shared by every category. The scroll handler clamps it to 0.5..1.75.
     */
    private static float zoom = 1f;
    /** Cheat persists across openings. */
    static boolean cheat;

    /**
     * Null when TcModernApi offers no runtime. In that case pool returns 0, translate returns the
     * key, buyable returns false, item returns the empty stack and aspects stays empty.
     */
    private final LegacyRuntime runtime;
    /**
     * Filled once in the constructor from a runtime snapshot. renderAspect draws a grey
     * placeholder for any tag that is missing here.
     */
    private final Map<String, TcAspect> aspects = new HashMap<>();
    /**
     * Memoises the legacy-to-host stack conversion per LegacyStack, including failures cached as
     * the empty stack, so a stack that fails once is never converted again.
     */
    private final Map<LegacyStack, ItemStack> items = new HashMap<>();
    /**
     * Per-id animation levels between 0 and 1, under ids such as "control:", "cat:" and "node:"
     * plus the key, or "back". Entries are never removed.
     */
    private final Map<String, Float> motion = new HashMap<>();
    /**
     * Used only to jitter sound pitch.
     */
    private final Random random = new Random();

    /**
     * Replaced wholesale by refresh. Until then the screen sees an empty book.
     */
    private List<TcResearchCategory> book = List.of();
    private Map<String, TcResearchEntry> byKey = Map.of();
    /**
     * May also hold "@"-prefixed keys. visible() treats those as reveal markers for the entry with
     * that key.
     */
    private Set<String> completed = Set.of();
    /**
     * Stays empty until a player exists. Empty disables readProgress and pool.
     */
    private String player = "";
    /** Canvas scale, so the fixed-size window fits small screens. */
    private float scale = 1f;
    /**
     * Seconds since the previous render, capped at 0.1 so a stall does not make animations jump.
     * animate uses it as its time step.
     */
    private float frame;
    /**
     * Zero only before the first render, which makes that first frame's step 0.
     */
    private long lastFrame;

    /** Window origin in canvas coordinates. */
    private int left, top;
    /**
     * Index of the first category row shown. The scroll handler clamps it to 0..(categories - 7).
     */
    private int sideScroll;
    /**
     * While non-null, the map and sidebar ignore hover and clicks. refresh rebuilds it against the
     * reloaded entry; the back button and the key handler clear it.
     */
    private BookReader reader;
    /**
     * Index of the two-page spread: it shows sides 2*spread and 2*spread+1 of the reader.
     */
    private int spread;
    /**
     * At most one popup at a time. Its x and y are canvas offsets from the window origin and are
     * clamped when drawn and when hit-tested.
     */
    private Menu menu;
    /**
     * Text of the transient message; toastUntil holds its expiry in wall-clock milliseconds.
     */
    private String toast;
    private long toastUntil;
    // drag state
    private boolean dragging, moved;
    private double pressX, pressY;
    /**
     * Entry under the press point, or null for empty map space. The release handler compares it
     * with the entry under the release point.
     */
    private TcResearchEntry pressed;
    /**
     * True when the current drag relocates pressed instead of panning the map.
     */
    private boolean movingNode;
    /**
     * Set only by the package constructor. Closing the screen, or toggling cheat off, switches
     * back to this screen.
     */
    private Screen originalBook;

    /**
     * danger makes the row draw in red when hovered and its label in a pink tint.
     */
    private record MenuItem(Component label, Runnable action, boolean danger) {}

    /**
     * The Menu record: x and y are offsets from the window origin, not absolute canvas
     * coordinates.
     */
    private record Menu(int x, int y, List<MenuItem> items) {
        /**
         * Widest label plus 20 units of padding. An empty item list gives 40 + 20 = 60.
         */
        int width(Font font) {
            return items.stream().mapToInt(item -> font.m_92852_(item.label())).max().orElse(40) + 20;
        }
    }

    /**
     * Aspects are cached only when a runtime exists; otherwise every aspect icon uses the grey
     * fallback.
     */
    public ThaumonomiconScreen() {
        super(Component.m_237115_("book.tcmodernlib.title"));
        runtime = TcModernApi.runtime().orElse(null);
        if (runtime != null) {
            for (TcAspect aspect : TcAspects.snapshot(runtime)) aspects.put(aspect.tag(), aspect);
        }
    }

    /**
     * Opening from another book screen turns cheat on. Because cheat is static, the setting
     * carries over to later openings until m_7379_ clears it.
     */
    ThaumonomiconScreen(Screen originalBook) {
        this();
        this.originalBook = originalBook;
        cheat = true;
    }

    // --- state --------------------------------------------------------------------------------

    @Override
    protected void m_7856_() {
        // Shrink the canvas to fit small screens; width and height become canvas units.
        scale = (f_96543_ >= 64 && f_96544_ >= 64)
                ? Math.min(1f, Math.min((f_96543_ - 4f) / WIDTH, (f_96544_ - 4f) / HEIGHT)) : 1f;
        // Example: a 400x300 window gives scale min(1, 396/460, 296/280) ≈ 0.861, so the width
        // becomes round(400/0.861) = 465 canvas units and the height 348, with left = (465-460)/2
        // = 2 and top = (348-280)/2 = 34. A window smaller than 64 on either side keeps scale 1.
        f_96543_ = Math.round(f_96543_ / scale);
        f_96544_ = Math.round(f_96544_ / scale);
        left = (f_96543_ - WIDTH) / 2;
        top = (f_96544_ - HEIGHT) / 2;
        // refresh runs after left and top are known, because pan() and the reader depend on the
        // laid-out screen.
        refresh();
    }

    /**
     * Runs on init and after the cheat toggle. If two entries share a key, the later one in book
     * order wins the index.
     */
    void refresh() {
        book = BookClient.book();
        Map<String, TcResearchEntry> index = new HashMap<>();
        for (TcResearchCategory c : book)
            for (TcResearchEntry entry : c.entries()) index.put(entry.key(), entry);
        byKey = index;
        // The name is read only when a player exists; otherwise the previous value stays.
        if (f_96541_ != null && f_96541_.f_91074_ != null) player = f_96541_.f_91074_.m_36316_().getName();
        readProgress();
        List<TcResearchCategory> visible = categories();
        // Keeps the selection while its category is still listed. Otherwise it falls back to the
        // first visible category, or to null when none is visible, which makes the map show its
        // empty message.
        if (category == null || visible.stream().noneMatch(c -> c.key().equals(category))) {
            category = visible.isEmpty() ? null : visible.get(0).key();
        }
        // Rebuilds an open reader from the reloaded entry with the same key so edits show up at
        // once. If that key vanished, the reader closes.
        if (reader != null) {
            TcResearchEntry entry = byKey.get(reader.entry().key());
            reader = entry == null ? null : new BookReader(this, entry, cheat, completed, PAGE_W, PAGE_H);
        }
    }

    /**
     * Any RuntimeException from the runtime leaves an empty completed set rather than the stale
     * one.
     */
    private void readProgress() {
        if (runtime == null || player.isEmpty()) return;
        try { completed = TcThaumonomicon.completed(runtime, player); }
        catch (RuntimeException unavailable) { completed = Set.of(); }
    }

    @Override
    public void m_86600_() {
        // Reading progress every tick makes completions sent from the server show up without
        // reopening. Cheat is dropped as soon as the permission check fails.
        readProgress();
        if (cheat && !mayCheat()) cheat = false;
    }

    /**
     * Needs a client instance and a player; the permission check uses level 2.
     */
    boolean mayCheat() {
        return f_96541_ != null && f_96541_.f_91074_ != null && f_96541_.f_91074_.m_20310_(BookLogic.CHEAT_PERMISSION);
    }

    // --- queries ------------------------------------------------------------------------------

    /** ELDRITCH hides until ELDRITCHMINOR is done - unless cheating shows all. */
    private List<TcResearchCategory> categories() {
        // Builds a fresh list on every call in book order. Only the ELDRITCH category is ever
        // filtered, and only when cheat is off.
        List<TcResearchCategory> result = new ArrayList<>();
        for (TcResearchCategory c : book) {
            if (!cheat && c.key().equals("ELDRITCH") && !completed.contains("ELDRITCHMINOR")) continue;
            result.add(c);
        }
        return result;
    }

    /**
     * Searches the full book rather than categories(), so a selection made by select() or focus()
     * resolves even when the sidebar hides that category.
     */
    private TcResearchCategory current() {
        for (TcResearchCategory c : book) if (c.key().equals(category)) return c;
        return null;
    }

    /**
     * A key is done if it is in the set from the last progress read, which can be up to a tick
     * old.
     */
    boolean done(TcResearchEntry entry) {
        return completed.contains(entry.key());
    }

    /**
     * Requisites missing from the index are ignored. For example, requisites [A, X] with X unknown
     * need only A to be done; no requisites means always unlockable.
     */
    boolean unlockable(TcResearchEntry entry) {
        for (String parent : entry.requisites()) {
            if (byKey.containsKey(parent) && !completed.contains(parent)) return false;
        }
        return true;
    }

    /** Whether a node shows on the map; cheat shows every non-virtual one. */
    boolean visible(TcResearchEntry entry) {
        // Checks run in order. VIRTUAL always hides. Cheat, completion or an "@key" reveal then
        // shows the entry. LOST or HIDDEN hides what is left. CONCEALED entries show only once
        // they are unlockable, and everything else shows.
        if (entry.has(TcResearchEntry.Flag.VIRTUAL)) return false;
        if (cheat || done(entry) || completed.contains("@" + entry.key())) return true;
        if (entry.has(TcResearchEntry.Flag.LOST) || entry.has(TcResearchEntry.Flag.HIDDEN)) return false;
        return !entry.has(TcResearchEntry.Flag.CONCEALED) || unlockable(entry);
    }

    private boolean normallyVisible(TcResearchEntry entry) {
        // Clears the static cheat flag just for this check. The finally block restores it even if
        // visible throws.
        boolean saved = cheat;
        cheat = false;
        try { return visible(entry); } finally { cheat = saved; }
    }

    boolean buyable(TcResearchEntry entry) {
        // Needs aspect costs and a runtime. Difficulty -1 makes every such entry buyable, 0 only
        // SECONDARY ones, and any other value none.
        if (entry.aspects().isEmpty() || runtime == null) return false;
        int difficulty = TcThaumonomicon.difficulty(runtime);
        return difficulty == -1 || (difficulty == 0 && entry.has(TcResearchEntry.Flag.SECONDARY));
    }

    /** Aspect pool for the current player; 0 without a runtime or player. */
    int pool(String tag) {
        // Looks up the aspect, then the proxy, then its knowledge store through runtime accessors.
        // An unknown aspect or any runtime failure counts as 0.
        if (runtime == null || player.isEmpty()) return 0;
        try {
            LegacyObject aspect = runtime.accessor(TcAspectAccessors.AspectLookup.class).find(tag);
            if (aspect == null) return 0;
            TcAspectAccessors.Proxy proxy = runtime.accessor(TcAspectAccessors.Proxy.class,
                    runtime.accessor(TcAspectAccessors.Thaumcraft.class).proxy());
            return runtime.accessor(TcAspectAccessors.Knowledge.class, proxy.knowledge()).pool(player, aspect);
        } catch (RuntimeException unavailable) {
            return 0;
        }
    }

    private boolean affordable(TcResearchEntry entry) {
        // Every listed cost must be covered by the pool. An empty cost map counts as affordable.
        for (Map.Entry<String, Integer> cost : entry.aspects().entrySet())
            if (pool(cost.getKey()) < cost.getValue()) return false;
        return true;
    }

    // --- shared helpers -----------------------------------------------------------------------

    Font font() {
        return f_96547_;
    }

    String translate(String key) {
        // Without a runtime the raw key is returned. renderTooltips relies on this echo to hide
        // untranslated subtitles.
        return runtime == null ? key : TcThaumonomicon.translate(runtime, key);
    }

    String name(String key) {
        // Builds the translation key from the entry key, e.g. entry ALUMENTUM looks up
        // "tc.research_name.ALUMENTUM".
        return translate("tc.research_name." + key);
    }

    String subtitle(String key) {
        return translate("tc.research_text." + key);
    }

    String aspectName(String tag) {
        return AspectIcons.name(tag);
    }

    String clipText(String text, int width) {
        // Delegates to BookChrome.clip with this screen's font so text fits the given width in
        // canvas units.
        return BookChrome.clip(f_96547_, text, width);
    }

    ItemStack item(LegacyStack stack) {
        // The cache lookup runs first, so the runtime is asked about a given stack at most once
        // per screen instance.
        return items.computeIfAbsent(stack, key -> {
            if (runtime == null) return ItemStack.f_41583_;
            try {
                // Wildcard metadata (32767) is shown as metadata 0.
                LegacyStack fixed = key.metadata() == TcThaumonomicon.WILDCARD
                        ? new LegacyStack(key.key(), 0, Math.max(1, key.count()), key.snbt()) : key;
                // Any stack that maps to nothing, or throws while mapping, is shown as the empty
                // stack. Callers skip drawing empty stacks.
                return runtime.mappings().toHost("mfcl:item_stack", runtime.stack(fixed), ItemStack.class)
                        .orElse(ItemStack.f_41583_);
            } catch (RuntimeException unmapped) {
                return ItemStack.f_41583_;
            }
        });
    }

    void renderAspect(GuiGraphics g, String tag, int x, int y) {
        TcAspect aspect = aspects.get(tag);
        // Unknown tags still get an icon: a grey placeholder aspect built with the same tag.
        AspectIcons.render(g, aspect == null ? new TcAspect(tag, 0x808080, "", List.of()) : aspect, x, y);
    }

    // --- per-frame motion ---------------------------------------------------------------------

    void renderIcon(GuiGraphics g, TcResearchEntry entry, float x, float y, float size) {
        // Pushes the pose, moves to (x, y) and scales by size, so icons are laid out as 16x16 at
        // the origin; popping restores the caller's transform. A texture id that does not parse to
        // a location draws nothing.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, y, 0);
        g.m_280168_().m_85841_(size, size, 1f);
        if (entry.iconItem() != null) {
            ItemStack stack = item(entry.iconItem());
            if (!stack.m_41619_()) g.m_280480_(stack, 0, 0);
        } else {
            ResourceLocation texture = ResourceLocation.m_135820_(entry.iconTexture());
            if (texture != null) {
                com.mojang.blaze3d.systems.RenderSystem.enableBlend();
                g.m_280411_(texture, 0, 0, 16, 16, 0, 0, 1, 1, 1, 1);
                com.mojang.blaze3d.systems.RenderSystem.disableBlend();
            }
        }
        g.m_280168_().m_85849_();
    }

    private float animate(String id, boolean on) {
        // Moves the stored level toward 1 while on and toward 0 otherwise, stepping by the last
        // frame time at rate 14. The result is stored for the next frame.
        float value = BookChrome.approach(motion.getOrDefault(id, 0f), on ? 1f : 0f, frame, 14f);
        motion.put(id, value);
        return value;
    }

    private void sound(String id, float volume, float jitter) {
        // Plays a sound from the thaumcraft namespace. Pitch is 1 plus a random value up to
        // jitter, so a jitter of 0.1 gives 1.0..1.1.
        f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(
                SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("thaumcraft", id)),
                1f + random.nextFloat() * jitter, volume));
    }

    private void show(Component message) {
        // The message lasts 2.6 seconds; renderToast fades it out over the final 400 ms.
        toast = message.getString();
        toastUntil = System.currentTimeMillis() + 2600;
    }

    // --- map navigation -----------------------------------------------------------------------

    /** Pan keyed by category; starts centred on the visible entries. */
    private float[] pan() {
        // Built once per category and then cached, using visibility at that moment. Example:
        // visible columns 2..6 and rows -1..3 give pan (-(2+6)/2*30, -(-1+3)/2*30) = (-120, -30),
        // which puts cell (4, 1) at the map centre. A category with no visible entries starts at
        // (0, 0).
        return PANS.computeIfAbsent(String.valueOf(category), key -> {
            TcResearchCategory c = current();
            if (c == null) return new float[] { 0, 0 };
            int minC = Integer.MAX_VALUE, maxC = Integer.MIN_VALUE, minR = Integer.MAX_VALUE, maxR = Integer.MIN_VALUE;
            for (TcResearchEntry entry : c.entries()) {
                if (!visible(entry)) continue;
                minC = Math.min(minC, entry.column());
                maxC = Math.max(maxC, entry.column());
                minR = Math.min(minR, entry.row());
                maxR = Math.max(maxR, entry.row());
            }
            if (minC == Integer.MAX_VALUE) return new float[] { 0, 0 };
            return new float[] { -(minC + maxC) / 2f * UNIT, -(minR + maxR) / 2f * UNIT };
        });
    }

    private float nodeX(TcResearchEntry entry) {
        float[] pan = pan();
        // Map centre plus the panned cell offset, all scaled by zoom. With pan x -120, column 4
        // and zoom 1 the node sits at left + 130 + 150 + 0 = left + 280.
        return left + MAP_X + MAP_W / 2f + (pan[0] + entry.column() * UNIT) * zoom;
    }

    private float nodeY(TcResearchEntry entry) {
        float[] pan = pan();
        return top + MAP_Y + MAP_H / 2f + (pan[1] + entry.row() * UNIT) * zoom;
    }

    private boolean inMap(double x, double y) {
        // The bounds are half-open, matching the hit tests in inside().
        return x >= left + MAP_X && x < left + MAP_X + MAP_W && y >= top + MAP_Y && y < top + MAP_Y + MAP_H;
    }

    private TcResearchEntry nodeAt(double x, double y) {
        TcResearchCategory c = current();
        if (c == null || !inMap(x, y)) return null;
        // Half the node size at the current zoom, 12 units at zoom 1. Nodes are hit-tested as
        // squares, even the ones drawn round or hexagonal.
        float half = NODE * zoom / 2f;
        // Returns the first visible entry in category order whose square contains the point, so
        // where nodes overlap the earlier entry wins.
        for (TcResearchEntry entry : c.entries()) {
            if (visible(entry) && Math.abs(x - nodeX(entry)) <= half && Math.abs(y - nodeY(entry)) <= half)
                return entry;
        }
        return null;
    }

    private String categoryAt(double x, double y) {
        if (x < left + SIDE_X || x >= left + SIDE_X + SIDE_W) return null;
        // Rows are hit-tested from 14 units below SIDE_Y. Example: y = top + 38 + 14 + 30 gives
        // floor(30/26) = 1, i.e. the second shown row, plus sideScroll.
        int index = (int) Math.floor((y - top - SIDE_Y - 14.0) / ROW) + sideScroll;
        List<TcResearchCategory> list = categories();
        // Excludes points above the first row, rows past the list end, and rows scrolled out of
        // the 7-row window.
        if (y < top + SIDE_Y + 14 || index < 0 || index >= list.size()
                || index - sideScroll >= visibleRows()) return null;
        return list.get(index).key();
    }

    private int visibleRows() {
        // Fixed at 7 rows, which fit the 216-unit sidebar below its label. The scrollbar, hit test
        // and scroll clamp all read it.
        return 7;
    }

    private boolean inside(double x, double y, int bx, int by, int w, int h) {
        // bx and by are offsets from the window origin, the same frame that Control and Menu
        // positions use.
        return x >= left + bx && x < left + bx + w && y >= top + by && y < top + by + h;
    }

    // --- header -------------------------------------------------------------------------------

    private record Control(String id, Component label, int x, int w, boolean primary) {}

    /**
     * Players without the permission get no controls at all, so the header's hover and click loops
     * do nothing for them.
     */
    private List<Control> controls() {
        List<Control> result = new ArrayList<>();
        if (!mayCheat()) return result;
        // Controls are placed right to left from x 440: the toggle first, then reload, all_reset
        // and all_complete, each 4 units left of the previous one. A toggle label 40 wide plus 14
        // padding lands at x 440 - 54 = 386.
        int x = WIDTH - INSET;
        Component toggle = Component.m_237115_(cheat ? "book.tcmodernlib.cheat.on" : "book.tcmodernlib.cheat.off");
        int w = f_96547_.m_92852_(toggle) + 14;
        result.add(new Control("toggle", toggle, x -= w, w, cheat));
        if (cheat) {
            for (String id : List.of("reload", "all_reset", "all_complete")) {
                Component label = Component.m_237115_("book.tcmodernlib.cheat." + id);
                int lw = f_96547_.m_92852_(label) + 12;
                result.add(new Control(id, label, x -= lw + 4, lw, false));
            }
        }
        return result;
    }

    private void control(String id) {
        switch (id) {
            case "toggle" -> {
                // When opened from another book with cheat on, the toggle closes the screen;
                // m_7379_ then turns cheat off and returns to that book.
                if (originalBook != null && cheat) { m_7379_(); return; }
                cheat = !cheat;
                // Turning cheat on or off changes which categories and nodes are visible, so the
                // book state is rebuilt.
                refresh();
                sound("cameraclack", 0.4f, 0);
            }
            case "reload" -> {
                BookNetwork.send(new BookNetwork.Action(BookNetwork.Kind.RELOAD, "", false));
                sound("cameraclack", 0.4f, 0);
            }
            // The bulk actions only open a confirm menu. The packet is sent when its single item
            // is clicked.
            case "all_complete" -> confirm(Component.m_237115_("book.tcmodernlib.cheat.all_complete"),
                    () -> BookNetwork.send(new BookNetwork.Action(BookNetwork.Kind.ALL_COMPLETE, "", false)));
            case "all_reset" -> confirm(Component.m_237115_("book.tcmodernlib.cheat.all_reset"),
                    () -> BookNetwork.send(new BookNetwork.Action(BookNetwork.Kind.ALL_RESET, "", false)));
            default -> { }
        }
    }

    private void confirm(Component what, Runnable action) {
        // Replaces any open menu with one red item at canvas offset (310, 32). renderMenu clamps
        // the position so the menu stays inside the window.
        menu = new Menu(310, 32,
                List.of(new MenuItem(Component.m_237110_("book.tcmodernlib.cheat.confirm", what), action, true)));
    }

    // --- rendering ----------------------------------------------------------------------------

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        long now = System.nanoTime();
        // The first frame gets 0. After that, the step is the elapsed nanoseconds converted to
        // seconds and capped at 0.1.
        frame = lastFrame == 0 ? 0 : Math.min(0.1f, (now - lastFrame) / 1_000_000_000f);
        lastFrame = now;
        // The mouse position moves to canvas units here, matching the scaled pose pushed below.
        int x = Math.round(mouseX / scale);
        int y = Math.round(mouseY / scale);
        g.m_280168_().m_85836_();
        // Everything drawn until the matching pop uses canvas coordinates. Only the map's scissor
        // rectangle has to convert back to window pixels.
        g.m_280168_().m_85841_(scale, scale, 1f);
        m_280273_(g);
        BookChrome.window(g, left, top, WIDTH, HEIGHT);
        renderHeader(g, x, y);
        renderSidebar(g, x, y);
        renderMap(g, x, y);
        // Draw order sets the layering: the reader covers the map, the menu covers the reader,
        // then the toast. Tooltips are skipped while a menu is open.
        if (reader != null) renderReader(g, x, y);
        if (menu != null) renderMenu(g, x, y);
        renderToast(g);
        if (menu == null) renderTooltips(g, x, y);
        g.m_280168_().m_85849_();
    }

    private void renderHeader(GuiGraphics g, int mouseX, int mouseY) {
        BookChrome.bookIcon(g, left + INSET, top + 15);
        BookChrome.text(g, f_96547_, f_96539_, left + INSET + 22, top + 19, BookChrome.TEXT);
        TcResearchCategory c = current();
        // The category subtitle needs both a selection and a runtime for its name lookup. It
        // starts 4 units after the title's width.
        if (c != null && runtime != null) {
            BookChrome.text(g, f_96547_, "- " + TcThaumonomicon.categoryName(runtime, c.key()),
                    left + INSET + 26 + f_96547_.m_92852_(f_96539_), top + 19, BookChrome.FAINT);
        }
        for (Control control : controls()) {
            // Header controls light up only while no menu is open, because clicks then go to the
            // menu first.
            boolean hot = menu == null && inside(mouseX, mouseY, control.x(), 15, control.w(), 13);
            float lift = animate("control:" + control.id(), hot);
            // The toggle plate draws in warning red, with a pink label, whenever cheat is on.
            boolean warn = cheat && control.id().equals("toggle");
            BookChrome.plate(g, left + control.x(), top + 15, control.w(), 13, lift, warn);
            BookChrome.text(g, f_96547_, control.label(), left + control.x() + 6, top + 18, warn ? 0xFFFFB3A8 : BookChrome.TEXT);
        }
    }

    private void renderSidebar(GuiGraphics g, int mouseX, int mouseY) {
        BookChrome.card(g, left + SIDE_X, top + SIDE_Y, SIDE_W, SIDE_H);
        BookChrome.label(g, f_96547_, Component.m_237115_("book.tcmodernlib.categories"),
                left + SIDE_X + 8, top + SIDE_Y + 5);
        List<TcResearchCategory> list = categories();
        // Hover is suppressed while a menu or the reader is open, so rows fade back to normal.
        String hovered = menu == null && reader == null ? categoryAt(mouseX, mouseY) : null;
        for (int i = 0; i < visibleRows() && sideScroll + i < list.size(); i++) {
            TcResearchCategory c = list.get(sideScroll + i);
            // Rows are drawn from 16 units below SIDE_Y with a 3-unit gap between them, while
            // categoryAt hit-tests from 14.
            int rx = left + SIDE_X + 4, ry = top + SIDE_Y + 16 + i * ROW;
            boolean selected = c.key().equals(category);
            float hot = animate("cat:" + c.key(), c.key().equals(hovered));
            // The selected row gets a translucent purple fill plus a thin accent bar at its left
            // edge. Other rows blend from transparent to faint white as hover rises.
            BookChrome.round(g, rx, ry, SIDE_W - 8, ROW - 3, 6, selected ? BookChrome.alpha(BookChrome.ACCENT, 0.3f)
                    : BookChrome.mix(0x00FFFFFF, 0x55FFFFFF, hot));
            if (selected) BookChrome.round(g, rx, ry + 5, 2, ROW - 13, 1, BookChrome.ACCENT_LIGHT);
            ResourceLocation icon = ResourceLocation.m_135820_(c.icon());
            if (icon != null) {
                com.mojang.blaze3d.systems.RenderSystem.enableBlend();
                g.m_280411_(icon, rx + 5, ry + 3, 16, 16, 0, 0, 1, 1, 1, 1);
                com.mojang.blaze3d.systems.RenderSystem.disableBlend();
            }
            String name = runtime == null ? c.key() : TcThaumonomicon.categoryName(runtime, c.key());
            g.m_280056_(f_96547_, BookChrome.clip(f_96547_, name, 68), rx + 25, ry + 3,
                    selected ? BookChrome.TEXT : BookChrome.mix(BookChrome.MUTED, BookChrome.TEXT, hot), false);
            // Counts non-virtual entries only. For example, 3 of 4 done draws a purple bar at
            // 0.75; all done turns it green; a category with no counted entries shows 0.
            int total = 0, have = 0;
            for (TcResearchEntry entry : c.entries()) {
                if (entry.has(TcResearchEntry.Flag.VIRTUAL)) continue;
                total++;
                if (done(entry)) have++;
            }
            BookChrome.progress(g, rx + 25, ry + 15, 66, 2,
                    total == 0 ? 0 : (float) have / total, have == total && total > 0 ? BookChrome.GOOD : BookChrome.ACCENT);
        }
        // Example with 10 categories: max 3 and track height 7*26-3 = 179, so the thumb is max(10,
        // 179*7/10) ≈ 125 tall and moves (179-125)*sideScroll/3 per scroll step.
        int max = Math.max(0, list.size() - visibleRows());
        if (max > 0) {
            float trackY = top + SIDE_Y + 16, trackH = visibleRows() * ROW - 3;
            float thumb = Math.max(10, trackH * visibleRows() / list.size());
            BookChrome.round(g, left + SIDE_X + SIDE_W - 4, trackY + (trackH - thumb) * sideScroll / max, 2, thumb, 1,
                    BookChrome.alpha(BookChrome.ACCENT_LIGHT, 0.6f));
        }
    }

    private void renderMap(GuiGraphics g, int mouseX, int mouseY) {
        TcResearchCategory c = current();
        // The starfield offset follows the pan, so the background scrolls with the map.
        BookChrome.starfield(g, left + MAP_X, top + MAP_Y, MAP_W, MAP_H, pan()[0] * zoom + MAP_W / 2f, pan()[1] * zoom + MAP_H / 2f);
        BookChrome.panel(g, left + MAP_X, top + MAP_Y, MAP_W, MAP_H, 0);
        if (c == null) {
            BookChrome.centered(g, f_96547_, Component.m_237115_("book.tcmodernlib.empty"),
                    left + MAP_X + MAP_W / 2, top + MAP_Y + MAP_H / 2, BookChrome.FAINT);
            return;
        }
        // Arcs first, nodes on top; the map clips to its window.
        g.m_280588_(Math.round((left + MAP_X + 1) * scale), Math.round((top + MAP_Y + 1) * scale),
                Math.round((left + MAP_X + MAP_W - 1) * scale), Math.round((top + MAP_Y + MAP_H - 1) * scale));
        // Hover is disabled under a menu or the reader, so arcs and nodes do not highlight through
        // them.
        TcResearchEntry hovered = menu == null && reader == null ? nodeAt(mouseX, mouseY) : null;
        for (TcResearchEntry entry : c.entries()) {
            if (!visible(entry)) continue;
            // Arcs are drawn only to parents in the same category that are themselves visible.
            // Cross-category parents get no line.
            for (String key : entry.parents()) {
                TcResearchEntry parent = byKey.get(key);
                if (parent == null || !parent.category().equals(c.key()) || !visible(parent)) continue;
                boolean lit = done(parent);
                // A finished entry's arcs are lilac, arcs from a finished parent gold, and the
                // rest faint white. Any arc touching the hovered node turns solid lilac.
                int color = done(entry) ? BookChrome.alpha(BookChrome.ACCENT_LIGHT, 0.75f)
                        : lit ? BookChrome.alpha(BookChrome.GOLD, 0.55f) : 0x30FFFFFF;
                if (entry == hovered || parent == hovered) color = BookChrome.ACCENT_LIGHT;
                BookChrome.line(g, nodeX(parent), nodeY(parent), nodeX(entry), nodeY(entry),
                        Math.max(1f, 1.6f * zoom), color);
            }
        }
        // A 0..1 sine wave with a period of about 1.9 seconds (2π × 300 ms), used to pulse the
        // rings of unlockable nodes.
        float pulse = (float) (0.5 + 0.5 * Math.sin(System.currentTimeMillis() / 300.0));
        for (TcResearchEntry entry : c.entries()) {
            if (!visible(entry)) continue;
            float cx = nodeX(entry), cy = nodeY(entry), size = NODE * zoom, half = size / 2;
            // Skips nodes whose centre lies more than one node size outside the map; the scissor
            // clips the ones left partly visible.
            if (cx < left + MAP_X - size || cx > left + MAP_X + MAP_W + size
                    || cy < top + MAP_Y - size || cy > top + MAP_Y + MAP_H + size) continue;
            // open means not done but unlockable. ghost marks nodes that show only because cheat
            // is on, and gives them a red ring.
            boolean isDone = done(entry), open = !isDone && unlockable(entry), ghost = cheat && !normallyVisible(entry);
            float hot = animate("node:" + entry.key(), entry == hovered);
            if (entry.warp() > 0) BookChrome.circle(g, cx, cy, half + 5, BookChrome.alpha(0xFF9A2BD8, 0.25f));
            if (hot > 0.01f) BookChrome.circle(g, cx, cy, half + 4, BookChrome.alpha(BookChrome.ACCENT, 0.25f * hot));
            int fill = isDone ? 0xFF2A2740 : open ? 0xFF262331 : 0xFF17181F;
            int ring = isDone ? BookChrome.ACCENT_LIGHT : open ? BookChrome.alpha(BookChrome.GOLD, 0.55f + 0.45f * pulse) : 0x40FFFFFF;
            if (ghost) ring = BookChrome.alpha(BookChrome.WARN, 0.8f);
            // Shape depends on the flags: ROUND draws a circle, buyable entries a hexagon one unit
            // larger, and everything else a rounded square. SPECIAL adds an outer gold ring.
            if (entry.has(TcResearchEntry.Flag.ROUND)) {
                BookChrome.circle(g, cx, cy, half, fill);
                BookChrome.ring(g, cx - half, cy - half, size, size, half, 1.4f * zoom, ring);
            } else if (buyable(entry)) {
                BookChrome.hex(g, cx, cy, half + 1, fill);
                BookChrome.hexRing(g, cx, cy, half + 1, 1.4f * zoom, ring);
            } else {
                BookChrome.round(g, cx - half, cy - half, size, size, 6 * zoom, fill);
                BookChrome.ring(g, cx - half, cy - half, size, size, 6 * zoom, 1.4f * zoom, ring);
            }
            if (entry.has(TcResearchEntry.Flag.SPECIAL))
                BookChrome.ring(g, cx - half - 3, cy - half - 3, size + 6, size + 6, 8 * zoom, 1, BookChrome.alpha(BookChrome.GOLD, 0.8f));
            renderIcon(g, entry, cx - 8 * zoom, cy - 8 * zoom, zoom);
            // Locked nodes get a dark translucent cover over the icon.
            if (!isDone && !open) BookChrome.round(g, cx - half, cy - half, size, size, 6 * zoom, 0x99101118);
        }
        // While a node is being dragged, a preview snaps to the cell under the cursor. It is
        // purple when the cell is free and red when another non-virtual entry sits there.
        if (movingNode && pressed != null) {
            int[] cell = cellAt(mouseX, mouseY);
            float gx = left + MAP_X + MAP_W / 2f + (pan()[0] + cell[0] * UNIT) * zoom,
                    gy = top + MAP_Y + MAP_H / 2f + (pan()[1] + cell[1] * UNIT) * zoom, half = NODE * zoom / 2;
            boolean free = free(pressed, cell[0], cell[1]);
            BookChrome.round(g, gx - half, gy - half, NODE * zoom, NODE * zoom, 6 * zoom,
                    BookChrome.alpha(free ? BookChrome.ACCENT : BookChrome.WARN, 0.25f));
            BookChrome.ring(g, gx - half, gy - half, NODE * zoom, NODE * zoom, 6 * zoom, 1.4f,
                    free ? BookChrome.ACCENT_LIGHT : BookChrome.WARN);
            renderIcon(g, pressed, gx - 8 * zoom, gy - 8 * zoom, zoom);
        }
        // Turns the scissor off before the hint and the info panel, so neither is clipped.
        g.m_280618_();
        BookChrome.text(g, f_96547_, Component.m_237115_(cheat ? "book.tcmodernlib.hint.cheat" : "book.tcmodernlib.hint"),
                left + MAP_X + 8, top + MAP_Y + MAP_H - 12, BookChrome.FAINT);
        // The debug panel appears only while cheating and hovering a node.
        if (cheat && hovered != null) renderInfo(g, hovered);
    }

    private void renderInfo(GuiGraphics g, TcResearchEntry entry) {
        List<String> lines = new ArrayList<>();
        lines.add(entry.key());
        // A null source means the entry has no JSON file, and the panel shows the "code" label
        // instead.
        String source = ResearchLoader.source(entry.key());
        lines.add(Component.m_237110_("book.tcmodernlib.info.source",
                source == null ? Component.m_237115_("book.tcmodernlib.info.code") : Component.m_237113_(source)).getString());
        lines.add(Component.m_237110_("book.tcmodernlib.info.position",
                entry.column(), entry.row(), entry.complexity()).getString());
        if (!entry.flags().isEmpty()) lines.add(Component.m_237110_("book.tcmodernlib.info.flags",
                String.join(", ", entry.flags().stream().map(f -> f.name().toLowerCase(java.util.Locale.ROOT)).toList())).getString());
        if (!entry.aspects().isEmpty()) lines.add(Component.m_237110_("book.tcmodernlib.info.aspects",
                String.join(", ", entry.aspects().entrySet().stream().map(e -> e.getKey() + "\u00d7" + e.getValue()).toList())).getString());
        // Note costs are listed only when they differ from the aspect costs.
        if (!entry.noteAspects().equals(entry.aspects()))
            lines.add(Component.m_237110_("book.tcmodernlib.info.note_aspects",
                    String.join(", ", entry.noteAspects().keySet())).getString());
        if (!entry.parents().isEmpty()) lines.add(Component.m_237110_("book.tcmodernlib.info.parents",
                String.join(", ", entry.parents())).getString());
        if (!entry.hiddenParents().isEmpty()) lines.add(Component.m_237110_("book.tcmodernlib.info.hidden_parents",
                String.join(", ", entry.hiddenParents())).getString());
        if (!entry.siblings().isEmpty()) lines.add(Component.m_237110_("book.tcmodernlib.info.siblings",
                String.join(", ", entry.siblings())).getString());
        List<String> triggers = new ArrayList<>();
        // Item triggers are listed first as key@metadata, then entity and aspect triggers in that
        // order.
        entry.itemTriggers().forEach(stack -> triggers.add(stack.key() + "@" + stack.metadata()));
        triggers.addAll(entry.entityTriggers());
        triggers.addAll(entry.aspectTriggers());
        if (!triggers.isEmpty()) lines.add(Component.m_237110_("book.tcmodernlib.info.triggers",
                String.join(", ", triggers)).getString());
        if (entry.warp() > 0) lines.add(Component.m_237110_("book.tcmodernlib.info.warp", entry.warp()).getString());
        lines.add(Component.m_237110_("book.tcmodernlib.info.pages", entry.pages().size()).getString());
        // The panel is 156 wide and text wraps at 144. Eight wrapped lines give a height of 8*10 +
        // 10 = 90.
        int w = 156, lineH = 10;
        List<FormattedCharSequence> wrapped = new ArrayList<>();
        for (String line : lines) wrapped.addAll(f_96547_.m_92923_(Component.m_237113_(line), w - 12));
        int h = wrapped.size() * lineH + 10;
        // Anchored to the map's top-right corner, 6 units in.
        int x = left + MAP_X + MAP_W - w - 6, y = top + MAP_Y + 6;
        BookChrome.round(g, x, y, w, h, 6, 0xE6101118);
        BookChrome.ring(g, x, y, w, h, 6, 1, BookChrome.alpha(BookChrome.WARN, 0.5f));
        for (int i = 0; i < wrapped.size(); i++)
            g.m_280649_(f_96547_, wrapped.get(i), x + 6, y + 5 + i * lineH, i == 0 ? 0xFFFFB3A8 : BookChrome.MUTED, false);
    }

    private void renderReader(GuiGraphics g, int mouseX, int mouseY) {
        BookChrome.starfield(g, left + INSET - 4, top + HEADER, WIDTH - 32, HEIGHT - 46, 0, 0);
        // The left page sits at x 44 and the right page at 44 + 176 + 40 = 260, both at y PAGE_Y.
        int leftPage = 44, rightPage = leftPage + PAGE_W + 40;
        // Reset every frame; renderSide may set them again for whatever sits under the cursor, and
        // renderTooltips reads them afterwards.
        reader.hoveredItem = ItemStack.f_41583_;
        reader.hoveredAspect = null;
        reader.renderSide(g, spread * 2, left + leftPage, top + PAGE_Y, mouseX, mouseY);
        reader.renderSide(g, spread * 2 + 1, left + rightPage, top + PAGE_Y, mouseX, mouseY);
        Component back = Component.m_237115_("book.tcmodernlib.back");
        int bw = f_96547_.m_92852_(back) + 14;
        float hot = animate("back", inside(mouseX, mouseY, INSET, 15, bw, 13));
        BookChrome.plate(g, left + INSET, top + 15, bw, 13, hot, false);
        BookChrome.text(g, f_96547_, back, left + INSET + 7, top + 18, BookChrome.TEXT);
        // The previous arrow shows when spread > 0. The next arrow shows while more sides exist:
        // with 5 sides, spreads 0..2 exist and at spread 2 the check (2+1)*2 < 5 fails.
        if (spread > 0) arrow(g, left + 30, top + PAGE_Y + PAGE_H / 2, -1, inside(mouseX, mouseY, 22, PAGE_Y + PAGE_H / 2 - 12, 20, 24));
        // These hit boxes match the ones m_6375_ tests, so the hover glow marks exactly what a
        // click will hit.
        if ((spread + 1) * 2 < reader.sides())
            arrow(g, left + WIDTH - 30, top + PAGE_Y + PAGE_H / 2, 1, inside(mouseX, mouseY, WIDTH - 42, PAGE_Y + PAGE_H / 2 - 12, 20, 24));
    }

    private void arrow(GuiGraphics g, float x, float y, int direction, boolean hot) {
        int color = hot ? BookChrome.ACCENT_LIGHT : BookChrome.MUTED;
        // Two short strokes meet at x + 4*direction, forming a chevron that points left for -1 and
        // right for 1.
        BookChrome.line(g, x + 4 * direction, y, x - 3 * direction, y - 7, 2, color);
        BookChrome.line(g, x + 4 * direction, y, x - 3 * direction, y + 7, 2, color);
    }

    private void renderMenu(GuiGraphics g, int mouseX, int mouseY) {
        int w = menu.width(f_96547_), h = menu.items().size() * 16 + 6;
        // Clamped so the menu ends at least 4 units inside the window's right and bottom edges.
        // m_6375_ and menuPoint repeat the same sums.
        int x = left + Math.min(menu.x(), WIDTH - w - 4), y = top + Math.min(menu.y(), HEIGHT - h - 4);
        g.m_280168_().m_85836_();
        // Pushed 300 forward in depth so the menu draws above item icons on the map.
        g.m_280168_().m_252880_(0, 0, 300);
        BookChrome.panel(g, x, y, w, h, BookChrome.PANEL);
        for (int i = 0; i < menu.items().size(); i++) {
            MenuItem item = menu.items().get(i);
            int iy = y + 3 + i * 16;
            // Rows are 16 units tall starting 3 below the menu top, the same geometry the click
            // handler uses to pick an index.
            boolean hot = mouseX >= x && mouseX < x + w && mouseY >= iy && mouseY < iy + 16;
            if (hot) g.m_280509_(x + 3, iy, x + w - 3, iy + 16,
                    item.danger() ? BookChrome.alpha(BookChrome.WARN, 0.35f) : BookChrome.alpha(BookChrome.ACCENT, 0.4f));
            g.m_280614_(f_96547_, item.label(), x + 10, iy + 4, item.danger() ? 0xFFFFB3A8 : BookChrome.TEXT, false);
        }
        g.m_280168_().m_85849_();
    }

    private void renderToast(GuiGraphics g) {
        if (toast == null) return;
        long remaining = toastUntil - System.currentTimeMillis();
        // An expired toast is cleared here, so the check is only on the render path.
        if (remaining <= 0) { toast = null; return; }
        // Alpha falls linearly over the last 400 ms. With 200 ms left, fade is 0.5.
        float fade = Math.min(1f, remaining / 400f);
        int w = f_96547_.m_92895_(toast) + 20, x = left + (WIDTH - w) / 2, y = top + HEIGHT - 28;
        g.m_280168_().m_85836_();
        // Depth 350 keeps the toast above the menu's 300.
        g.m_280168_().m_252880_(0, 0, 350);
        BookChrome.panel(g, x, y, w, 16, BookChrome.alpha(BookChrome.PLATE, fade));
        g.m_280056_(f_96547_, toast, x + 10, y + 4, BookChrome.alpha(BookChrome.TEXT, fade), false);
        g.m_280168_().m_85849_();
    }

    private void renderTooltips(GuiGraphics g, int mouseX, int mouseY) {
        // In reader mode only the reader's hovered item or aspect gets a tooltip, with the item
        // taking precedence, and map tooltips are skipped.
        if (reader != null) {
            if (!reader.hoveredItem.m_41619_()) g.m_280153_(f_96547_, reader.hoveredItem, mouseX, mouseY);
            else if (reader.hoveredAspect != null)
                g.m_280557_(f_96547_, Component.m_237113_(aspectName(reader.hoveredAspect)), mouseX, mouseY);
            return;
        }
        TcResearchEntry entry = nodeAt(mouseX, mouseY);
        if (entry == null) return;
        List<Component> lines = new ArrayList<>();
        lines.add(Component.m_237113_(name(entry.key())).m_130940_(ChatFormatting.AQUA));
        String subtitle = subtitle(entry.key());
        // The subtitle line is skipped when translate just returned its own key, i.e. when no
        // translation exists.
        if (!subtitle.isEmpty() && !subtitle.equals("tc.research_text." + entry.key()))
            lines.add(Component.m_237113_(subtitle).m_130940_(ChatFormatting.GRAY));
        // Shows the entry's state: done, locked, buyable with each aspect's pool/cost (red when
        // short), or note. This matches what activate would do on click.
        boolean isDone = done(entry), open = unlockable(entry);
        if (isDone) lines.add(Component.m_237115_("book.tcmodernlib.state.done").m_130940_(ChatFormatting.GREEN));
        else if (!open) lines.add(Component.m_237115_("book.tcmodernlib.state.locked").m_130940_(ChatFormatting.DARK_GRAY));
        else if (buyable(entry)) {
            lines.add(Component.m_237115_("book.tcmodernlib.state.buy").m_130940_(ChatFormatting.GOLD));
            entry.aspects().forEach((tag, amount) -> lines.add(Component.m_237113_(
                    "  " + aspectName(tag) + " " + pool(tag) + "/" + amount).m_130940_(pool(tag) >= amount ? ChatFormatting.GRAY : ChatFormatting.RED)));
        } else lines.add(Component.m_237115_("book.tcmodernlib.state.note").m_130940_(ChatFormatting.GOLD));
        if (entry.warp() > 0) lines.add(Component.m_237110_("book.tcmodernlib.state.warp", entry.warp()).m_130940_(ChatFormatting.DARK_PURPLE));
        if (cheat) {
            // While cheating, entries that only cheat reveals carry a ghost line.
            if (!normallyVisible(entry)) lines.add(Component.m_237115_("book.tcmodernlib.state.ghost").m_130940_(ChatFormatting.RED));
            lines.add(Component.m_237115_("book.tcmodernlib.state.cheat").m_130940_(ChatFormatting.DARK_GRAY));
        }
        g.m_280666_(f_96547_, lines, mouseX, mouseY);
    }

    // --- input --------------------------------------------------------------------------------

    private void open(TcResearchEntry entry) {
        // A standalone book opens the reader on the entry at its first spread. A book opened from
        // the original browser asks BookClient to preview the entry there; when that returns
        // false, a toast says the preview is unavailable.
        if (originalBook == null) {
            reader = new BookReader(this, entry, cheat, completed, PAGE_W, PAGE_H);
            spread = 0;
        } else if (!BookClient.Opening.preview(this, originalBook, entry.key())) previewFailed();
    }

    /** Shows a toast when the entry preview cannot be opened. */
    void previewFailed() {
        show(Component.m_237115_("book.tcmodernlib.preview.unavailable"));
    }

    private void activate(TcResearchEntry entry) {
        // Cheat or completion opens the entry without any cost checks.
        if (cheat || done(entry)) {
            open(entry);
            return;
        }
        if (!unlockable(entry)) {
            show(Component.m_237115_("book.tcmodernlib.toast.locked"));
            return;
        }
        // Buying needs the full aspect pool on the client side first. Otherwise a note request is
        // sent and confirmed by toast.
        if (buyable(entry)) {
            if (!affordable(entry)) {
                show(Component.m_237115_("book.tcmodernlib.toast.points"));
                return;
            }
            BookNetwork.send(new BookNetwork.Action(BookNetwork.Kind.BUY, entry.key(), false));
            sound("cameraclack", 0.4f, 0);
        } else {
            BookNetwork.send(new BookNetwork.Action(BookNetwork.Kind.NOTE, entry.key(), false));
            show(Component.m_237110_("book.tcmodernlib.toast.note", name(entry.key())));
            sound("write", 0.3f, 0);
        }
    }

    /**
     * The "parents" and "dependents" variants send the same kind with the cascade flag set to
     * true.
     */
    private void researchMenu(TcResearchEntry entry, int x, int y) {
        List<MenuItem> items = new ArrayList<>();
        String key = entry.key();
        items.add(new MenuItem(Component.m_237115_("book.tcmodernlib.menu.complete"),
                () -> action(BookNetwork.Kind.COMPLETE, key, false), false));
        items.add(new MenuItem(Component.m_237115_("book.tcmodernlib.menu.complete_parents"),
                () -> action(BookNetwork.Kind.COMPLETE, key, true), false));
        items.add(new MenuItem(Component.m_237115_("book.tcmodernlib.menu.revoke"),
                () -> action(BookNetwork.Kind.REVOKE, key, false), true));
        items.add(new MenuItem(Component.m_237115_("book.tcmodernlib.menu.revoke_dependents"),
                () -> action(BookNetwork.Kind.REVOKE, key, true), true));
        items.add(new MenuItem(Component.m_237115_("book.tcmodernlib.menu.copy_key"), () -> {
            // Copies the key to the clipboard, then confirms with a toast.
            f_96541_.f_91068_.m_90911_(key);
            show(Component.m_237110_("book.tcmodernlib.toast.copied", key));
        }, false));
        String source = ResearchLoader.source(key);
        // Edit and delete appear only for entries loaded from JSON. Delete goes through a confirm
        // menu and sends the source, not the key.
        if (source != null) {
            items.add(new MenuItem(Component.m_237115_("book.tcmodernlib.menu.edit"), () -> edit(source), false));
            items.add(new MenuItem(Component.m_237115_("book.tcmodernlib.menu.delete"), () -> confirm(
                    Component.m_237110_("book.tcmodernlib.menu.delete_named", key),
                    () -> BookNetwork.send(new BookNetwork.Action(BookNetwork.Kind.DELETE, source, false))), true));
        } else items.add(new MenuItem(Component.m_237115_("book.tcmodernlib.menu.code"),
                () -> show(Component.m_237115_("book.tcmodernlib.toast.code")), false));
        // Stored relative to the window origin, as renderMenu and m_6375_ expect.
        menu = new Menu(x - left, y - top, items);
    }

    private void categoryMenu(String key, int x, int y) {
        // Complete, reset and new category are always offered. Edit and delete are added only when
        // the category came from JSON.
        List<MenuItem> items = new ArrayList<>(List.of(
                new MenuItem(Component.m_237115_("book.tcmodernlib.menu.category_complete"),
                        () -> action(BookNetwork.Kind.CATEGORY_COMPLETE, key, false), false),
                new MenuItem(Component.m_237115_("book.tcmodernlib.menu.category_reset"),
                        () -> action(BookNetwork.Kind.CATEGORY_RESET, key, false), true),
                new MenuItem(Component.m_237115_("book.tcmodernlib.menu.new_category"),
                        () -> f_96541_.m_91152_(new CategoryEditorScreen(this, "", ResearchForm.newCategory())), false)));
        String source = ResearchLoader.source(key);
        if (source != null) {
            items.add(new MenuItem(Component.m_237115_("book.tcmodernlib.menu.edit_category"), () -> edit(source), false));
            items.add(new MenuItem(Component.m_237115_("book.tcmodernlib.menu.delete_category"), () -> confirm(
                    Component.m_237110_("book.tcmodernlib.menu.delete_named", key),
                    () -> BookNetwork.send(new BookNetwork.Action(BookNetwork.Kind.DELETE, source, false))), true));
        }
        menu = new Menu(x - left, y - top, items);
    }

    private void slotMenu(int column, int row, int x, int y) {
        List<MenuItem> items = new ArrayList<>();
        // New research at the clicked cell needs a selected category; new category is always
        // offered.
        if (category != null) items.add(new MenuItem(Component.m_237110_("book.tcmodernlib.menu.new_research", column, row),
                () -> f_96541_.m_91152_(new ResearchEditorScreen(this, "", ResearchForm.newResearch(category, column, row))), false));
        items.add(new MenuItem(Component.m_237115_("book.tcmodernlib.menu.new_category"),
                () -> f_96541_.m_91152_(new CategoryEditorScreen(this, "", ResearchForm.newCategory())), false));
        menu = new Menu(x - left, y - top, items);
    }

    private void edit(String source) {
        // A null JSON text means there is no editable file, and the same "code" toast as the
        // research menu is shown.
        String text = ResearchLoader.json(source);
        if (text == null) {
            show(Component.m_237115_("book.tcmodernlib.toast.code"));
            return;
        }
        try {
            ResearchForm form = ResearchForm.of(JsonParser.parseString(text).getAsJsonObject());
            // The parsed form's category flag picks the editor. A parse or shape error shows its
            // message as a toast instead of opening anything.
            f_96541_.m_91152_(form.category ? new CategoryEditorScreen(this, source, form)
                    : new ResearchEditorScreen(this, source, form));
        } catch (RuntimeException malformed) {
            show(Component.m_237113_(String.valueOf(malformed.getMessage())));
        }
    }

    private int[] cellAt(double x, double y) {
        float[] pan = pan();
        // Inverse of nodeX, rounded to the nearest cell. With pan x -120, zoom 1 and x = left +
        // 295, ((15)/1 + 120)/30 = 4.5 rounds to column 5.
        int col = (int) Math.round(((x - left - MAP_X - MAP_W / 2f) / zoom - pan[0]) / UNIT);
        int row = (int) Math.round(((y - top - MAP_Y - MAP_H / 2f) / zoom - pan[1]) / UNIT);
        return new int[] { col, row };
    }

    private boolean free(TcResearchEntry moving, int column, int row) {
        TcResearchCategory c = current();
        if (c == null) return false;
        for (TcResearchEntry other : c.entries()) {
            // The entry being moved and virtual entries never block a cell. Without a current
            // category nothing counts as free.
            if (other != moving && !other.has(TcResearchEntry.Flag.VIRTUAL) && other.column() == column && other.row() == row)
                return false;
        }
        return true;
    }

    private void action(BookNetwork.Kind kind, String key, boolean cascade) {
        // Sends the cheat action for one key, with cascade as given, and plays the click sound.
        BookNetwork.send(new BookNetwork.Action(kind, key, cascade));
        sound("cameraclack", 0.4f, 0);
    }

    /**
     * Mouse press: raw coordinates are divided by scale before any hit testing.
     */
    @Override
    public boolean m_6375_(double rawX, double rawY, int button) {
        // All logic runs on the canvas; the click arrives in real pixels.
        double x = rawX / scale, y = rawY / scale;
        if (menu != null) {
            int w = menu.width(f_96547_), mx = left + Math.min(menu.x(), WIDTH - w - 4);
            int h = menu.items().size() * 16 + 6, my = top + Math.min(menu.y(), HEIGHT - h - 4);
            int index = (int) Math.floor((y - my - 3) / 16);
            MenuItem chosen = x >= mx && x < mx + w && index >= 0 && index < menu.items().size()
                    ? menu.items().get(index) : null;
            // The menu closes before the chosen action runs. That way an action such as delete can
            // open its own confirm menu. A click outside every item just dismisses the menu.
            menu = null;
            if (chosen != null) chosen.action().run();
            return true;
        }
        for (Control control : controls()) {
            if (inside(x, y, control.x(), 15, control.w(), 13)) { control(control.id()); return true; }
        }
        // While reading, every click is consumed: back, previous or next spread, or nothing.
        if (reader != null) {
            Component back = Component.m_237115_("book.tcmodernlib.back");
            if (inside(x, y, INSET, 15, f_96547_.m_92852_(back) + 14, 13)) {
                reader = null;
                sound("page", 0.5f, 0.1f);
                return true;
            }
            int py = PAGE_Y + PAGE_H / 2;
            if (spread > 0 && inside(x, y, 22, py - 12, 20, 24)) {
                spread--;
                sound("page", 0.6f, 0.1f);
                return true;
            }
            if ((spread + 1) * 2 < reader.sides() && inside(x, y, WIDTH - 42, py - 12, 20, 24)) {
                spread++;
                sound("page", 0.6f, 0.1f);
                return true;
            }
            return true;
        }
        String clickedCategory = categoryAt(x, y);
        if (clickedCategory != null) {
            // A right-click opens the category menu only while cheating; any other click selects
            // the row, with a sound only if the selection changes.
            if (button == 1 && cheat) categoryMenu(clickedCategory, (int) x, (int) y);
            else if (!clickedCategory.equals(category)) {
                category = clickedCategory;
                sound("page", 0.4f, 0.1f);
            }
            return true;
        }
        if (inMap(x, y)) {
            TcResearchEntry entry = nodeAt(x, y);
            // A right-click on a node opens its menu, and on empty space the new-slot menu for the
            // cell under the cursor. Both only while cheating.
            if (button == 1) {
                if (cheat && entry != null) researchMenu(entry, (int) x, (int) y);
                else if (cheat) {
                    int[] cell = cellAt(x, y);
                    slotMenu(cell[0], cell[1], (int) x, (int) y);
                }
                return true;
            }
            // Only the left button starts a drag, but the press point and entry are still recorded
            // for other buttons.
            dragging = button == 0;
            moved = false;
            pressX = x;
            pressY = y;
            pressed = entry;
            return true;
        }
        // The fallback receives canvas coordinates, not raw pixels.
        return super.m_6375_(x, y, button);
    }

    @Override
    public boolean m_7979_(double rawX, double rawY, int button, double dx, double dy) {
        // Pan on the canvas; entry drags (cheat) aim at a cell and report on release.
        if (!dragging) return super.m_7979_(rawX / scale, rawY / scale, button, dx / scale, dy / scale);
        double x = rawX / scale, y = rawY / scale;
        // The drag becomes real after more than 3 units of combined x and y travel. For example, 2
        // right plus 2 down counts as 4.
        if (!moved && Math.abs(x - pressX) + Math.abs(y - pressY) > 3) {
            moved = true;
            // Decided once per drag. It needs cheat, a pressed node and a JSON source for that
            // node; anything else pans.
            movingNode = cheat && pressed != null && ResearchLoader.source(pressed.key()) != null;
        }
        if (moved && !movingNode) {
            float[] pan = pan();
            // Movement is divided by scale and zoom so the map tracks the cursor. At scale 1 and
            // zoom 2, a 10-pixel drag shifts the pan by 5 map units.
            pan[0] += (float) (dx / scale / zoom);
            pan[1] += (float) (dy / scale / zoom);
        }
        return true;
    }

    @Override
    public boolean m_6348_(double rawX, double rawY, int button) {
        // Only a left release that ends a map press is handled here.
        if (!dragging || button != 0) return super.m_6348_(rawX / scale, rawY / scale, button);
        dragging = false;
        if (movingNode && pressed != null) {
            int[] cell = cellAt(rawX / scale, rawY / scale);
            // Dropping on the node's own cell does nothing. An occupied cell shows a toast, and a
            // free one sends a MOVE with the target column and row.
            if (cell[0] != pressed.column() || cell[1] != pressed.row()) {
                if (!free(pressed, cell[0], cell[1])) {
                    show(Component.m_237115_("book.tcmodernlib.toast.occupied"));
                } else {
                    BookNetwork.send(new BookNetwork.Action(BookNetwork.Kind.MOVE, pressed.key(), false, "", cell[0], cell[1]));
                    sound("cameraclack", 0.4f, 0);
                }
            }
            movingNode = false;
            pressed = null;
            return true;
        }
        // A click counts as a press and release on the same node with no drag; only then does
        // activate run.
        if (!moved && pressed != null && pressed == nodeAt(rawX / scale, rawY / scale)) activate(pressed);
        pressed = null;
        return true;
    }

    @Override
    public boolean m_6050_(double rawX, double rawY, double delta) {
        double x = rawX / scale, y = rawY / scale;
        if (reader != null) {
            // Scrolling up goes back a spread. Example: 5 sides give a maximum spread of (5-1)/2 =
            // 2.
            int next = Math.max(0, Math.min((reader.sides() - 1) / 2, spread + (delta > 0 ? -1 : 1)));
            if (next != spread) {
                spread = next;
                sound("page", 0.6f, 0.1f);
            }
            return true;
        }
        if (x >= left + SIDE_X && x < left + SIDE_X + SIDE_W && y >= top + SIDE_Y && y < top + SIDE_Y + SIDE_H) {
            // Scrolls the sidebar one row at a time, within 0..(categories - 7).
            sideScroll = Math.max(0, Math.min(Math.max(0, categories().size() - visibleRows()), sideScroll + (delta > 0 ? -1 : 1)));
            return true;
        }
        if (inMap(x, y)) {
            float before = zoom;
            // Steps are 1.12 in and about 1/1.12 out, so one notch in and one out return to the
            // same zoom, within the 0.5..1.75 clamp.
            zoom = Math.max(0.5f, Math.min(1.75f, zoom * (delta > 0 ? 1.12f : 0.89285713f)));
            float[] pan = pan();
            float cx = (float) (x - left - MAP_X - MAP_W / 2f), cy = (float) (y - top - MAP_Y - MAP_H / 2f);
            // Keeps the map point under the cursor fixed. With the cursor 60 units right of
            // centre, zooming 1 to 1.12 shifts the pan by 60/1.12 - 60 ≈ -6.4.
            pan[0] += cx / zoom - cx / before;
            pan[1] += cy / zoom - cy / before;
            return true;
        }
        return super.m_6050_(x, y, delta);
    }

    /** The book does not pause the game. */
    @Override
    public boolean m_7043_() {
        // Returning false keeps the game from pausing while the book is open.
        return false;
    }

    @Override
    public boolean m_7933_(int key, int scan, int modifiers) {
        // This key first closes an open menu and then the reader. Only when neither is open does
        // it reach the default handling.
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            if (menu != null) { menu = null; return true; }
            if (reader != null) { reader = null; sound("page", 0.5f, 0.1f); return true; }
        }
        if (reader != null) {
            // While reading, these keys turn spreads within the same limits as the arrow buttons.
            if ((key == GLFW.GLFW_KEY_LEFT || key == GLFW.GLFW_KEY_A) && spread > 0) { spread--; sound("page", 0.6f, 0.1f); return true; }
            if ((key == GLFW.GLFW_KEY_RIGHT || key == GLFW.GLFW_KEY_D) && (spread + 1) * 2 < reader.sides()) { spread++; sound("page", 0.6f, 0.1f); return true; }
        }
        return super.m_7933_(key, scan, modifiers);
    }

    /** Returns to the original book screen when opened from one. */
    @Override
    public void m_7379_() {
        // A standalone book closes normally. One opened from another screen clears cheat and
        // switches back to that screen.
        if (originalBook == null) {
            super.m_7379_();
            return;
        }
        cheat = false;
        f_96541_.m_91152_(originalBook);
    }

    float canvasScale() { return scale; }
    int canvasLeft() { return left; }
    int canvasTop() { return top; }

    BookReader reader() {
        return reader;
    }

    Set<String> completedKeys() {
        return completed;
    }

    /**
     * Not validated here; the next refresh replaces an unknown or hidden key.
     */
    void select(String key) {
        category = key;
    }

    /**
     * Uses the same formula as nodeX and nodeY, but for any cell, occupied or not.
     */
    float[] cellCenter(int column, int row) {
        float[] pan = pan();
        return new float[] { left + MAP_X + MAP_W / 2f + (pan[0] + column * UNIT) * zoom,
                top + MAP_Y + MAP_H / 2f + (pan[1] + row * UNIT) * zoom };
    }

    /** Where a node is drawn at the current zoom, in canvas coordinates; null for unknown keys. */
    float[] nodeCenter(String key) {
        // Returns the on-canvas centre at the current pan and zoom.
        TcResearchEntry entry = byKey.get(key);
        return entry == null ? null : new float[] { nodeX(entry), nodeY(entry) };
    }

    List<TcResearchCategory> snapshot() {
        return book;
    }

    boolean cheating() {
        return cheat;
    }

    /**
     * Selects the entry's category and overwrites its cached pan so the entry sits at the map
     * centre. Unknown keys are ignored.
     */
    void focus(String key) {
        TcResearchEntry entry = byKey.get(key);
        if (entry == null) return;
        category = entry.category();
        PANS.put(category, new float[] { -entry.column() * UNIT, -entry.row() * UNIT });
    }

    float[] menuPoint(int index) {
        // Returns null when no menu is open or the index is past the last item.
        if (menu == null || index >= menu.items().size()) return null;
        int w = menu.width(f_96547_), h = menu.items().size() * 16 + 6;
        // Returns a point 12 units into the row, at its vertical middle, using the same clamped
        // origin as renderMenu.
        return new float[] { left + Math.min(menu.x(), WIDTH - w - 4) + 12,
                top + Math.min(menu.y(), HEIGHT - h - 4) + 3 + index * 16 + 8 };
    }

    float[] controlPoint(String id) {
        for (Control control : controls())
            if (control.id().equals(id))
                return new float[] { left + control.x() + control.w() / 2f, top + 15 + 6 };
        return null;
    }

    float[] categoryPoint(String key) {
        List<TcResearchCategory> list = categories();
        // Only rows currently scrolled into view produce a point, 40 units in and 10 below the row
        // top. Any other category returns null.
        for (int i = 0; i < visibleRows() && sideScroll + i < list.size(); i++)
            if (list.get(sideScroll + i).key().equals(key))
                return new float[] { left + SIDE_X + 40,
                        top + SIDE_Y + 16 + i * ROW + 10 };
        return null;
    }
}
