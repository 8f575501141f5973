/*
 * The mod's start, the operator commands and the book's server actions, through
 * the launcher's game. Commands run as the operator player Dev (TestGame.game().run); book actions
 * go from the client over the channel with BookNetwork.send, as the Thaumonomicon's screens send
 * them. Results are read back through the api, the game folder and what the players were shown.
 */
package github.com.gengyoubo.tcmodern.lib;

import static github.com.gengyoubo.tcmodern.lib.TestGame.config;
import static github.com.gengyoubo.tcmodern.lib.TestGame.data;
import static github.com.gengyoubo.tcmodern.lib.TestGame.write;
import static github.com.gengyoubo.tcmodern.lib.book.BookNetwork.Kind.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import github.com.gengyoubo.mfcl.api.LegacyObject;
import github.com.gengyoubo.mfcl.api.LegacyRuntime;
import github.com.gengyoubo.mfcl.api.LegacyStack;
import github.com.gengyoubo.mfcl.api.mla.LegacyField;
import github.com.gengyoubo.mfcl.api.mla.LegacyType;
import github.com.gengyoubo.tcmodern.api.aspect.TcPlayerAspects;
import github.com.gengyoubo.tcmodern.api.recipe.TcRecipes;
import github.com.gengyoubo.tcmodern.api.research.TcBookAccessors;
import github.com.gengyoubo.tcmodern.api.research.TcResearch;
import github.com.gengyoubo.tcmodern.api.research.TcResearchEntry;
import github.com.gengyoubo.tcmodern.api.research.TcThaumonomicon;
import github.com.gengyoubo.tcmodern.lib.book.BookNetwork;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import launcher.Launcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.event.lifecycle.FMLLoadCompleteEvent;

import org.junit.jupiter.api.Test;

class BookJobsTest {
    /**
     * Tests write their JSON files first and then run this as Dev, so the runtime sees the new
     * files only after the reload.
     */
    static final String RELOAD_COMMAND = "tcmodernlib research reload";

    /** A category document. */
    static String category(String key, String extra) {
        // Documents use single quotes; extra is pasted just before the closing brace, so it must
        // begin with a comma, e.g. ",'name':'Edited Lore'", and an empty extra leaves only key and
        // icon.
        return "{'type':'tc4modern:category','key':'" + key + "','icon':'a:b.png'" + extra + "}";
    }

    /** A research document costing two aspects, so it does not unlock by itself; extra may repeat a member. */
    static String research(String key, String category, int column, int row, String extra) {
        // The position member is [column,row], so research("X","C",2,-1,"") gives [2,-1]. Since
        // extra follows 'aspects', the buy test's second 'aspects' of ignis 3 and aer 2 is the one
        // charged: ignis 5 minus 3 leaves 2, aer 2 minus 2 leaves 0.
        return "{'type':'tc4modern:research','key':'" + key + "','category':'" + category + "','icon':{'texture':'a:b.png'},"
                + "'position':[" + column + "," + row + "],'aspects':{'ordo':1,'aer':1}" + extra + "}";
    }

    static String json(String text) {
        // Edit actions carry the document text to the server, so it must be real JSON. Every
        // apostrophe is replaced, including any inside a value.
        return text.replace('\'', '"');
    }

    /** A second player, not an operator, joined to the launcher's server. */
    static ServerPlayer guest(String name, int permission) {
        Launcher.Game game = TestGame.game();
        // A random UUID per call, so two guests are separate profiles even under the same name.
        ServerPlayer guest = new ServerPlayer(game.server(), new Level(false), new GameProfile(UUID.randomUUID(), name));
        // Set before the join; the tests use 0 and 1, both below the level 2 that the commands and
        // cheat actions need.
        guest.setPermissionLevel(permission);
        game.server().m_6846_().join(guest);
        return guest;
    }

