/*
 * Connects the client to the research book held by the legacy runtime. It caches the book model,
 * pushes completed-research lists into legacy progress, and applies reloads sent by a server. A
 * logout hook restores local research when a server replaced it. The Opening class lets the editor
 * preview an entry in the original research browser and then return to the editor. It also adds a
 * button to the hosted browser that opens the editor, and all of this runs through static fields
 * shared between event handlers.
 */
package github.com.gengyoubo.tcmodern.lib.client.book;

import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.api.LegacyObject;
import github.com.gengyoubo.mfcl.api.LegacyRuntime;
import github.com.gengyoubo.mfcl.api.LegacyValues;
import github.com.gengyoubo.mfcl.api.mla.LegacyField;
import github.com.gengyoubo.mfcl.api.mla.LegacyMethod;
import github.com.gengyoubo.mfcl.api.mla.LegacyType;
import github.com.gengyoubo.tcmodern.api.TcModernApi;
import github.com.gengyoubo.tcmodern.api.research.TcBookAccessors;
import github.com.gengyoubo.tcmodern.api.research.TcResearchAccessors;
import github.com.gengyoubo.tcmodern.api.research.TcResearchCategory;
import github.com.gengyoubo.tcmodern.api.research.TcThaumonomicon;
import github.com.gengyoubo.tcmodern.lib.book.BookLogic;
import github.com.gengyoubo.tcmodern.lib.book.BookNetwork;
import github.com.gengyoubo.tcmodern.lib.json.ResearchLoader;

import java.util.List;
import java.util.concurrent.TimeUnit;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

/** Client-side access to the research book held by the legacy runtime. */
public final class BookClient {
    /**
     * Lazily built snapshot of the categories; null means it must be rebuilt on the next book()
     * call.
     */
    private static List<TcResearchCategory> book;
    /**
     * Set when a reload replaced local research with server contents, so logout knows to reload
     * local research.
     */
    private static boolean remote;

    private BookClient() {}

    /** Returns the cached model of the current client book. */
    public static synchronized List<TcResearchCategory> book() {
        // When no runtime is present, the empty List.of() is cached, not null, so the book stays
        // empty until invalidate() runs even if a runtime appears later.
        if (book == null) book = TcModernApi.runtime().map(TcThaumonomicon::snapshot).orElse(List.of());
        return book;
    }

    /**
     * Synchronized together with book(), so clearing and rebuilding the cache never interleave.
     */
    static synchronized void invalidate() { BookClient.book = null; }

    /** Opens the Thaumonomicon editor screen. */
    public static void open() {
        Minecraft.m_91087_().m_91152_(new ThaumonomiconScreen());
    }
    /** Synchronises the player's completed research with the legacy runtime and refreshes an open editor. */
    public static void research(List<String> completed) {
        var minecraft = Minecraft.m_91087_();
        // Without a local player there is no name to key progress by, so nothing is written and no
        // open screen is refreshed.
        if (minecraft.f_91074_ == null) return;
        TcModernApi.runtime().ifPresent(runtime -> {
            String player = minecraft.f_91074_.m_36316_().getName();
            LegacyValues values = runtime.values();
            // The per-player progress entry is cleared and refilled, so the legacy list ends up
            // exactly matching completed in its order.
            LegacyObject key = runtime.accessor(TcBookAccessors.Progress.class).completed(player);
            values.clear(key);
            completed.forEach(entry -> values.add(key, entry));
            // The browser progress map also gets a fresh list for the player, so both progress
            // views see the same entries.
            values.put(runtime.accessor(TcBookAccessors.BrowserProgress.class).completed(), player, values.newList(completed));
        });
        // An open editor re-reads progress; other screens are left alone.
        if (minecraft.f_91080_ instanceof ThaumonomiconScreen screen) screen.refresh();
    }

