/*
 * The research book on the client, reached as the game reaches it. The
 * player uses the Thaumonomicon, which shows the original research browser hosted in a modern
 * screen, and an operator presses the book's button on it (or code calls BookClient.open()).
 * Clicks, drags, wheel turns and keys go through the client in window coordinates, computed from
 * the book's layout; results are read back through the api, the files, the chat and what a frame
 * draws (text, tooltips, toasts).
 */
package github.com.gengyoubo.tcmodern.lib.client.book;

import static github.com.gengyoubo.tcmodern.lib.TestGame.config;
import static github.com.gengyoubo.tcmodern.lib.TestGame.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import github.com.gengyoubo.mfcl.api.LegacyObject;
import github.com.gengyoubo.mfcl.api.LegacyRuntime;
import github.com.gengyoubo.mfcl.api.LegacyStack;
import github.com.gengyoubo.mfcl.api.mla.LegacyField;
import github.com.gengyoubo.mfcl.api.mla.LegacyType;
import github.com.gengyoubo.tcmodern.api.TcModernApi;
import github.com.gengyoubo.tcmodern.api.aspect.TcPlayerAspects;
import github.com.gengyoubo.tcmodern.api.recipe.TcExtraCrucibleRecipes;
import github.com.gengyoubo.tcmodern.api.recipe.TcRecipe;
import github.com.gengyoubo.tcmodern.api.research.TcBookAccessors;
import github.com.gengyoubo.tcmodern.api.research.TcResearch;
import github.com.gengyoubo.tcmodern.api.research.TcThaumonomicon;
import github.com.gengyoubo.tcmodern.lib.TestGame;
import github.com.gengyoubo.tcmodern.lib.client.book.edit.ResearchEditorScreen;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import launcher.Launcher;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class ThaumonomiconTest {
    /**
     * Tests compare this name with the runtime class of the screen that the Thaumonomicon opens,
     * so the test needs no reference to the hosted screen's class.
     */
    static final String HOSTED = "github.com.gengyoubo.mfcl.client.ClientContainerBridge$HostedScreen";
    /**
     * Captures the first single-quoted 'key' value of a document: for category("X") it is X, and
     * for research("R", "C", ...) it is R, because the entry's own key comes before its category.
     */
    static final Pattern KEY = Pattern.compile("'key':'(\\w+)'");

    /** What one frame draws: its text (tooltips and toasts included) and the items given tooltips. */
    static final class Seen extends GuiGraphics {
        /**
         * Every drawing override below appends here in call order, so a test can check whether a
         * label, tooltip line or toast line appeared anywhere in the frame.
         */
        final List<String> text = new ArrayList<>();
        /**
         * Holds only the stacks handed to the item-tooltip call, so tests compare registry ids
         * (through id) rather than tooltip wording.
         */
        final List<ItemStack> tooltips = new ArrayList<>();

        /**
         * Records the raw string and ignores font, position, colour and shadow, so assertions
         * match text wherever it was drawn.
         */
        @Override
        public void m_280056_(Font font, String line, int x, int y, int color, boolean shadow) {
            text.add(line);
        }

        /**
         * Stores the component's flattened string, so styling does not affect equality checks such
         * as "Cheat Mode: On".
         */
        @Override
        public void m_280614_(Font font, Component line, int x, int y, int color, boolean shadow) {
            text.add(line.getString());
        }

        /**
         * Keeps the sequence's text so that wrapped or formatted lines are recorded like plain
         * strings.
         */
        @Override
        public void m_280649_(Font font, FormattedCharSequence line, int x, int y, int color, boolean shadow) {
            text.add(line.text());
        }

        /**
         * Records the component's string; this override has no shadow argument.
         */
        @Override
        public void m_280430_(Font font, Component line, int x, int y, int color) {
            text.add(line.getString());
        }

        /**
         * Each line of the list becomes its own entry, so a multi-line tooltip can be matched one
         * line at a time with contains.
         */
        @Override
        public void m_280666_(Font font, List<Component> lines, int x, int y) {
            lines.forEach(line -> text.add(line.getString()));
        }

        /**
         * Records the stack and draws nothing, which is why tooltip text for items never reaches
         * the text list.
         */
        @Override
        public void m_280153_(Font font, ItemStack stack, int x, int y) {
            tooltips.add(stack);
        }
    }

    /** The legacy recipe screen's research, as the legacy screen holds it. */
    @LegacyType("thaumcraft.client.gui.GuiResearchRecipe")
    interface RecipePage {
        /**
         * Binds by field name and JVM descriptor, so the accessor returns the legacy research
         * object itself rather than its key; tests read the key through another accessor.
         */
        @LegacyField(name = "research", descriptor = "Lthaumcraft/api/research/ResearchItem;")
        LegacyObject research();
    }

    /** What a legacy player carries. */
    @LegacyType("net.minecraft.entity.player.EntityPlayer")
    interface Carried {
        /**
         * Returns the legacy list object, which callers convert with runtime().values().list
         * before reading its stacks.
         */
        @LegacyField(name = "inventory", descriptor = "Ljava/util/List;")
        LegacyObject inventory();
    }

    /**
     * The display name is the key followed by " lore", so a category keyed ORDERA is named "ORDERA
     * lore".
     */
    static String category(String key) {
        return "{'type':'tc4modern:category','key':'" + key + "','name':{'en_us':'" + key + " lore'},'icon':'a:b.png'}";
    }

    /** A research entry costing two aspects (one aspect would unlock by itself). */
    static String research(String key, String category, int column, int row, String more) {
        // The extra text goes in just before the closing brace, so it must begin with a comma, for
        // example ",'parents':['HROOT']"; an empty string adds nothing.
        return "{'type':'tc4modern:research','key':'" + key + "','category':'" + category + "','position':["
                + column + "," + row + "],'icon':{'texture':'a:b.png'},'aspects':{'ordo':2,'terra':2},"
                + "'name':'" + key + " lore'" + more + "}";
    }

    /**
     * Lower-cases the key for the file name: "HROOT" becomes tc4_research/t/hroot.json. Tests that
     * rewrite or read a document use the same path.
     */
    static Path file(String key) {
        return config("tc4_research/t/" + key.toLowerCase() + ".json");
    }

    /** A fresh game whose player just dropped the documents into the config folder and reloaded. */
    static Launcher.Game start(String... documents) throws Exception {
        TestGame.start();
        Launcher.Game game = TestGame.game();
        // Clears the screen before any document is written, so a screen left over from the
        // previous game does not stay open.
        game.client().m_91152_(null);
        for (String document : documents) {
            Matcher key = KEY.matcher(document);
            // The result of find is not checked; a document with no 'key' makes group(1) throw
            // IllegalStateException and fails the test at this point.
            key.find();
            write(file(key.group(1)), document);
        }
        // A single reload after all files are written, so parents and categories in different
        // documents resolve together.
        game.run("tcmodernlib research reload");
        return game;
    }

    static LegacyRuntime runtime() {
        // Fails the calling test immediately if the api has no runtime.
        return TcModernApi.runtime().orElseThrow();
    }

    static boolean done(String key) {
        // Asks the api for the server-side state of the test player, independent of what the
        // browser has synced.
        return TcResearch.isComplete(runtime(), TestGame.game().player(), key);
    }

    /** The player's completed research as the client's original browser holds it. */
    static List<Object> synced() {
        // The browser's completed-research holder, read as a map keyed by player name.
        LegacyObject progress = runtime().accessor(TcBookAccessors.BrowserProgress.class).completed();
        // "Dev" is the same player name that the revoke command uses in the remote-client test, so
        // this returns that player's list of completed keys.
        return runtime().values().list((LegacyObject) runtime().values().map(progress).get("Dev"));
    }

    static String said(Player player) {
        List<Player.Message> messages = player.messages();
        // Returns the newest chat line. An empty chat makes get(-1) throw, so callers use it only
        // after an action that replies.
        return messages.get(messages.size() - 1).text().getString();
    }

    /** The player uses the Thaumonomicon in the main hand; the hosted browser shows. */
    static Screen useThaumonomicon(Minecraft client) {
        // Looks the item up in the item registry by its resource id, so the stack is the
        // registered item rather than a test double.
        ItemStack thaumonomicon = new ItemStack(BuiltInRegistries.f_257033_.getValue(
                ResourceLocation.m_135820_("thaumcraft:itemthaumonomicon")));
        // Puts the stack in the main hand first, because the use call that follows acts on
        // whatever that hand holds.
        client.f_91074_.m_21008_(InteractionHand.MAIN_HAND, thaumonomicon);
        client.f_91072_.m_233721_(client.f_91074_, InteractionHand.MAIN_HAND);
        // Reads back the screen that the use opened; callers treat it as the hosted browser.
        return client.f_91080_;
    }

    /**
     * Uses the Thaumonomicon and clicks the research at column 0, row 0 of the browser's map, which
     * it draws 27 and 28 pixels into its 256 x 230 frame; that research's recipe page shows.
     */
    static void openRecipePage(Minecraft client) {
        Screen browser = useThaumonomicon(client);
        // Centres the window-sized frame and then moves 12 pixels into the node from its drawn
        // corner. In a 480 x 270 window: x = (480 - 256) / 2 + 27 + 12 = 151, and y = (270 - 230)
        // / 2 + 28 + 12 = 60.
        int nodeX = (browser.f_96543_ - 256) / 2 + 27 + 12, nodeY = (browser.f_96544_ - 230) / 2 + 28 + 12;
        // A frame drawn with the cursor already on the node comes before the click, so the browser
        // has laid out its map at that position when the click arrives.
        client.render(nodeX, nodeY);
        client.mouseClick(nodeX, nodeY, 0);
        // Checks the legacy screen type and not the hosted wrapper, because the wrapper class
        // stays the same while the legacy screen inside it changes.
        assertEquals("thaumcraft.client.gui.GuiResearchRecipe", legacyScreen().typeName());
    }

    /** Clicks the book's button: its label, padded by 7, ends 11 pixels from the browser's right edge. */
    static void pressBookButton(Minecraft client) {
        // Measures the label with the client's font, so the click point follows the translated
        // text width.
        int label = client.f_91062_.m_92852_(Component.m_237115_("book.tcmodernlib.cheat.off"));
        // With a 480-pixel-wide screen and an 80-pixel label this clicks x = 480 - 80 - 10 = 390,
        // one pixel inside the edge the button ends at, at height 10.
        client.mouseClick(client.f_91080_.f_96543_ - label - 10, 10, 0);
    }

    /** The legacy client's current screen. */
    static LegacyObject legacyScreen() {
        LegacyRuntime runtime = runtime();
        // Two accessor steps: the factory accessor yields the legacy client instance, and a second
        // accessor bound to that instance reads its screen.
        return runtime.accessor(BookClient.Opening.Client.class,
                runtime.accessor(BookClient.Opening.ClientFactory.class).instance()).screen();
    }

    /** The book opened by code, with cheat mode as asked (the header's toggle switches it). */
    static ThaumonomiconScreen book(boolean cheat) {
        BookClient.open();
        ThaumonomiconScreen book = (ThaumonomiconScreen) Minecraft.m_91087_().f_91080_;
        // Reads the header label from a frame drawn with the cursor at the canvas origin; since
        // the toggle flips the mode, one click is enough when the label disagrees with the
        // request.
        if (frame(book, new float[2]).text.contains("Cheat Mode: On") != cheat) {
            click(book, book.controlPoint("toggle"), 0);
        }
        return book;
    }

    static int[] window(ThaumonomiconScreen book, float[] canvas) {
        // Scales canvas coordinates to window pixels and rounds them. With a scale of 2, canvas
        // {10.3, 4} becomes {21, 8}. The rounding is the reason position checks elsewhere allow
        // 1.5 pixels of slack.
        return new int[] {Math.round(canvas[0] * book.canvasScale()), Math.round(canvas[1] * book.canvasScale())};
    }

    /** Presses and releases the button at a point of the book's canvas. */
    static void click(ThaumonomiconScreen book, float[] canvas, int button) {
        int[] at = window(book, canvas);
        // Sends press and release at the same point, so no button stays held into the next
        // interaction.
        Minecraft.m_91087_().mouseClick(at[0], at[1], button);
        Minecraft.m_91087_().mouseRelease(at[0], at[1], button);
    }

    static Seen frame(Minecraft client, int mouseX, int mouseY) {
        // A new recorder for every frame, so its lists hold only what this one frame drew.
        Seen seen = new Seen();
        client.render(seen, mouseX, mouseY);
        return seen;
    }

    static Seen frame(ThaumonomiconScreen book, float[] canvas) {
        int[] at = window(book, canvas);
        // Converts the canvas point first, so a book frame can be rendered with the cursor over a
        // node to see its hover text.
        return frame(Minecraft.m_91087_(), at[0], at[1]);
    }

    /** Drags with the left button from one canvas point to another. */
    static void drag(ThaumonomiconScreen book, float[] from, float[] to) {
        int[] start = window(book, from), end = window(book, to);
        Minecraft client = Minecraft.m_91087_();
        client.mouseClick(start[0], start[1], 0);
        // A single drag event carries the whole offset. From window {100, 50} to {60, 30} the
        // deltas are -40 and -20, which the pan test then expects nodes to follow.
        client.mouseDrag(end[0], end[1], 0, end[0] - start[0], end[1] - start[1]);
        client.mouseRelease(end[0], end[1], 0);
    }

    @AfterEach
    void closeTheScreen() {
        // Closes whatever the test left open, so the next test does not start inside the book, the
        // browser or an editor.
        Minecraft.m_91087_().m_91152_(null);
    }

    @Test
    void operatorsOpenTheBookFromTheHostedBrowserWhoseNodeMenusCompleteAndRevokeUntilEscapeGoesBack() throws Exception {
        // A chain of three entries, HTOP needing HMID and HMID needing HROOT, so parent and
        // dependent menu actions have two levels to cover.
        Launcher.Game game = start(category("HOSTCAT"), research("HROOT", "HOSTCAT", 0, 0, ""),
                research("HMID", "HOSTCAT", 1, 0, ",'parents':['HROOT']"),
                research("HTOP", "HOSTCAT", 2, 0, ",'parents':['HMID']"));
        Minecraft client = game.client();
        Screen browser = useThaumonomicon(client);
        assertEquals(HOSTED, browser.getClass().getName());
        assertEquals("thaumcraft.client.gui.GuiResearchBrowser", legacyScreen().typeName());
        // Below operator level the browser has no book button, and a click there is the browser's.
        game.player().setPermissionLevel(0);
        try {
            assertFalse(frame(client, 0, 0).text.contains("Cheat Mode: Off"));
            pressBookButton(client);
            // The same browser object stays the screen, so the click went to the browser and did
            // not open the book.
            assertSame(browser, client.f_91080_);
        } finally {
            game.player().setPermissionLevel(4);
        }
        assertTrue(frame(client, 0, 0).text.contains("Cheat Mode: Off"));
        pressBookButton(client);
        ThaumonomiconScreen book = assertInstanceOf(ThaumonomiconScreen.class, client.f_91080_);
        // Opening the book from the browser's button turns cheat mode on, even though the
        // browser's label read Off.
        assertTrue(frame(book, new float[2]).text.contains("Cheat Mode: On"));

        // The right button, index 1, opens a node's menu instead of acting on the node.
        click(book, book.nodeCenter("HTOP"), 1);
        assertTrue(frame(book, new float[2]).text.containsAll(List.of("Complete", "Complete with Parents", "Revoke",
                "Revoke with Dependents", "Copy Key", "Edit", "Delete")));
        // Menu entry 1 is "Complete with Parents" in the order checked just above, so it completes
        // the whole chain and reports 3.
        click(book, book.menuPoint(1), 0);
        assertEquals(List.of(true, true, true), List.of(done("HROOT"), done("HMID"), done("HTOP")));
        assertEquals("Completed 3 research", said(game.player()));
        // The client browser's mirror of progress was also updated, not only the server state.
        assertTrue(synced().containsAll(List.of("HROOT", "HMID", "HTOP")));
        click(book, book.nodeCenter("HMID"), 1);
        // Entry 3 is "Revoke with Dependents": revoking HMID also revokes HTOP, so HROOT alone
        // stays done and the count is 2.
        click(book, book.menuPoint(3), 0);
        assertEquals(List.of(true, false, false), List.of(done("HROOT"), done("HMID"), done("HTOP")));
        assertEquals("Revoked 2 research", said(game.player()));

        client.f_91068_.keyPress(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        // Escape returns to the same browser instance, and its label goes back to Off once the
        // book closes.
        assertSame(browser, client.f_91080_);
        assertEquals("thaumcraft.client.gui.GuiResearchBrowser", legacyScreen().typeName());
        assertTrue(frame(client, 0, 0).text.contains("Cheat Mode: Off"));
    }

    @Test
    void aPreviewShowsTheEntrysPageInTheHostedBrowserOnceItKnowsThePlayerAndEscapeReturnsToTheBook() throws Exception {
        Launcher.Game game = start(category("PREVCAT"), research("PONE", "PREVCAT", 0, 0, ",'pages':['First page.']"),
                research("PTWO", "PREVCAT", 1, 0, ""));
        Minecraft client = game.client();
        useThaumonomicon(client);
        pressBookButton(client);
        ThaumonomiconScreen book = (ThaumonomiconScreen) client.f_91080_;
        // No research was synced to the browser yet, so it cannot open a page: the book stays.
        click(book, book.nodeCenter("PONE"), 0);
        assertSame(book, client.f_91080_);
        assertTrue(frame(book, new float[2]).text.contains("This research can't be opened here"));

        // Completing PTWO through its menu syncs the player's research to the browser.
        click(book, book.nodeCenter("PTWO"), 1);
        // Entry 0 completes just PTWO, which pushes the player's progress to the browser as a side
        // effect.
        click(book, book.menuPoint(0), 0);
        click(book, book.nodeCenter("PONE"), 0);
        assertEquals(HOSTED, client.f_91080_.getClass().getName());
        LegacyObject page = legacyScreen();
        assertEquals("thaumcraft.client.gui.GuiResearchRecipe", page.typeName());
        // Reads the research held by the legacy recipe page and its key, proving that the page
        // shown is PONE and not the entry that was completed.
        LegacyObject shown = runtime().accessor(RecipePage.class, page).research();
        assertEquals("PONE", runtime().accessor(TcBookAccessors.Research.class, shown).key());
        // A preview only opens the page; it does not complete the entry.
        assertFalse(done("PONE"));

        client.f_91068_.keyPress(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        assertSame(book, client.f_91080_);
        // The book returns in the same object with cheat mode still on.
        assertTrue(frame(book, new float[2]).text.contains("Cheat Mode: On"));
        assertFalse(done("PONE"));
    }

    @Test
    void aBookOpenedByCodeReadsACompletedEntryTwoSidesASpreadUntilEscapeClosesTheReader() throws Exception {
        // The pages are text, then an aspects side, then two more text sides, so the first spread
        // pairs "Side one." with the aspects side.
        start(category("READCAT"), research("RBOOK", "READCAT", 0, 0, ",'pages':['Side one.',{'aspects':{'terra':2}},'Side two.','Side three.']"));
        // Marks only RBOOK done, so the book opens it in the reader instead of refusing it.
        TcResearch.completeOnly(runtime(), TestGame.game().player(), List.of("RBOOK"));
        // With cheat mode off, a left click on a completed entry reads it rather than previewing
        // it.
        ThaumonomiconScreen book = book(false);
        click(book, book.nodeCenter("RBOOK"), 0);
        assertEquals("RBOOK", book.reader().entry().key());
        List<String> text = frame(book, new float[2]).text;
        assertTrue(text.contains("Side one.") && !text.contains("Side two."));

        // The text after the aspects side starts the next spread, with no blank side before it.
        Minecraft.m_91087_().f_91068_.keyPress(GLFW.GLFW_KEY_RIGHT, 0, 0);
        text = frame(book, new float[2]).text;
        assertTrue(text.containsAll(List.of("Side two.", "Side three.")) && !text.contains("Side one."));
        Minecraft.m_91087_().f_91068_.keyPress(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        assertSame(book, Minecraft.m_91087_().f_91080_);
        // Escape closes only the reader: the book stays the screen and its reader becomes null.
        assertEquals(null, book.reader());
    }

    @Test
    void aRemoteClientTakesTheServersReloadsAndProgressAndGetsItsOwnResearchBackOnLogout() throws Exception {
        Launcher.Game game = start(category("SYNCCAT"), research("SROOT", "SYNCCAT", 0, 0, ""),
                research("SLEAF", "SYNCCAT", 1, 0, ",'parents':['SROOT']"));
        Minecraft client = game.client();
        client.leaveServer();
        // Rejoins with the last argument false, the remote-client case named by this test; the
        // finally block rejoins with true to restore the shared game.
        client.joinServer(game.server(), game.player(), false);
        try {
            // Six unparsable documents named broken0 to broken5 give the reload six errors next to
            // the one valid category and two entries.
            for (int i = 0; i < 6; i++) write(config("tc4_research/t/broken" + i + ".json"), "{");
            game.run("tcmodernlib research reload");
            List<Player.Message> chat = client.f_91074_.messages();
            MutableComponent summary = (MutableComponent) chat.get(0).text();
            assertEquals("Reloaded 1 categories and 2 research entries with 6 errors", summary.getString());
            assertEquals(List.of(ChatFormatting.GOLD), summary.formats());
            // Six chat lines in all: the gold summary first, then red lines that each begin with a
            // t:broken file id.
            assertEquals(6, chat.size());
            assertTrue(chat.stream().skip(1).allMatch(line -> line.text().getString().startsWith("t:broken")
                    && ((MutableComponent) line.text()).formats().equals(List.of(ChatFormatting.RED))));

            ThaumonomiconScreen book = book(false);
            // Completes SLEAF and then revokes it by command, so the client must show the server's
            // result: SROOT still researched and SLEAF open to a note.
            TcResearch.complete(runtime(), game.player(), "SLEAF");
            game.run("tcmodernlib research revoke Dev SLEAF");
            assertTrue(frame(book, book.nodeCenter("SROOT")).text.contains("Researched"));
            assertTrue(frame(book, book.nodeCenter("SLEAF")).text.contains("Click to write a research note"));

            // The local files change while the server's research is shown; logging out loads them.
            write(file("SROOT"), research("SROOT", "SYNCCAT", 0, 0, "").replace("'SROOT lore'", "'Local root'"));
            assertEquals("SROOT lore", TcThaumonomicon.name(runtime(), "SROOT"));
            client.leaveServer();
            // Leaving the server reloads local files, so the new name shows without a reload
            // command.
            assertEquals("Local root", TcThaumonomicon.name(runtime(), "SROOT"));
        } finally {
            // Leaves only if a player is still present, then rejoins so later tests get the game
            // as it was started.
            if (client.f_91074_ != null) client.leaveServer();
            client.joinServer(game.server(), game.player(), true);
        }
    }

    @Test
    void theHostedRecipePageShowsAnExtraCrucibleFormulasInputsWithTheTooltipOfTheOneUnderTheCursor() throws Exception {
        LegacyStack output = new LegacyStack("Thaumcraft:ItemResource", 9, 1, "");
        // Paper and a book go into the crucible before the iron ingot, the catalyst.
        List<List<LegacyStack>> inputs = List.of(List.of(new LegacyStack("minecraft:paper", 0, 1, "")),
                List.of(new LegacyStack("minecraft:book", 0, 1, "")), List.of(new LegacyStack("minecraft:iron_ingot", 0, 1, "")));
        // A crucible formula keyed OVERLAY, with three inputs and one aqua cost, fed through the
        // extra-recipe hook instead of a recipe file.
        TcRecipe formula = new TcRecipe(TcRecipe.Kind.CRUCIBLE, "OVERLAY", 3, 1, inputs, output,
                List.of(new TcRecipe.AspectCost("aqua", 0, 2)), 0);
        // Closing the handle at the end of the block unregisters the hook; the supplier ignores
        // its argument and always returns this one formula.
        try (AutoCloseable extra = TcExtraCrucibleRecipes.register("tcmodernlib_tests:overlay", unused -> List.of(formula))) {
            Launcher.Game game = start(category("PAGECAT"), research("OVERLAY", "PAGECAT", 0, 0,
                    ",'pages':[{'crucible':{'legacy_item':'Thaumcraft:ItemResource','metadata':9}}]"));
            Minecraft client = game.client();
            TcResearch.completeOnly(runtime(), game.player(), List.of("OVERLAY"));
            openRecipePage(client);

            // The left page's catalyst sits 22 and 64 pixels into the 256 x 181 pane; the other
            // inputs stand 20 pixels apart to its left.
            int catalystX = (client.f_91080_.f_96543_ - 256) / 2 + 22;
            int inputY = (client.f_91080_.f_96544_ - 181) / 2 + 64 + 8;
            // The book is one step, 20 pixels, left of the catalyst and the paper two steps, 40
            // pixels, which matches the input order with the catalyst last.
            Seen overBook = frame(client, catalystX - 20 + 8, inputY);
            Seen overPaper = frame(client, catalystX - 40 + 8, inputY);
            assertEquals(List.of("minecraft:book"), overBook.tooltips.stream().map(ThaumonomiconTest::id).toList());
            assertEquals(List.of("minecraft:paper"), overPaper.tooltips.stream().map(ThaumonomiconTest::id).toList());
            // Hovering the catalyst's own slot records no item tooltip in this frame.
            assertEquals(List.of(), frame(client, catalystX + 8, inputY).tooltips);
        }
    }

    /** The only test here with a smithing page: SmithingRecipeFiles reads its files once per JVM. */
    @Test
    void theHostedRecipePageLaysOutASmithingPlaceholdersCellsWithTheTooltipOfTheOneUnderTheCursor() throws Exception {
        // Starts with the category only, so the recipe file is in place before the entry that
        // shows it is loaded.
        Launcher.Game game = start(category("SMITHCAT"));
        // A smithing transform with the book as its result, written under config recipes, for the
        // smithing page to look up by result item.
        write(config("recipes/t/bound_book.json"), "{'type':'minecraft:smithing_transform',"
                + "'template':{'item':'minecraft:nether_star'},'base':{'item':'minecraft:leather'},"
                + "'addition':{'item':'minecraft:iron_ingot'},'result':{'item':'minecraft:book'}}");
        write(file("SMITHY"), research("SMITHY", "SMITHCAT", 0, 0, ",'pages':[{'smithing':{'item':'minecraft:book'}}]"));
        // Reloads after both files exist, so the new entry sees the recipe.
        game.run("tcmodernlib research reload");
        Minecraft client = game.client();
        TcResearch.completeOnly(runtime(), game.player(), List.of("SMITHY"));
        openRecipePage(client);

        // The left page's row is centred 44 pixels into the 256 x 181 pane; template, base and
        // addition start 0, 21 and 42 pixels into the page, the result 86.
        int pageX = (client.f_91080_.f_96543_ - 256) / 2, rowY = (client.f_91080_.f_96544_ - 181) / 2 + 44;
        List<String> under = new ArrayList<>();
        // Hovers each cell 8 pixels in from its start. Each frame adds at most the stack under the
        // cursor, so the order of the list equals the order of the cells.
        for (int x : new int[] {0, 21, 42, 86}) {
            frame(client, pageX + x + 8, rowY).tooltips.forEach(stack -> under.add(id(stack)));
        }
        assertEquals(List.of("minecraft:nether_star", "minecraft:leather", "minecraft:iron_ingot", "minecraft:book"), under);
        // The 64-pixel point lies in the gap between the addition and the result, where no cell
        // answers.
        assertEquals(List.of(), frame(client, pageX + 64 + 8, rowY).tooltips);
    }

    static String id(ItemStack stack) {
        // Maps a stack back to its registry id string, such as "minecraft:book", for
        // order-sensitive list comparisons.
        return BuiltInRegistries.f_257033_.getKey(stack.m_41720_()).toString();
    }

    @Test
    void clicksGoToAnOpenMenuFirstThenTheHeaderThenTheSidebarThenTheMap() throws Exception {
        // Two categories, so the sidebar has a second one to select, with one parent link inside
        // ORDERA.
        Launcher.Game game = start(category("ORDERA"), category("ORDERB"), research("OA1", "ORDERA", 0, 0, ""),
                research("OA2", "ORDERA", 1, 0, ",'parents':['OA1']"), research("OB1", "ORDERB", 0, 0, ""));
        Minecraft client = game.client();
        useThaumonomicon(client);
        pressBookButton(client);
        ThaumonomiconScreen book = (ThaumonomiconScreen) client.f_91080_;

        // With a node's menu open, a click on a header control only closes the menu.
        click(book, book.nodeCenter("OA1"), 1);
        assertTrue(frame(book, new float[2]).text.contains("Copy Key"));
        // With the menu open, this first header click is taken by the menu, which closes, so no
        // confirmation opens.
        click(book, book.controlPoint("all_complete"), 0);
        Seen closed = frame(book, new float[2]);
        assertFalse(closed.text.contains("Copy Key") || closed.text.contains("Confirm: Complete All"));
        // Nothing completed, because the header control never saw that click.
        assertFalse(done("OA1"));
        // The control itself asks first, then completes everything.
        click(book, book.controlPoint("all_complete"), 0);
        assertTrue(frame(book, new float[2]).text.contains("Confirm: Complete All"));
        // Entry 0 of the confirmation menu completes all research in every category: 3 entries.
        click(book, book.menuPoint(0), 0);
        assertEquals(List.of(true, true, true), List.of(done("OA1"), done("OA2"), done("OB1")));
        assertEquals("Completed 3 research", said(game.player()));

        // The sidebar: a category's menu resets it; a click selects it for the map.
        click(book, book.categoryPoint("ORDERB"), 1);
        // Category menu entry 1 resets only ORDERB, revoking OB1 and leaving ORDERA's two entries
        // done.
        click(book, book.menuPoint(1), 0);
        assertEquals(List.of(true, true, false), List.of(done("OA1"), done("OA2"), done("OB1")));
        assertEquals("Reset 1 research in the category", said(game.player()));
        // The category's menu did not change the selected category, so the map still shows
        // ORDERA's node.
        assertTrue(frame(book, book.nodeCenter("OA1")).text.contains("OA1 lore"));
        click(book, book.categoryPoint("ORDERB"), 0);
        assertTrue(frame(book, book.nodeCenter("OB1")).text.contains("OB1 lore"));

        // The map: an empty cell's menu offers new research there.
        click(book, book.cellCenter(3, 2), 1);
        assertTrue(frame(book, new float[2]).text.contains("New Research at 3, 2"));
        click(book, book.menuPoint(0), 0);
        assertInstanceOf(ResearchEditorScreen.class, client.f_91080_);
    }

    @Test
    void nodeClicksBuyWhenAffordableOrWriteANoteAndRefuseLockedOrUnaffordableEntries() throws Exception {
        // NSEC is secondary and costs ignis 3 and aqua 2. NNOTE keeps the default ordo and terra
        // cost. NLOCK waits on NSEC, which is not done yet.
        Launcher.Game game = start(category("NODECAT"), research("NBASE", "NODECAT", 0, 0, ""),
                research("NSEC", "NODECAT", 1, 0, ",'parents':['NBASE'],'flags':['secondary']")
                        .replace("'ordo':2,'terra':2", "'ignis':3,'aqua':2"),
                research("NNOTE", "NODECAT", 2, 0, ",'parents':['NBASE']"),
                research("NLOCK", "NODECAT", 0, 1, ",'parents':['NSEC']"));
        LegacyRuntime runtime = runtime();
        TcResearch.complete(runtime, game.player(), "NBASE");
        // Gives 2 ignis and 2 aqua, one ignis short of NSEC's price, so the first purchase must be
        // refused.
        TcPlayerAspects.give(runtime, game.player(), Map.of("ignis", 2, "aqua", 2));
        ThaumonomiconScreen book = book(false);

        click(book, book.nodeCenter("NLOCK"), 0);
        // NLOCK's parent is not complete, so a click only reports it as locked.
        assertTrue(frame(book, new float[2]).text.contains("This research is locked"));
        click(book, book.nodeCenter("NSEC"), 0);
        assertTrue(frame(book, new float[2]).text.contains("Not enough research points"));
        // The refused purchase spends nothing: ignis stays at 2.
        assertEquals(List.of(false, false, 2),
                List.of(done("NLOCK"), done("NSEC"), TcPlayerAspects.pool(runtime, game.player(), "ignis")));

        TcPlayerAspects.give(runtime, game.player(), Map.of("ignis", 1));
        // With ignis at 3 the purchase goes through and spends the whole price, which leaves both
        // pools at 0.
        click(book, book.nodeCenter("NSEC"), 0);
        assertTrue(done("NSEC"));
        assertEquals(List.of(0, 0), List.of(TcPlayerAspects.pool(runtime, game.player(), "ignis"),
                TcPlayerAspects.pool(runtime, game.player(), "aqua")));

        click(book, book.nodeCenter("NNOTE"), 0);
        // NNOTE is not secondary, so clicking it writes a note instead of buying it.
        assertTrue(frame(book, new float[2]).text.contains("Writing a research note for NNOTE lore"));
        // Reads the legacy player's inventory inside withPlayer and snapshots each stack, so the
        // assertions work on plain keys and SNBT.
        List<LegacyStack> carried = runtime.withPlayer(game.player(), player -> runtime.values()
                .list(runtime.accessor(Carried.class, player).inventory()).stream()
                .map(stack -> runtime.snapshot((LegacyObject) stack)).toList());
        assertEquals(1, carried.size());
        assertEquals("Thaumcraft:ItemResearchNotes", carried.get(0).key());
        // The single note stack is tied to NNOTE through its SNBT; writing the note does not
        // complete the entry.
        assertTrue(carried.get(0).snbt().contains("key:\"NNOTE\""), carried.get(0).snbt());
        assertFalse(done("NNOTE"));
    }

    @Test
    void draggingMovesAJsonEntryToAFreeCellNotAnOccupiedOneAndOtherwisePansWhileTheWheelZooms() throws Exception {
        Launcher.Game game = start(category("DRAGCAT"), research("DA", "DRAGCAT", 0, 0, ""),
                research("DB", "DRAGCAT", 2, 0, ""));
        // Cheat mode on for moving entries by dragging.
        ThaumonomiconScreen book = book(true);

        drag(book, book.nodeCenter("DA"), book.nodeCenter("DB"));
        // DB sits in DA's target cell, so the move is refused and DA's file keeps its position.
        assertTrue(frame(book, new float[2]).text.contains("That spot is taken"));
        assertTrue(Files.readString(file("DA")).contains("\"position\":[0,0]"));
        drag(book, book.nodeCenter("DA"), book.cellCenter(1, 2));
        assertEquals("Moved DA", said(game.player()));
        assertEquals(List.of(1, 2), List.of(TcThaumonomicon.find(runtime(), "DA").orElseThrow().column(),
                TcThaumonomicon.find(runtime(), "DA").orElseThrow().row()));
        // Whitespace is stripped before matching, so the check holds however the rewritten file is
        // spaced.
        assertTrue(Files.readString(file("DA")).replaceAll("\\s", "").contains("\"position\":[1,2]"));

        // Dragging empty map space moves every node with the mouse, whatever the zoom.
        float[] before = book.nodeCenter("DB");
        float[] empty = book.cellCenter(4, 3);
        // Starts on an empty cell, so the drag pans the map instead of moving an entry.
        drag(book, empty, new float[] {empty[0] - 40, empty[1] - 20});
        float[] after = book.nodeCenter("DB");
        // 1.5 pixels of slack cover the rounding in window.
        assertEquals(-40, after[0] - before[0], 1.5);
        assertEquals(-20, after[1] - before[1], 1.5);
        assertTrue(frame(book, after).text.contains("DB lore"));
        // The wheel zooms about the mouse: DB stays under it while DA moves away by 12%.
        float[] da = book.nodeCenter("DA");
        int[] at = window(book, after);
        // One wheel step up at DB's window point zooms about DB. If DA was 40 canvas units left of
        // DB, it ends about 44.8 units left.
        game.client().mouseScroll(at[0], at[1], 1);
        float[] zoomed = book.nodeCenter("DA");
        assertEquals(after[0], book.nodeCenter("DB")[0], 1.5);
        assertEquals((da[0] - after[0]) * 1.12, zoomed[0] - book.nodeCenter("DB")[0], 1.5);
        // Scrolls back one step, undoing the zoom.
        game.client().mouseScroll(at[0], at[1], -1);
    }
}