    /** Plays on the launcher's server as another client for the body, then Dev's integrated client comes back. */
    static void asClient(ServerPlayer player, boolean integrated, Runnable body) {
        Launcher.Game game = TestGame.game();
        // Leaving first means the client is never joined twice.
        game.client().leaveServer();
        game.client().joinServer(game.server(), player, integrated);
        try {
            body.run();
        } finally {
            // In finally, so Dev's integrated client is back even when an assertion in the body
            // fails and later code of the same test still runs as Dev.
            game.client().leaveServer();
            game.client().joinServer(game.server(), game.player(), true);
        }
    }

    /** Sends a book action from the client and returns what its server player was shown meanwhile. */
    static List<String> send(ServerPlayer shownTo, BookNetwork.Action action) {
        // The count before sending marks where this action's messages begin; older messages are
        // skipped, not removed.
        int from = shownTo.messages().size();
        BookNetwork.send(action);
        // Only messages present when send returns are caught, each rendered to plain text in
        // arrival order.
        return shownTo.messages().stream().skip(from).map(message -> message.text().getString()).toList();
    }

    static Set<String> completed(LegacyRuntime runtime, Player player) {
        // Completion is read by profile name, so Dev and each guest are kept apart.
        return TcThaumonomicon.completed(runtime, player.m_36316_().getName());
    }

    static Map<String, Integer> pools(LegacyRuntime runtime) {
        // Always Dev's pools, and only the two aspects the buy test gives and spends; Map.of
        // compares without regard to order.
        return Map.of("ignis", TcPlayerAspects.pool(runtime, TestGame.player, "ignis"),
                "aer", TcPlayerAspects.pool(runtime, TestGame.player, "aer"));
    }

    static TcResearchEntry entry(LegacyRuntime runtime, String key) {
        // A missing entry throws NoSuchElementException, failing the test at the lookup.
        return TcThaumonomicon.find(runtime, key).orElseThrow();
    }

    @Test
    void theModLoadsFromModsTomlAndItsLoadCompleteWorkLoadsRecipesThenResearchFromTheGameFolder() throws Exception {
        LegacyRuntime runtime = TestGame.start();
        // The recipe is gated by LOADSALT and yields metadata 7 of ItemResource, the same stack
        // the research's crucible page names.
        write(config("tc4_recipes/load/salt.json"), "{'type':'tc4modern:crucible','research':'LOADSALT','aspects':{'aqua':1},"
                + "'catalyst':{'legacy_item':'minecraft:stone'},'result':{'legacy_item':'Thaumcraft:ItemResource','metadata':7}}");
        write(config("tc4_research/load/cat.json"), category("LOADCAT", ""));
        // The crucible page needs the recipe, so the research loads only after the recipes did.
        write(config("tc4_research/load/salt.json"), research("LOADSALT", "LOADCAT", 0, 0,
                ",'pages':[{'crucible':{'legacy_item':'Thaumcraft:ItemResource','metadata':7}}]"));

        // Mods load once per JVM: the loaded mods get their last lifecycle event again, over this
        // runtime and game folder, and the loader runs the work they enqueue.
        ModLoader.postEvent(new FMLLoadCompleteEvent(Runnable::run));

        assertTrue(ModList.get().isLoaded("tcmodernlib"));
        // Exactly one recipe with that research key, so the folder's recipe was loaded once by the
        // posted event.
        assertEquals(1, TcRecipes.snapshot(runtime).recipes().stream().filter(recipe -> recipe.research().equals("LOADSALT")).count());
        // The entry exists with its category, which depends on its crucible page having found the
        // recipe loaded first.
        assertEquals("LOADCAT", entry(runtime, "LOADSALT").category());
    }