    /** Applies research sent by a remote server and optionally reports the reload result. */
    public static void reloaded(BookNetwork.Reloaded result) {
        var minecraft = Minecraft.m_91087_();
        // Server contents are loaded only when m_91090_ reports false, and only that path marks
        // research as remote.
        if (!minecraft.m_91090_()) {
            TcModernApi.runtime().ifPresent(runtime -> ResearchLoader.reloadFrom(runtime, result.contents()));
            remote = true;
        }
        // Cache is dropped on every reload, remote or not, so the next book() call rebuilds from
        // the runtime.
        invalidate();
        if (result.announce() && minecraft.f_91074_ != null) {
            // The header reports the total error count, and its colour turns from green to gold as
            // soon as there is at least one error.
            minecraft.f_91074_.m_5661_(Component.m_237110_("book.tcmodernlib.reloaded", result.categories(),
                result.research(), result.errors().size()).m_130940_(result.errors().isEmpty() ? ChatFormatting.GREEN : ChatFormatting.GOLD), false);
            // At most five error lines are printed; with 12 errors the header says 12 but only the
            // first 5 appear.
            result.errors().stream().limit(5).forEach(error -> minecraft.f_91074_.m_5661_(Component.m_237113_(error).m_130940_(ChatFormatting.RED), false));
        }
        if (minecraft.f_91080_ instanceof ThaumonomiconScreen screen) screen.refresh();
    }
    /** Restores the local research after leaving a server that replaced it. */
    @Mod.EventBusSubscriber(modid = "tcmodernlib", value = Dist.CLIENT)
    public static final class Session {
        private Session() {}
        /**
         * Pending and preview state is always cleared on logout, even when research was never
         * replaced.
         */
        @SubscribeEvent public static void loggingOut(ClientPlayerNetworkEvent.LoggingOut event) { Opening.reset();
            // The flag is cleared before reloading, so a second logout event does not reload
            // again.
            if (!remote) return; remote = false;
            TcModernApi.runtime().ifPresent(ResearchLoader::reload); invalidate();
        }
    }

    /** Bridges the original research browser and the editor screen. */
    @Mod.EventBusSubscriber(modid = "tcmodernlib", value = Dist.CLIENT)
    public static final class Opening {
        /**
         * Hosted screens are recognised by class name only, which avoids a compile-time dependency
         * on that class.
         */
        private static final String HOST_SCREEN = "github.com.gengyoubo.mfcl.client.ClientContainerBridge$HostedScreen";
        private static final String BROWSER = "thaumcraft.client.gui.GuiResearchBrowser";
        /**
         * Browser screen that was sent the simulated click; cleared once a page opens, on timeout
         * or on failure.
         */
        private static Screen pendingBrowser;
        /**
         * Page screen opened by a preview; while it is current, screen changes are watched to
         * decide when to return to the editor.
         */
        private static Screen previewPage;
        /**
         * Set to previewPage when a closing key is pressed there, so the next hosted-screen change
         * goes back to the editor.
         */
        private static Screen returningPage;
        private static ThaumonomiconScreen pendingEditor;
        private static ThaumonomiconScreen previewEditor;
        /**
         * System.nanoTime() value after which tick() gives up waiting for the page; zero when
         * nothing is pending.
         */
        private static long pendingDeadline;