    @Test
    void revokeRemovesResearchFromTheTargetsAndSyncsOnlyForOperatorsAndIsUnavailableWithoutARuntime() throws Exception {
        LegacyRuntime runtime = TestGame.start();
        Launcher.Game game = TestGame.game();
        write(config("tc4_research/revoke/cat.json"), category("REVOKECAT", ""));
        write(config("tc4_research/revoke/a.json"), research("REVOKEA", "REVOKECAT", 0, 0, ""));
        write(config("tc4_research/revoke/b.json"), research("REVOKEB", "REVOKECAT", 1, 0, ""));
        // The reload registers the three files before any research is completed against them.
        game.run(RELOAD_COMMAND);
        ServerPlayer guest = guest("Revokee", 0);
        // Both players get both entries directly, without buying.
        TcResearch.completeOnly(runtime, game.player(), List.of("REVOKEA", "REVOKEB"));
        TcResearch.completeOnly(runtime, guest, List.of("REVOKEA", "REVOKEB"));

        // One key from one player: a count of 1, with REVOKEB and the guest left untouched.
        assertEquals(List.of("Revoked 1 research from Dev"), game.run("tcmodernlib research revoke Dev REVOKEA"));
        assertEquals(Set.of("REVOKEB"), completed(runtime, game.player()));
        // The client got the remaining list in its research browser.
        LegacyObject browser = (LegacyObject) runtime.values().map(
                runtime.accessor(TcBookAccessors.BrowserProgress.class).completed()).get("Dev");
        assertEquals(List.of("REVOKEB"), runtime.values().list(browser));

        // "all" revokes whatever the target has: the guest had two, so the count is 2, and Dev
        // still holds REVOKEB.
        assertEquals(List.of("Revoked 2 research from Revokee"), game.run("tcmodernlib research revoke Revokee all"));
        assertEquals(Set.of(), completed(runtime, guest));
        assertEquals(Set.of("REVOKEB"), completed(runtime, game.player()));

        // Below permission 2 the command does not exist for the player.
        assertThrows(CommandSyntaxException.class, () -> game.server().commands()
                .execute("tcmodernlib research revoke Dev all", new CommandSourceStack(game.server(), guest)));
        // The guest's refused attempt left Dev's progress as it was.
        assertEquals(Set.of("REVOKEB"), completed(runtime, game.player()));

        // With the runtime closed the command still runs and answers with one error line instead
        // of throwing.
        TestGame.runtime.close();
        assertEquals(List.of("error: Thaumcraft is not available"), game.run("tcmodernlib research revoke Dev all"));
    }

    @Test
    void reloadReportsTheCountsAndUpToEightErrorsBroadcastsAndCompletesAutoUnlockResearch() throws Exception {
        LegacyRuntime runtime = TestGame.start();
        write(config("tc4_research/reload/cat.json"), category("RELOADCAT", ""));
        // No aspects member, unlike research(), so the entry costs nothing and the reload
        // completes it for Dev.
        write(config("tc4_research/reload/auto.json"), "{'type':'tc4modern:research','key':'RELOADAUTO','category':'RELOADCAT',"
                + "'icon':{'texture':'a:b.png'},'position':[0,0]}");
        // Nine files holding only a type, named bad0 to bad8, each one an error.
        for (int i = 0; i < 9; i++) write(config("tc4_research/reload/bad" + i + ".json"), "{'type':'tc4modern:research'}");

        List<String> lines = TestGame.game().run(RELOAD_COMMAND);

        // One category, one valid research entry, and all nine errors counted.
        assertEquals("Reloaded 1 categories and 1 research entries with 9 errors", lines.get(0));
        // Only eight errors are listed, bad0 through bad7 in order; bad8 is counted in the summary
        // but not shown.
        for (int i = 0; i < 8; i++) assertTrue(lines.get(1 + i).startsWith("error: reload:bad" + i + ": "), lines.get(1 + i));
        // The summary also goes out as a broadcast, so Dev sees it a second time as client chat.
        assertEquals("client chat: Reloaded 1 categories and 1 research entries with 9 errors", lines.get(9));
        assertTrue(TcResearch.isComplete(runtime, TestGame.player, "RELOADAUTO"));
    }

    @Test
    void aJoiningPlayerGetsTheLastLoadsFileTextsWithoutAReloadMessage() throws Exception {
        LegacyRuntime runtime = TestGame.start();
        Launcher.Game game = TestGame.game();
        write(config("tc4_research/join/cat.json"), category("JOINCAT", ""));
        // A negative row and a name, both checked on the client after login.
        write(config("tc4_research/join/r.json"), research("JOINR", "JOINCAT", 2, -1, ",'name':'Synced'"));
        // A broken file, so the last load also had an error; the empty chat checked later shows
        // that not even errors are repeated at login.
        write(config("tc4_research/join/bad.json"), "{");
        game.run(RELOAD_COMMAND);
        // A client of another server has none of it: the texts it gets at login bring it in.
        TcThaumonomicon.unregister(runtime, "JOINR");
        Files.delete(config("tc4_research/join/r.json"));
        List<Player.Message> chat = new ArrayList<>();

        // Dev rejoins with integrated false, as the client of another server.
        asClient(game.player(), false, () -> {
            // Chat is captured right after the join; it is checked outside the body, once asClient
            // has rejoined Dev.
            chat.addAll(game.client().f_91074_.messages());
            TcResearchEntry entry = entry(runtime, "JOINR");
            assertEquals(List.of(2, -1), List.of(entry.column(), entry.row()));
            assertEquals("Synced", TcThaumonomicon.name(runtime, "JOINR"));
        });
        // The login sync showed the player nothing, unlike the reload command.
        assertEquals(List.of(), chat);
    }

    @Test
    void buySpendsThePoolsToCompleteTheEntryAndEligibleSiblingsWhileRefusalsChangeNothing() throws Exception {
        LegacyRuntime runtime = TestGame.start();
        ServerPlayer dev = TestGame.player;
        write(config("tc4_research/buy/cat.json"), category("BUYCAT", ""));
        write(config("tc4_research/buy/base.json"), research("BUYBASE", "BUYCAT", 0, 0, ""));
        // BUYBUY costs ignis 3 and aer 2 through the repeated member, is secondary, needs BUYBASE
        // and names two siblings.
        write(config("tc4_research/buy/buy.json"), research("BUYBUY", "BUYCAT", 1, 0, ",'aspects':{'ignis':3,'aer':2},"
                + "'flags':['secondary'],'parents':['BUYBASE'],'siblings':['BUYSIB','BUYLOCK']"));
        write(config("tc4_research/buy/sib.json"), research("BUYSIB", "BUYCAT", 2, 0, ""));
        // BUYHARD is never completed, so BUYLOCK is the sibling left out when BUYBUY is bought.
        write(config("tc4_research/buy/lock.json"), research("BUYLOCK", "BUYCAT", 3, 0, ",'parents':['BUYHARD']"));
        write(config("tc4_research/buy/hard.json"), research("BUYHARD", "BUYCAT", 4, 0, ""));
        TestGame.game().run(RELOAD_COMMAND);
        // Dev starts with ignis 5 and aer 1, one aer short of the price.
        TcPlayerAspects.give(runtime, dev, Map.of("ignis", 5, "aer", 1));

        // Parents missing; not SECONDARY at the default difficulty 0; then one aer short.
        send(dev, new BookNetwork.Action(BUY, "BUYBUY", false));
        send(dev, new BookNetwork.Action(BUY, "BUYHARD", false));
        // Granted directly, so the next buy fails only on price: aer 1 against 2.
        TcResearch.completeOnly(runtime, dev, List.of("BUYBASE"));
        send(dev, new BookNetwork.Action(BUY, "BUYBUY", false));
        // None of the three refusals spent anything.
        assertEquals(Map.of("ignis", 5, "aer", 1), pools(runtime));
        assertEquals(Set.of("BUYBASE"), completed(runtime, dev));

        TcPlayerAspects.give(runtime, dev, Map.of("aer", 1));
        // With aer 2 the buy charges 3 ignis and 2 aer (5 to 2, 2 to 0) and completes BUYSIB too;
        // BUYLOCK stays out while its parent is missing.
        send(dev, new BookNetwork.Action(BUY, "BUYBUY", false));
        assertEquals(Map.of("ignis", 2, "aer", 0), pools(runtime));
        assertEquals(Set.of("BUYBASE", "BUYBUY", "BUYSIB"), completed(runtime, dev));

        // Bought already: nothing is charged again.
        TcPlayerAspects.give(runtime, dev, Map.of("ignis", 3, "aer", 2));
        // After topping up to ignis 5 and aer 2 the pools stay at 5 and 2.
        send(dev, new BookNetwork.Action(BUY, "BUYBUY", false));
        assertEquals(Map.of("ignis", 5, "aer", 2), pools(runtime));
        assertEquals(Set.of("BUYBASE", "BUYBUY", "BUYSIB"), completed(runtime, dev));
    }