        /**
         * Opens the original browser page for a research entry by simulating a click while it is highlighted.
         * Closing that page returns to the editor; if no page opens within three seconds the editor is restored.
         */
        static boolean preview(ThaumonomiconScreen source, Screen sourceScreen, String id) {
            var minecraft = Minecraft.m_91087_();
            LegacyRuntime legacy = TcModernApi.runtime().orElse(null);
            // These preconditions fail without changing the current screen.
            if (legacy == null || sourceScreen == null || minecraft.f_91074_ == null || !minecraft.f_91074_.m_20310_(BookLogic.CHEAT_PERMISSION)) return false;
            try {
                LegacyObject record = legacy.accessor(TcResearchAccessors.Categories.class).find(id);
                if (record == null) return false;
                // The browser screen is shown again before the legacy client's current screen is
                // read and checked to be the browser type; on mismatch the editor is restored.
                minecraft.m_91152_(sourceScreen);
                LegacyObject client = legacy.accessor(ClientFactory.class).instance();
                LegacyObject originalScreen = legacy.accessor(Client.class, client).screen();
                if (originalScreen == null || !BROWSER.equals(originalScreen.typeName())) {
                    minecraft.m_91152_(source); return false;
                }
                BrowserSelection selection = legacy.accessor(BrowserSelection.class, originalScreen);
            LegacyObject previous = selection.highlighted();
            LegacyValues values = legacy.values();
            LegacyObject progress = legacy.accessor(TcBookAccessors.BrowserProgress.class).completed();
            String player = minecraft.f_91074_.m_36316_().getName();
            Object raw = values.map(progress).get(player);
            // If the player has no progress list in the browser map, the preview is abandoned and
            // the editor comes back.
            if (!(raw instanceof LegacyObject completed)) { minecraft.m_91152_(source); return false; }
            boolean existed = values.list(completed).contains(id);
            LegacyObject[] pages = legacy.accessor(TcBookAccessors.Research.class, record).pages();
            var pageAccessor = legacy.accessor(TcBookAccessors.ResearchBuilder.class, record);
            // Three temporary changes let the browser open the entry: the entry is marked
            // completed, it gets a blank text page if it has none, and it becomes the highlighted
            // entry.
            try {
                if (!existed) values.add(completed, id);
                if (pages == null || pages.length == 0)
                    pageAccessor.pages(new LegacyObject[] { legacy.accessor(TcBookAccessors.TextPages.class).text("") });
                selection.highlighted(record);
                pendingBrowser = sourceScreen; pendingEditor = source; pendingDeadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(3);
                // The click goes to (0, 0) with button 0. A false return aborts through the catch
                // below, which also clears the pending state.
                if (!sourceScreen.m_6375_(0.0D, 0.0D, 0)) throw new IllegalStateException("Original browser did not handle the preview click");
                sourceScreen.m_6348_(0.0D, 0.0D, 0);
            } finally {
                // All temporary changes are undone whether or not the click worked, so legacy
                // progress, pages and highlight keep their earlier values.
                selection.highlighted(previous);
                if (!existed) values.remove(completed, id);
                // The original pages value, null or empty, is written back only when a blank page
                // was put in.
                if (pages == null || pages.length == 0) pageAccessor.pages(pages);
            }
            return true;
            } catch (RuntimeException e) {
                // Clearing the pending fields first stops tick() from later restoring the editor
                // over the screen set here.
                pendingBrowser = null; pendingEditor = null; pendingDeadline = 0L;
                LogUtils.getLogger().warn("Could not open original research page {}", id, e);
                minecraft.m_91152_(source);
                return false;
            }
        }

        @SubscribeEvent public static void opening(ScreenEvent.Opening event) {
            Screen current = event.getCurrentScreen(), replacement = event.getNewScreen();
            // A hosted screen replacing the pending browser means the clicked page opened; the
            // wait moves into preview state and the deadline is cancelled.
            if (current == pendingBrowser && pendingEditor != null && replacement != null
                && replacement.getClass().getName().equals(HOST_SCREEN)) {
                previewPage = replacement; previewEditor = pendingEditor; pendingBrowser = null; pendingEditor = null; pendingDeadline = 0L; return;
            }
            if (previewPage != null && current == previewPage) {
                // The editor is swapped in only after a closing key on this page, when the next
                // screen is hosted and the cheat permission check still passes.
                if (returningPage == current && replacement != null
                    && replacement.getClass().getName().equals(HOST_SCREEN)
                    && Minecraft.m_91087_().f_91074_ != null && Minecraft.m_91087_().f_91074_.m_20310_(BookLogic.CHEAT_PERMISSION)) {
                    event.setNewScreen(previewEditor); previewPage = null; previewEditor = null; returningPage = null;
                    return;
                }
                // Moving to another hosted page keeps the preview tracked but forgets an earlier
                // closing key; any other screen ends the preview.
                if (replacement != null && replacement.getClass().getName().equals(HOST_SCREEN)) {
                    previewPage = replacement; returningPage = null;
                } else { previewPage = null; previewEditor = null; returningPage = null; }
            }
        }

        @SubscribeEvent public static void key(ScreenEvent.KeyPressed.Pre event) {
            if (event.getScreen() != previewPage) return;
            // Escape or the key bound by f_92092_ marks the page as returning; opening() reacts
            // when the screen actually changes.
            if (event.getKeyCode() == GLFW.GLFW_KEY_ESCAPE
                || Minecraft.m_91087_().f_91066_.f_92092_.m_90832_(event.getKeyCode(), event.getScanCode())) returningPage = previewPage;
        }

        @SubscribeEvent public static void tick(TickEvent.ClientTickEvent event) {
            // Checked only in the END phase and only while a preview click is waiting for its
            // page.
            if (event.phase != TickEvent.Phase.END || pendingEditor == null) return;
            if (System.nanoTime() < pendingDeadline) return;
            ThaumonomiconScreen editor = pendingEditor;
            // The editor is restored only if the browser is still showing after the deadline. If
            // the player moved elsewhere, the wait is just dropped.
            boolean browserPreserved = Minecraft.m_91087_().f_91080_ == pendingBrowser;
            pendingBrowser = null; pendingEditor = null; pendingDeadline = 0L;
            if (browserPreserved) {
                Minecraft.m_91087_().m_91152_(editor);
                editor.previewFailed();
            }
        }