    /**
     * Reads the legacy player's inventory field as a Java list; runtime.withPlayer supplies Dev's
     * legacy player object to bind it to.
     */
    @LegacyType("net.minecraft.entity.player.EntityPlayer")
    interface Inventory {
        @LegacyField(name = "inventory", descriptor = "Ljava/util/List;")
        LegacyObject stacks();
    }

    @Test
    void noteGivesThePlayerAResearchNoteFromTheResearchManager() throws Exception {
        LegacyRuntime runtime = TestGame.start();
        write(config("tc4_research/note/cat.json"), category("NOTECAT", ""));
        write(config("tc4_research/note/r.json"), research("NOTENOTE", "NOTECAT", 0, 0, ""));
        TestGame.game().run(RELOAD_COMMAND);

        send(TestGame.player, new BookNetwork.Action(NOTE, "NOTENOTE", false));

        // Each list element is snapshotted into a LegacyStack so its key and SNBT can be compared.
        List<LegacyStack> stacks = runtime.withPlayer(TestGame.player, actor -> runtime.values()
                .list(runtime.accessor(Inventory.class, actor).stacks()).stream()
                .map(stack -> runtime.snapshot((LegacyObject) stack)).toList());
        // The list has exactly one element, the research notes item.
        assertEquals(List.of("Thaumcraft:ItemResearchNotes"), stacks.stream().map(LegacyStack::key).toList());
        // The note's SNBT names the research key; on failure the message is that SNBT.
        assertTrue(stacks.get(0).snbt().contains("NOTENOTE"), stacks.get(0).snbt());
    }

    @Test
    void cheatActionsCompleteRevokeAndReloadForOperatorsAndAreDeniedBelowPermissionTwo() throws Exception {
        LegacyRuntime runtime = TestGame.start();
        ServerPlayer dev = TestGame.player;
        write(config("tc4_research/cheat/cat.json"), category("CHEATCAT", ""));
        write(config("tc4_research/cheat/other.json"), category("CHEATOTHER", ""));
        write(config("tc4_research/cheat/a.json"), research("CHEATA", "CHEATCAT", 0, 0, ""));
        write(config("tc4_research/cheat/b.json"), research("CHEATB", "CHEATCAT", 1, 0, ",'parents':['CHEATA']"));
        // CHEATA, CHEATB and CHEATC form a parent chain, which the flag of COMPLETE and REVOKE
        // follows.
        write(config("tc4_research/cheat/c.json"), research("CHEATC", "CHEATCAT", 2, 0, ",'parents':['CHEATB']"));
        // CHEATD sits in a second category, so category actions reach three entries and the all
        // actions four.
        write(config("tc4_research/cheat/d.json"), research("CHEATD", "CHEATOTHER", 0, 0, ""));
        TestGame.game().run(RELOAD_COMMAND);

        Set<String> all = Set.of("CHEATA", "CHEATB", "CHEATC", "CHEATD"), category = Set.of("CHEATA", "CHEATB", "CHEATC");
        // Each row holds kind, key, flag, the one message expected and Dev's completed set
        // afterwards; rows run in order on shared state. COMPLETE CHEATC with the flag adds its
        // parents B and A for 3; REVOKE CHEATA with the flag removes it and the two that depend on
        // it; RELOAD counts 2 categories plus 4 entries as 6.
        Object[][] steps = {
            {COMPLETE, "CHEATC", false, "Completed 1 research", Set.of("CHEATC")},
            {REVOKE, "CHEATC", false, "Revoked 1 research", Set.of()},
            {COMPLETE, "CHEATC", true, "Completed 3 research", category},
            {REVOKE, "CHEATA", true, "Revoked 3 research", Set.of()},
            {CATEGORY_COMPLETE, "CHEATCAT", false, "Completed 3 research in the category", category},
            {CATEGORY_RESET, "CHEATCAT", false, "Reset 3 research in the category", Set.of()},
            {ALL_COMPLETE, "", false, "Completed 4 research", all},
            {ALL_RESET, "", false, "Reset 4 research", Set.of()},
            {RELOAD, "", false, "Reloaded 6 research entries and categories", Set.of()}};
        for (Object[] step : steps) {
            List<String> shown = send(dev, new BookNetwork.Action((BookNetwork.Kind) step[0], (String) step[1], (boolean) step[2]));
            // The label names kind and key, so a failure shows which row broke.
            assertEquals(List.of(step[3]), shown, step[0] + " " + step[1]);
            assertEquals(step[4], completed(runtime, dev), step[0] + " " + step[1]);
        }

        // Permission 1, one below what cheat actions need.
        ServerPlayer guest = guest("Cheater", 1);
        // CHEATA gives the guest something a refused revoke or reset would remove.
        TcResearch.completeOnly(runtime, guest, List.of("CHEATA"));
        List<String> shown = new ArrayList<>();
        asClient(guest, true, () -> {
            for (BookNetwork.Kind kind : List.of(COMPLETE, REVOKE, CATEGORY_COMPLETE, CATEGORY_RESET, ALL_COMPLETE,
                    ALL_RESET, RELOAD, SAVE, DELETE, MOVE)) {
                // DELETE aims at the file id cheat:a, SAVE at an empty id as for a new file, both
                // CATEGORY kinds at CHEATCAT, and the rest at CHEATB; every action also carries
                // CHEATNEW's document and slot 5,5.
                String key = kind == DELETE ? "cheat:a" : kind == SAVE ? "" : kind.name().startsWith("CATEGORY") ? "CHEATCAT" : "CHEATB";
                shown.addAll(send(guest, new BookNetwork.Action(kind, key, true,
                        json(research("CHEATNEW", "CHEATCAT", 5, 5, "")), 5, 5)));
            }
        });
        // All ten kinds are refused with the same single message.
        assertEquals(List.of("You don't have permission to use cheat mode"), shown.stream().distinct().toList());
        assertEquals(10, shown.size());
        // Nothing changed: the guest kept CHEATA, a.json is still on disk, CHEATB was not moved to
        // 5,5 and CHEATNEW was not created.
        assertEquals(Set.of("CHEATA"), completed(runtime, guest));
        assertTrue(Files.exists(config("tc4_research/cheat/a.json")));
        assertEquals(List.of(1, 0), List.of(entry(runtime, "CHEATB").column(), entry(runtime, "CHEATB").row()));
        assertFalse(TcThaumonomicon.find(runtime, "CHEATNEW").isPresent());
    }