        private Opening() {}
        /**
         * Clears every preview field so nothing pending or tracked carries over into the next
         * session.
         */
        private static void reset() { pendingBrowser = null; previewPage = null; returningPage = null; pendingEditor = null; previewEditor = null; pendingDeadline = 0L; }
        /** Whether the screen hosts the original research browser and the player may edit. */
        static boolean editable(Screen screen) {
            LocalPlayer player = Minecraft.m_91087_().f_91074_;
            // Only hosted screens, with a player present who has the cheat permission, are considered.
            // The legacy current screen must also be the browser type.
            if (screen == null || !screen.getClass().getName().equals(HOST_SCREEN) || player == null || !player.m_20310_(BookLogic.CHEAT_PERMISSION)) return false;
            return TcModernApi.runtime().map(runtime -> {
                try {
                    LegacyObject client = runtime.accessor(ClientFactory.class).instance();
                    LegacyObject original = runtime.accessor(Client.class, client).screen();
                    return original != null && BROWSER.equals(original.typeName());
                } catch (RuntimeException e) { return false; }
            }).orElse(false);
        }
        /** Draws the button that switches from the original browser to the editor. */
        @SubscribeEvent(priority = EventPriority.LOWEST) public static void render(ScreenEvent.Render.Post event) {
            if (!editable(event.getScreen())) return;
            MutableComponent label = Component.m_237115_("book.tcmodernlib.cheat.off");
            Font font = Minecraft.m_91087_().f_91062_;
            // The button's right edge sits 4 pixels from the screen edge, with 7 pixels of padding
            // on each side of the label. For a 400-wide screen and a 60-wide label, left is 322
            // and the box spans x 322–396, y 4–22.
            int width = font.m_92852_(label), left = event.getScreen().f_96543_ - width - 18;
            event.getGuiGraphics().m_280509_(left, 4, event.getScreen().f_96543_ - 4, 22, 0xD020182C);
            event.getGuiGraphics().m_280430_(font, label, left + 7, 9, BookChrome.TEXT);
        }

        /**
         * Highest priority plus cancelling keeps the original browser from also handling a click
         * on the button.
         */
        @SubscribeEvent(priority = EventPriority.HIGHEST) public static void click(ScreenEvent.MouseButtonPressed.Pre event) {
            Screen screen = event.getScreen();
            if (!editable(screen) || event.getButton() != 0) return;
            // Geometry is recomputed exactly as in render(), so the clickable area matches the
            // drawn box.
            int width = Minecraft.m_91087_().f_91062_.m_92852_(Component.m_237115_("book.tcmodernlib.cheat.off"));
            int left = screen.f_96543_ - width - 18;
            if (event.getMouseX() < left || event.getMouseX() >= screen.f_96543_ - 4 || event.getMouseY() < 4 || event.getMouseY() >= 22) return;
            // The editor is built with the hosted browser screen, which later serves as the screen
            // to preview entries against.
            event.setCanceled(true); Minecraft.m_91087_().m_91152_(new ThaumonomiconScreen(screen));
        }

        /**
         * Static accessor for the legacy client instance, used to reach the legacy current screen.
         */
        @LegacyType("net.minecraft.client.Minecraft")
        public interface ClientFactory {
            @LegacyMethod(name = "func_71410_x", descriptor = "()Lnet/minecraft/client/Minecraft;", isStatic = true)
            LegacyObject instance();
        }

        @LegacyType("net.minecraft.client.Minecraft")
        public interface Client {
            /**
             * Read to check whether the legacy current screen is the research browser.
             */
            @LegacyField(name = "field_71462_r", descriptor = "Lnet/minecraft/client/gui/GuiScreen;")
            LegacyObject screen();
        }

        @LegacyType("thaumcraft.client.gui.GuiResearchBrowser")
        public interface BrowserSelection {
            @LegacyField(name = "currentHighlight", descriptor = "Lthaumcraft/api/research/ResearchItem;")
            LegacyObject highlighted();

            /**
             * Setter twin of the getter above; preview() uses the pair to swap the highlighted
             * entry and restore it.
             */
            @LegacyField(name = "currentHighlight", descriptor = "Lthaumcraft/api/research/ResearchItem;")
            void highlighted(LegacyObject record);
        }
    }
}