    @Test
    void editingSavesNewAndExistingFilesDeletesAndMovesWithTheirRefusals() throws Exception {
        LegacyRuntime runtime = TestGame.start();
        ServerPlayer dev = TestGame.player;
        write(config("tc4_research/edit/cat.json"), category("EDITCAT", ""));
        write(config("tc4_research/edit/r.json"), research("EDITR", "EDITCAT", 0, 0, ""));
        write(config("tc4_research/edit/other.json"), research("EDITO", "EDITCAT", 1, 0, ""));
        // A file in the data folder under the edit namespace, which the delete below refuses as
        // built in.
        write(data("edit/tc4_research/builtin.json"), research("EDITB", "EDITCAT", 2, 0, ""));
        TestGame.game().run(RELOAD_COMMAND);

        // An empty id saves a new file named after the lowercased key, editn.json under
        // tc4_research/edit, and the entry is live at once.
        assertEquals(List.of("Saved EDITN"), send(dev, new BookNetwork.Action(SAVE, "", false,
                json(research("EDITN", "EDITCAT", 0, 1, "")), 0, 0)));
        assertTrue(Files.exists(config("tc4_research/edit/editn.json")));
        assertEquals("EDITCAT", entry(runtime, "EDITN").category());
        // The id edit:r names tc4_research/edit/r.json, which is rewritten; the new name shows
        // without a separate reload.
        assertEquals(List.of("Saved EDITR"), send(dev, new BookNetwork.Action(SAVE, "edit:r", false,
                json(research("EDITR", "EDITCAT", 0, 0, ",'name':'Renamed'")), 0, 0)));
        assertEquals("Renamed", TcThaumonomicon.name(runtime, "EDITR"));
        // A new category with no id lands in tc4_research/custom as category_editnew.json.
        assertEquals(List.of("Saved EDITNEW"), send(dev, new BookNetwork.Action(SAVE, "", false,
                json(category("EDITNEW", "")), 0, 0)));
        assertTrue(Files.exists(config("tc4_research/custom/category_editnew.json")));
        assertEquals(List.of("Saved EDITCAT"), send(dev, new BookNetwork.Action(SAVE, "edit:cat", false,
                json(category("EDITCAT", ",'name':'Edited Lore'")), 0, 0)));
        assertEquals("Edited Lore", TcThaumonomicon.categoryName(runtime, "EDITCAT"));
        assertTrue(TcThaumonomicon.snapshot(runtime).stream().anyMatch(c -> c.key().equals("EDITNEW")));

        // An id whose path begins with a slash is refused with this message.
        assertEquals(List.of("Edit failed: Invalid research file id: edit:/edits"), send(dev, new BookNetwork.Action(SAVE,
                "edit:/edits", false, json(research("EDITS", "EDITCAT", 0, 2, "")), 0, 0)));
        assertEquals(List.of("Edit failed: edit:builtin is built in and can't be deleted"),
                send(dev, new BookNetwork.Action(DELETE, "edit:builtin", false)));
        assertTrue(Files.exists(data("edit/tc4_research/builtin.json")));
        // EDITCAT still holds entries, so its delete is refused and the file stays.
        assertEquals(List.of("Edit failed: Category EDITCAT is not empty"), send(dev, new BookNetwork.Action(DELETE, "edit:cat", false)));
        assertTrue(Files.exists(config("tc4_research/edit/cat.json")));
        // Deleting the saved file removes both the file and the entry.
        assertEquals(List.of("Deleted EDITN"), send(dev, new BookNetwork.Action(DELETE, "edit:editn", false)));
        assertFalse(Files.exists(config("tc4_research/edit/editn.json")));
        assertFalse(TcThaumonomicon.find(runtime, "EDITN").isPresent());

        Path file = config("tc4_research/edit/r.json");
        String before = Files.readString(file);
        // The slot 1,0 belongs to EDITO, so the move is refused and r.json stays unchanged byte
        // for byte.
        assertEquals(List.of("Edit failed: Slot 1,0 is taken by EDITO"), send(dev, new BookNetwork.Action(MOVE, "EDITR", false, "", 1, 0)));
        assertEquals(before, Files.readString(file));
        // A free slot rewrites the file's position as [3,-2] and moves the live entry too.
        assertEquals(List.of("Moved EDITR"), send(dev, new BookNetwork.Action(MOVE, "EDITR", false, "", 3, -2)));
        assertEquals("[3,-2]", JsonParser.parseString(Files.readString(file)).getAsJsonObject().get("position").toString());
        assertEquals(List.of(3, -2), List.of(entry(runtime, "EDITR").column(), entry(runtime, "EDITR").row()));
    }
}
