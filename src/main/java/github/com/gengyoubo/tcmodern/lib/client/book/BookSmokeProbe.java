/*
 * Drives a scripted end-to-end check of the Thaumonomicon from the client, and runs only when the
 * system property tcmodernlib.bookSmokeTest is true. A client-tick listener moves through a
 * numbered stage machine: it prepares the client, writes research JSON fixtures into the config
 * folder, creates a fresh creative world, then exercises loading, auto unlock, buying, notes,
 * debug completion and revocation, the original browser and research pages, the text writer,
 * dragging, and creating, editing and deleting research and categories. Each stage acts, and the
 * next stage waits for a tick count, a screen or a server future before it asserts through
 * require. Work that reads or changes server state runs through server(), and its future is kept
 * in pending so that a failed check surfaces on a later tick. Named results collect in proof, and
 * finish writes them as JSON with PASS or FAIL and then closes the world.
 */
package github.com.gengyoubo.tcmodern.lib.client.book;

import com.google.gson.GsonBuilder;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.api.LegacyObject;
import github.com.gengyoubo.mfcl.api.LegacyRuntime;
import github.com.gengyoubo.mfcl.api.LegacyStack;
import github.com.gengyoubo.mfcl.api.mla.LegacyField;
import github.com.gengyoubo.mfcl.api.mla.LegacyMethod;
import github.com.gengyoubo.mfcl.api.mla.LegacyType;
import github.com.gengyoubo.tcmodern.api.TcModernApi;
import github.com.gengyoubo.tcmodern.api.aspect.TcAspect;
import github.com.gengyoubo.tcmodern.api.aspect.TcAspectAccessors;
import github.com.gengyoubo.tcmodern.api.aspect.TcAspects;
import github.com.gengyoubo.tcmodern.api.aspect.TcPlayerAspects;
import github.com.gengyoubo.tcmodern.api.research.TcBookAccessors;
import github.com.gengyoubo.tcmodern.api.research.TcResearch;
import github.com.gengyoubo.tcmodern.api.research.TcResearchAccessors;
import github.com.gengyoubo.tcmodern.api.research.TcResearchCategory;
import github.com.gengyoubo.tcmodern.api.research.TcResearchEntry;
import github.com.gengyoubo.tcmodern.api.research.TcThaumonomicon;
import github.com.gengyoubo.tcmodern.lib.book.BookLogic;
import github.com.gengyoubo.tcmodern.lib.book.BookNetwork;
import github.com.gengyoubo.tcmodern.lib.client.book.edit.CategoryEditorScreen;
import github.com.gengyoubo.tcmodern.lib.client.book.edit.ResearchEditorScreen;
import github.com.gengyoubo.tcmodern.lib.client.book.edit.ResearchForm;
import github.com.gengyoubo.tcmodern.lib.json.ResearchLoader;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ForgeHooksClient;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Matrix4f;
import org.lwjgl.glfw.GLFW;

/** GUI-only Thaumonomicon state matrix probe. */
@Mod.EventBusSubscriber(
		modid = "tcmodernlib",
		value = Dist.CLIENT,
		bus = Mod.EventBusSubscriber.Bus.MOD)
public final class BookSmokeProbe {

	/** Research and entry identifiers used by temporary JSON files. */
	private static final String CATEGORY = "TC4TEST";
	/**
	 * These keys must match the ones written by writeFixtures, because stages find nodes,
	 * completion and files by these exact strings.
	 */
	private static final String ROOT = "TEST_ROOT", CHILD = "TEST_CHILD";
	private static final String NOTE = "TEST_NOTE";
	/**
	 * HIDDEN's fixture carries the hidden flag, and stage 50 relies on that to check that it stays
	 * invisible until debug mode is turned on.
	 */
	private static final String HIDDEN = "TEST_HIDDEN";

	/** Client ticks to wait between stages. */
	private static final int WAIT = 14;

	/**
	 * This is an absolute timeout, six minutes after the probe is built during client setup. Every
	 * tick compares System.nanoTime against it, so a stage whose wait condition never holds fails
	 * with its stage number instead of hanging.
	 */
	private final long deadline = System.nanoTime() + TimeUnit.MINUTES.toNanos(6);
	/**
	 * Insertion order is kept so the written JSON lists checks in the order they passed. On
	 * failure the map also gets the stage number and the failure text.
	 */
	private final Map<String, Object> proof = new LinkedHashMap<>();
	/**
	 * Holds the latest future. Stage 0 stores a client future here and later stages store server
	 * tasks, so a stage that waits on pending.isDone() depends on the stage before it having set
	 * this field.
	 */
	private CompletableFuture<?> pending;
	/**
	 * Captured in stage 53 and later reopened by clickOriginalResearch. It is null before then, so
	 * that helper must not run earlier.
	 */
	private Screen originalBrowser;
	/**
	 * stage selects the branch in tick. Its values are labels rather than an order (4 leads to 40,
	 * 53 to 50, 9 to 90), and 99 means finished. frames counts qualifying ticks since the stage
	 * changed, and lastStage detects that change so the counter resets and the stage is logged
	 * once.
	 */
	private int stage, frames, lastStage = -1;
	/**
	 * The aer pool is read in stage 6 just before CHILD is bought. Stages 7 and 10 compare against
	 * it to prove the purchase spent exactly 2 and the later revoke left the pool alone.
	 */
	private int airBefore;

	@SubscribeEvent
	public static void setup(FMLClientSetupEvent event) {
		// Without the property the method returns before anything is registered, so the probe is
		// not created.
		if (!Boolean.getBoolean("tcmodernlib.bookSmokeTest")) return;
		// The probe, and with it the deadline, is created inside the deferred setup work, and its
		// listener goes on the Forge event bus. That single instance holds all state for the run.
		event.enqueueWork(() -> {
			BookSmokeProbe probe = new BookSmokeProbe();
			MinecraftForge.EVENT_BUS.addListener((TickEvent.ClientTickEvent tick) -> probe.tick(tick));
		});
	}

	/**
	 * Modern runtime reached through TC-Modern API.
	 *
	 * @return Active modern runtime
	 */
	private static LegacyRuntime api() {
		// orElseThrow throws when the runtime is absent, and tick's catch turns that into a FAIL
		// result.
		return TcModernApi.runtime().orElseThrow();
	}

	/** Assert. */
	private static void require(boolean value, String message) {
		// Failures are IllegalStateException carrying the message, so they reach tick's catch, or
		// on the server thread complete the pending future exceptionally, with readable text.
		if (!value) throw new IllegalStateException(message);
	}

	/**
	 * First logged-in player.
	 *
	 * @param mc Modern Minecraft client
	 * @return Integrated-server player
	 */
	private static ServerPlayer player(Minecraft mc) {
		// Takes index 0 of the list, which assumes a single-player world. An empty list would
		// throw IndexOutOfBoundsException.
		return mc.m_91092_().m_6846_().m_11314_().get(0);
	}

	private CompletableFuture<?> server(Minecraft mc, Runnable action) {
		// Hands the action over and returns its future, which callers store in pending. tick
		// relies on a check that throws inside the action showing up as an exceptionally completed
		// future, not as an exception here.
		return mc.m_91092_().m_18707_(action);
	}

	/**
	 * Currently open editable book.
	 *
	 * @param mc Modern Minecraft client
	 * @return Editable Thaumonomicon screen
	 */
	private static ThaumonomiconScreen book(Minecraft mc) {
		// When another screen is open, this fails with that screen's toString instead of a
		// ClassCastException, so the log shows what was actually showing.
		require(
				mc.f_91080_ instanceof ThaumonomiconScreen, "Thaumonomicon is not open: " + mc.f_91080_);
		return (ThaumonomiconScreen) mc.f_91080_;
	}

	/** Run one client-tick stage and keep failures observable. */
	private void tick(TickEvent.ClientTickEvent event) {
		// Acting only in the END phase gives one step per tick. Stage 99 is set by finish and
		// stops all further work, including after a failure.
		if (event.phase != TickEvent.Phase.END || stage == 99) return;
		Minecraft mc = Minecraft.m_91087_();
		try {
			if (stage != lastStage) {
				lastStage = stage;
				frames = 0;
				LogUtils.getLogger().info("TCMODERNLIB_BOOK_STAGE {}", stage);
			}
			// The deadline is checked before any stage runs, so a stage still waiting on a
			// condition fails in time.
			require(System.nanoTime() < deadline, "Book smoke timed out at stage " + stage);
			// join rethrows the exception from the failed task wrapped in a CompletionException,
			// and the catch below records it. Without this, a later stage would treat isDone() on
			// the failed future as success.
			if (pending != null && pending.isCompletedExceptionally()) pending.join();
			// Stage 0 starts once the title screen is up and mc.m_91265_() is null, which stage 1
			// also waits for. It hides the window and sets the language to zh_cn so the Chinese
			// names in the fixtures are the ones checked later, then keeps the returned future to
			// wait on.
			if (stage == 0 && mc.f_91080_ instanceof TitleScreen && mc.m_91265_() == null) {
				GLFW.glfwHideWindow(mc.m_91268_().m_85439_());
				mc.f_91066_.f_92126_ = false;
				mc.f_91066_.m_231984_().m_231514_(2);
				mc.f_91066_.f_92075_ = "zh_cn";
				mc.m_91102_().m_264110_("zh_cn");
				pending = mc.m_91391_();
				stage = 1;
			} else if (stage == 1 && pending.isDone() && mc.m_91265_() == null) {
				// Fixtures must be on disk before the RELOAD in stage 3. The root name passed here
				// is what stage 4 expects to be published.
				writeFixtures("测试根研究");
				// The current millisecond time goes into the save name, so each run creates a new
				// save. The fixed seed 42 and the creative, peaceful settings keep runs
				// comparable.
				mc.m_231466_()
						.m_233157_(
								"tcmodernlib-book-" + System.currentTimeMillis(),
								new LevelSettings(
										"Thaumonomicon",
										GameType.CREATIVE,
										false,
										Difficulty.PEACEFUL,
										true,
										new GameRules(),
										WorldDataConfiguration.f_244649_),
								new WorldOptions(42, false, false),
								access -> access.m_175515_(Registries.f_256729_)
										.m_246971_(WorldPresets.f_226438_)
										.m_203334_()
										.m_247748_());
				stage = 2;
			} else if (stage == 2 && mc.f_91073_ != null && mc.f_91074_ != null && mc.f_91080_ == null) {
				// seed runs on the server because it changes the server player's aspects and
				// inventory.
				pending = server(mc, () -> seed(mc));
				stage = 3;
			} else if (stage == 3 && pending.isDone() && ++frames > WAIT) {
				require(mc.f_91074_.m_20310_(BookLogic.CHEAT_PERMISSION), "Single-player host is not an operator");
				// The RELOAD action loads the fixtures. Stage 4 then waits twice WAIT ticks, that
				// is 28, for the result to reach BookClient.
				BookNetwork.send(new BookNetwork.Action(BookNetwork.Kind.RELOAD, "", false));
				stage = 4;
			} else if (stage == 4 && ++frames > WAIT * 2) {
				// Six entries match the six fixture files (root, child, note, hidden, auto_zero
				// and auto_one). Leftover files from a previous run would change this count, which
				// is why writeFixtures deletes them.
				TcResearchCategory category = BookClient.book().stream()
						.filter(c -> c.key().equals(CATEGORY))
						.findFirst()
						.orElse(null);
				require(
						category != null && category.entries().size() == 6,
						"JSON category did not load: " + ResearchLoader.last());
				require(
						ResearchLoader.last().errors().isEmpty(),
						"JSON research reported errors: " + ResearchLoader.last().errors());
				require(
						"测试根研究".equals(TcThaumonomicon.name(api(), ROOT)),
						"Inline name not published: " + TcThaumonomicon.name(api(), ROOT));
				TcResearchEntry root = category.entries().stream()
						.filter(e -> e.key().equals(ROOT))
						.findFirst()
						.orElseThrow();
				// NOTE's fixture has an empty aspects object but note_aspects of aqua and terra,
				// so this checks that the two sets are stored separately.
				TcResearchEntry splitNote = category.entries().stream()
						.filter(e -> e.key().equals(NOTE))
						.findFirst()
						.orElseThrow();
				require(
						splitNote.aspects().isEmpty()
								&& splitNote.noteAspects().keySet().equals(Set.of("aqua", "terra")),
						"Independent note aspects or empty cost did not register: " + splitNote);
				// The six pages match root.json: text, aspects, arcane, crafting, smelting, and a
				// text page gated on TEST_CHILD.
				require(root.pages().size() == 6, "Root pages: " + root.pages());
				LegacyStack originalIcon = root.iconItem();
				require(originalIcon != null, "Modern research icon missing from registry");
				// The icon goes through mfcl classes by reflection. The code builds their stack
				// record from the key, metadata, count, an empty string and SNBT, then asks
				// renderStack for the host stack, which must be the research_desk item named in
				// root.json. A missing class or constructor throws, and the catch records that.
				Class<?> snapshotClass = Class.forName("github.com.gengyoubo.mfcl.bridge.LegacyClientData$Stack");
				Object snapshot = snapshotClass
						.getConstructor(String.class, int.class, int.class, String.class, String.class)
						.newInstance(
								originalIcon.key(), originalIcon.metadata(), originalIcon.count(), "",
								originalIcon.snbt());
				Class<?> mapping = Class.forName("github.com.gengyoubo.mfcl.client.ModernItemMapping");
				ItemStack renderedIcon = (ItemStack) mapping.getMethod("renderStack", snapshotClass)
						.invoke(null, snapshot);
				require(
						"tc4modern:research_desk"
								.equals(String.valueOf(ForgeRegistries.ITEMS.getKey(renderedIcon.m_41720_()))),
						"Original GUI did not map the modern research desk icon: " + renderedIcon);
				proof.put("originalGuiModernResearchIcon", true);
				// AUTO_ZERO has no aspects and AUTO_ONE has one, so both should complete on
				// reload. ROOT and CHILD each cost two distinct aspects and must not carry
				// AUTO_UNLOCK.
				Set<String> completed =
						TcThaumonomicon.completed(api(), mc.f_91074_.m_36316_().getName());
				require(
						completed.containsAll(List.of("TEST_AUTO_ZERO", "TEST_AUTO_ONE")),
						"Zero/one-aspect research did not auto-unlock after reload: " + completed);
				require(
						!root.has(TcResearchEntry.Flag.AUTO_UNLOCK)
								&& !category.entries().stream()
										.filter(e -> e.key().equals(CHILD))
										.findFirst()
										.orElseThrow()
										.has(TcResearchEntry.Flag.AUTO_UNLOCK),
						"Research with two distinct aspects was registered as automatic");
				proof.put("zeroAndOneAspectAutoUnlockAfterReload", true);
				proof.put("jsonCategoryAndResearchLoadedByDebugReload", true);
				// Page class names are only recorded, not checked, to show which page kinds were
				// built.
				proof.put(
						"rootPageKinds",
						root.pages().stream()
								.map(p -> p.getClass().getSimpleName())
								.toList());
				// On the server this revokes the four interactive keys and sends the remaining
				// completed set to the client, so later stages start with them locked. It then
				// confirms that the automatic research persisted there.
				pending = server(mc, () -> {
					ServerPlayer actor = player(mc);
					TcResearch.Revocation revocation = TcResearch.revokeAndSnapshot(
							api(), actor, List.of(ROOT, CHILD, NOTE, HIDDEN));
					BookNetwork.research(actor, revocation.completed());
					require(
							TcResearch.isComplete(api(), actor, "TEST_AUTO_ZERO")
									&& TcResearch.isComplete(api(), actor, "TEST_AUTO_ONE"),
							"Automatic research was not persisted on the server");
					require(
							!TcResearch.isComplete(api(), actor, ROOT)
									&& !TcResearch.isComplete(api(), actor, CHILD),
							"Two-aspect research was automatically unlocked on the server");
				});
				// Stage 40 checks the client view after WAIT ticks, then triggers the main-hand
				// interaction that stage 5 expects to open the hosted original browser.
				stage = 40;
			} else if (stage == 40 && pending.isDone() && ++frames > WAIT) {
				Set<String> completed =
						TcThaumonomicon.completed(api(), mc.f_91074_.m_36316_().getName());
				require(
						!completed.contains(ROOT) && !completed.contains(CHILD),
						"Two-aspect research did not stay locked: " + completed);
				mc.f_91072_.m_233721_(mc.f_91074_, InteractionHand.MAIN_HAND);
				stage = 5;
			} else if (stage == 5
					&& mc.f_91080_ != null
					&& mc.f_91080_
							.getClass()
							.getName()
							.equals("github.com.gengyoubo.mfcl.client.ClientContainerBridge$HostedScreen")
					&& ++frames > WAIT) {
				// Stage 5 recognises the hosted browser by its mfcl wrapper class name, then
				// requires the editor entry to be offered on it.
				require(
						BookClient.Opening.editable(mc.f_91080_),
						"Editor entry missing from the original browser");
				// This opens a research page, and stage 51 waits until the legacy screen type is
				// GuiResearchRecipe.
				openOriginalResearch(mc);
				stage = 51;
			} else if (stage == 51
					&& "thaumcraft.client.gui.GuiResearchRecipe".equals(originalScreenType())
					&& ++frames > WAIT) {
				// On a research page the editor entry must be absent. Escape is sent straight to
				// the screen's key handler to return to the browser.
				require(
						!BookClient.Opening.editable(mc.f_91080_),
						"Editor entry must not overlay a research page");
				mc.f_91080_.m_7933_(GLFW.GLFW_KEY_ESCAPE, 0, 0);
				stage = 52;
			} else if (stage == 52
					&& "thaumcraft.client.gui.GuiResearchBrowser".equals(originalScreenType())
					&& ++frames > WAIT) {
				// After returning from the page, the entry must appear again on the browser.
				require(
						BookClient.Opening.editable(mc.f_91080_),
						"Editor entry missing after returning from a research page");
				proof.put("editorEntryReturnsAfterOriginalResearch", true);
				stage = 53;
			} else if (stage == 53 && ++frames > WAIT) {
				// Saved for clickOriginalResearch and as the parent of the editor screens created
				// below.
				Screen original = mc.f_91080_;
				originalBrowser = original;
				// Targets the cheat label: screen width minus the label's width minus 10, at y 10.
				// For example, width 480 and a label 60 wide give x 410. Posting the Pre event
				// directly tests the handler, which must cancel the event and open the book.
				int x = original.f_96543_
						- mc.f_91062_.m_92852_(Component.m_237115_("book.tcmodernlib.cheat.off"))
						- 10;
				ScreenEvent.MouseButtonPressed.Pre click =
						new ScreenEvent.MouseButtonPressed.Pre(original, x, 10, 0);
				MinecraftForge.EVENT_BUS.post(click);
				require(
						click.isCanceled() && mc.f_91080_ instanceof ThaumonomiconScreen,
						"Editor entry did not open");
				// Closing the book must bring back the same original screen instance, not a copy.
				mc.f_91080_.m_7379_();
				require(mc.f_91080_ == original, "Editor did not return to the original book");
				proof.put("originalBookAndEditorEntry", true);
				// A new form with one added page gives the writer a two-page spread.
				// openTextWriter makes the writer the current screen.
				ResearchForm form = ResearchForm.newResearch(CATEGORY, 0, 0);
				form.pages.add(new ResearchForm.Page());
				ResearchEditorScreen editor = new ResearchEditorScreen(original, "", form);
				mc.m_91152_(editor);
				editor.openTextWriter();
				Screen writer = mc.f_91080_;
				List<MultiLineEditBox> fields = writer.m_6702_().stream()
						.filter(MultiLineEditBox.class::isInstance)
						.map(MultiLineEditBox.class::cast)
						.toList();
				require(fields.size() == 2, "Book spread must expose both text pages");
				// The newline must come back as <BR> once the writer closes.
				fields.get(0).m_240159_("第一页\n第二行");
				fields.get(1).m_240159_("另一页");
				// Buttons are found by translated label, so the match follows the current
				// language's text for this key.
				Button insertTexture = writer.m_6702_().stream()
						.filter(Button.class::isInstance)
						.map(Button.class::cast)
						.filter(b -> b.m_6035_()
								.getString()
								.equals(
										Component.m_237115_("book.tcmodernlib.writer.insert_texture")
												.getString()))
						.findFirst()
						.orElseThrow();
				// This opens a picker whose first EditBox filters resources. A click at the
				// horizontal centre and y 62 is expected to pick the first result and return to
				// the same writer instance.
				insertTexture.m_5691_();
				Screen picker = mc.f_91080_;
				EditBox search = picker.m_6702_().stream()
						.filter(EditBox.class::isInstance)
						.map(EditBox.class::cast)
						.findFirst()
						.orElseThrow();
				search.m_94144_("thaumcraft:textures/items/thaumonomicon.png");
				require(
						picker.m_6375_(picker.f_96543_ / 2, 62.0, 0),
						"Texture picker did not select a resource");
				require(mc.f_91080_ == writer, "Texture picker did not return to the book writer");
				Button insertItem = writer.m_6702_().stream()
						.filter(Button.class::isInstance)
						.map(Button.class::cast)
						.filter(b -> b.m_6035_()
								.getString()
								.equals(
										Component.m_237115_("book.tcmodernlib.writer.insert_item")
												.getString()))
						.findFirst()
						.orElseThrow();
				insertItem.m_5691_();
				picker = mc.f_91080_;
				search = picker.m_6702_().stream()
						.filter(EditBox.class::isInstance)
						.map(EditBox.class::cast)
						.findFirst()
						.orElseThrow();
				search.m_94144_("minecraft:nether_star");
				// Item grid columns are the width minus 30, divided by 20-pixel cells and clamped
				// to 1..15, and the first cell's x is the centred grid's left edge plus 1. For
				// example, width 480 gives 450/20 = 22, clamped to 15, and x = (480 − 300)/2 + 1 =
				// 91.
				int columns = Math.max(1, Math.min(15, (picker.f_96543_ - 30) / 20));
				require(
						picker.m_6375_((picker.f_96543_ - columns * 20) / 2 + 1, 62.0, 0),
						"Item picker did not select an item");
				require(mc.f_91080_ == writer, "Item picker did not return to the book writer");
				// Widgets are read again after returning from the picker. The first page's text is
				// kept to compare after a cancelled insertion.
				fields = writer.m_6702_().stream()
						.filter(MultiLineEditBox.class::isInstance)
						.map(MultiLineEditBox.class::cast)
						.toList();
				String beforeCancel = fields.get(0).m_239249_();
				insertTexture = writer.m_6702_().stream()
						.filter(Button.class::isInstance)
						.map(Button.class::cast)
						.filter(b -> b.m_6035_()
								.getString()
								.equals(
										Component.m_237115_("book.tcmodernlib.writer.insert_texture")
												.getString()))
						.findFirst()
						.orElseThrow();
				// Opening the texture picker and closing it at once must return to the writer and
				// leave the draft unchanged.
				insertTexture.m_5691_();
				mc.f_91080_.m_7379_();
				fields = writer.m_6702_().stream()
						.filter(MultiLineEditBox.class::isInstance)
						.map(MultiLineEditBox.class::cast)
						.toList();
				require(
						mc.f_91080_ == writer && beforeCancel.equals(fields.get(0).m_239249_()),
						"Cancelling insertion changed the draft");
				screenshot(mc, "writer", 0, 0);
				// Closing the writer copies the drafts into form. The first page must start with
				// the converted line break and hold both <IMG> tags, with the item given as its
				// texture path.
				writer.m_7379_();
				String written = form.pages.get(0).text.get("zh_cn");
				require(
						mc.f_91080_ == editor
								&& written.startsWith("第一页<BR>第二行")
								&& written.contains(
										"<IMG>thaumcraft:textures/items/thaumonomicon.png:0:0:255:255:0.0625</IMG>")
								&& written.contains(
										"<IMG>minecraft:textures/item/nether_star.png:0:0:255:255:0.0625</IMG>")
								&& "另一页".equals(form.pages.get(1).text.get("zh_cn")),
						"Book drafts did not return to editor: " + written);
				proof.put("bookWritingAndNewlines", true);
				proof.put("bookInlineTextureAndItem", true);
				// A second writer session tests the page-type controls. Buttons and edit boxes are
				// picked by list position, so changing the writer's widget order breaks the
				// indexes 2, 4, 0 and 1 used below.
				editor.openTextWriter();
				writer = mc.f_91080_;
				List<Button> buttons = writer.m_6702_().stream()
						.filter(Button.class::isInstance)
						.map(Button.class::cast)
						.toList();
				// Pressing button 2 must not change form until the writer closes, which the
				// require checks.
				buttons.get(2).m_5691_();
				require(
						form.pages.get(0).type.equals("text"),
						"Draft changed the research before confirming");
				List<EditBox> edits = writer.m_6702_().stream()
						.filter(EditBox.class::isInstance)
						.map(EditBox.class::cast)
						.toList();
				edits.get(0).m_94144_("thaumcraft:textures/items/thaumonomicon.png");
				buttons = writer.m_6702_().stream()
						.filter(Button.class::isInstance)
						.map(Button.class::cast)
						.toList();
				// The widgets are read again before each use because the earlier presses can
				// change them. Edit box 1 gets a translation key, which the form must keep raw.
				buttons.get(4).m_5691_();
				edits = writer.m_6702_().stream()
						.filter(EditBox.class::isInstance)
						.map(EditBox.class::cast)
						.toList();
				edits.get(1).m_94144_("example.book.caption");
				screenshot(mc, "writer-image", 0, 0);
				writer.m_7379_();
				require(
						form.pages.get(0).type.equals("image")
								&& form.pages.get(0).caption.isRaw()
								&& "example.book.caption".equals(form.pages.get(0).caption.get("zh_cn")),
						"Image or translation key not applied");
				proof.put("bookImageAndTranslationKey", true);
				// A fresh book screen opens over the original browser. cheat is a static flag
				// shared by every book screen, so it is reset here directly.
				mc.m_91152_(new ThaumonomiconScreen(original));
				ThaumonomiconScreen.cheat = false;
				stage = 50;
			} else if (stage == 50 && mc.f_91080_ instanceof ThaumonomiconScreen && ++frames > WAIT) {
				ThaumonomiconScreen screen = book(mc);
				// refresh after select rebuilds visibility. HIDDEN must stay hidden, and CHILD
				// must be visible but not unlockable while ROOT is incomplete.
				screen.select(CATEGORY);
				screen.refresh();
				TcResearchEntry hidden = entry(screen, HIDDEN);
				require(!screen.visible(hidden), "Hidden research is visible without debug mode");
				require(
						screen.visible(entry(screen, CHILD))
								&& !screen.unlockable(entry(screen, CHILD)),
						"Child should be visible and locked");
				screenshot(mc, "map", 0, 0);
				// Toggling debug mode through the drawn control must reveal HIDDEN.
				click(screen, screen.controlPoint("toggle"), 0);
				require(
						screen.cheating() && screen.visible(hidden),
						"Debug mode did not reveal hidden research");
				// Button 1 opens a node's menu, and item 0 of a research menu completes it in
				// debug mode.
				click(screen, screen.nodeCenter(ROOT), 1);
				click(screen, screen.menuPoint(0), 0);
				stage = 6;
			} else if (stage == 6 && ++frames > WAIT) {
				ThaumonomiconScreen screen = book(mc);
				require(
						screen.completedKeys().contains(ROOT),
						"Debug complete did not reach the client");
				// The server side is checked through pending, which stage 7 waits on.
				pending = server(
						mc,
						() -> require(
								TcResearch.isComplete(api(), player(mc), ROOT),
								"Debug complete did not reach the server"));
				screenshot(
						mc,
						"debug",
						Math.round(screen.nodeCenter(HIDDEN)[0]),
						Math.round(screen.nodeCenter(HIDDEN)[1]));
				proof.put("debugCompleteSingle", true);
				// Debug mode goes off before buying so CHILD is bought through the original
				// browser at normal cost. airBefore is read after refresh so it matches the
				// current pool.
				ThaumonomiconScreen.cheat = false;
				screen.refresh();
				airBefore = screen.pool("aer");
				clickOriginalResearch(mc, screen, CHILD);
				stage = 7;
			} else if (stage == 7 && pending.isDone() && ++frames > WAIT) {
				ThaumonomiconScreen screen = book(mc);
				require(!screen.cheating(), "Debug mode did not switch off");
				require(
						screen.completedKeys().contains(CHILD),
						"Buying the secondary research failed");
				// child.json costs aer 2, so a pool of 50 should become 48.
				require(
						screen.pool("aer") == airBefore - 2,
						"Buying did not spend 2 aer: " + airBefore + " -> " + screen.pool("aer"));
				proof.put("buySecondaryResearch", true);
				// NOTE's only parent is ROOT, which was completed in stage 6.
				require(
						screen.unlockable(entry(screen, NOTE)),
						"Note prerequisites are not complete");
				clickOriginalResearch(mc, screen, NOTE);
				stage = 8;
			} else if (stage == 8 && ++frames > WAIT) {
				// On the server this scans the main inventory for stacks whose legacy key is
				// Thaumcraft:ItemResearchNotes and reads their note data. Empty stacks and stacks
				// with no legacy mapping are skipped.
				pending = server(mc, () -> {
					ServerPlayer player = player(mc);
					boolean note = false;
					for (ItemStack stack : player.m_150109_().f_35974_) {
						if (stack.m_41619_()) continue;
						LegacyObject legacy = api().mappings()
								.toLegacy("mfcl:item_stack", stack)
								.orElse(null);
						if (legacy != null
								&& api().snapshot(legacy).key().equals("Thaumcraft:ItemResearchNotes")) {
							LegacyObject data =
									api().accessor(NoteManagerProbe.class).data(legacy);
							Map<Object, Object> entries = api().values()
									.map(api().accessor(NoteDataProbe.class, data).entries());
							HashSet<String> fixed = new HashSet<>();
							for (Object value : entries.values()) {
								NoteHexProbe hex =
										api().accessor(NoteHexProbe.class, (LegacyObject) value);
								// Fixed aspects are taken from entries whose type field is 1 and
								// which carry an aspect. They must equal NOTE's note_aspects, not
								// its empty cost.
								if (hex.type() == 1 && hex.aspect() != null) {
									fixed.add(api().accessor(TcAspectAccessors.Aspect.class, hex.aspect()).tag());
								}
							}
							require(
									fixed.equals(Set.of("aqua", "terra")),
									"Original note used wrong fixed aspects: " + fixed);
							note = true;
						}
					}
					// Fails when no note stack was found at all.
					require(
							note,
							"Clicking a primary research did not write a research note");
				});
				stage = 9;
			} else if (stage == 9 && pending.isDone() && ++frames > 2) {
				// Stage 9 waits only past two ticks, because its future is already done. Debug
				// mode goes back on so that a left click on NOTE previews it instead of
				// researching it.
				proof.put("primaryResearchWritesNote", true);
				ThaumonomiconScreen screen = book(mc);
				ThaumonomiconScreen.cheat = true;
				screen.refresh();
				click(screen, screen.nodeCenter(NOTE), 0);
				stage = 90;
			} else if (stage == 90
					&& "thaumcraft.client.gui.GuiResearchRecipe".equals(originalScreenType())
					&& ++frames > WAIT) {
				// RecipeProbe reads the page's research field. Its key must be NOTE, and neither
				// the client nor the server may now show NOTE as complete.
				LegacyObject selected = api().accessor(RecipeProbe.class, originalScreen()).research();
				require(
						NOTE.equals(api().accessor(TcBookAccessors.Research.class, selected).key()),
						"Original page opened the wrong research");
				require(
						!TcThaumonomicon.completed(api(), mc.f_91074_.m_36316_().getName())
								.contains(NOTE),
						"Preview unlocked research on the client");
				pending = server(
						mc,
						() -> require(
								!TcResearch.isComplete(api(), player(mc), NOTE),
								"Preview unlocked research on the server"));
				screenshot(mc, "original-preview", 0, 0);
				// Escape is first posted as a Forge Pre event and then delivered to the screen
				// itself. Stage 91 waits for a book screen to be current again.
				MinecraftForge.EVENT_BUS.post(
						new ScreenEvent.KeyPressed.Pre(
								mc.f_91080_, GLFW.GLFW_KEY_ESCAPE, 0, 0));
				mc.f_91080_.m_7933_(GLFW.GLFW_KEY_ESCAPE, 0, 0);
				stage = 91;
			} else if (stage == 91
					&& mc.f_91080_ instanceof ThaumonomiconScreen
					&& pending.isDone()
					&& ++frames > WAIT) {
				ThaumonomiconScreen screen = book(mc);
				require(
						screen.cheating() && !screen.completedKeys().contains(NOTE),
						"Preview did not return to editing or changed progress");
				proof.put("originalResearchPreviewWithoutUnlock", true);
				// A left click on the completed ROOT must also open a preview, which stage 92
				// checks.
				click(screen, screen.nodeCenter(ROOT), 0);
				stage = 92;
			} else if (stage == 92
					&& "thaumcraft.client.gui.GuiResearchRecipe".equals(originalScreenType())
					&& ++frames > WAIT) {
				LegacyObject selected = api().accessor(RecipeProbe.class, originalScreen()).research();
				require(
						ROOT.equals(api().accessor(TcBookAccessors.Research.class, selected).key()),
						"Original completed page opened the wrong research");
				screenshot(mc, "original-preview-completed", 0, 0);
				MinecraftForge.EVENT_BUS.post(
						new ScreenEvent.KeyPressed.Pre(
								mc.f_91080_, GLFW.GLFW_KEY_ESCAPE, 0, 0));
				mc.f_91080_.m_7933_(GLFW.GLFW_KEY_ESCAPE, 0, 0);
				stage = 93;
			} else if (stage == 93 && mc.f_91080_ instanceof ThaumonomiconScreen && ++frames > WAIT) {
				ThaumonomiconScreen screen = book(mc);
				require(
						screen.cheating() && screen.completedKeys().contains(ROOT),
						"Original completed preview did not return to editing");
				proof.put("originalCompletedResearchPreview", true);
				// Item 3 of a research menu revokes it together with its dependents. Stage 10
				// waits three WAIT ticks, that is 42, for the result.
				click(screen, screen.nodeCenter(ROOT), 1);
				click(screen, screen.menuPoint(3), 0);
				stage = 10;
			} else if (stage == 10 && ++frames > WAIT * 3) {
				ThaumonomiconScreen screen = book(mc);
				require(
						!screen.completedKeys().contains(ROOT)
								&& !screen.completedKeys().contains(CHILD),
						"Revoke with dependents left research: " + screen.completedKeys());
				// The revoke leaves the pool at airBefore − 2, so spent aspects are not returned.
				require(
						screen.pool("aer") == airBefore - 2,
						"Research revoke changed the aspect pool");
				pending = server(
						mc,
						() -> require(
								!TcResearch.isComplete(api(), player(mc), ROOT)
										&& !TcResearch.isComplete(api(), player(mc), CHILD),
								"Dependent revoke did not persist on the server"));
				proof.put("debugRevokeWithDependents", true);
				// Button 1 on the category tab opens the category menu, and item 0 completes every
				// research in it.
				click(screen, screen.categoryPoint(CATEGORY), 1);
				click(screen, screen.menuPoint(0), 0);
				stage = 11;
			} else if (stage == 11 && pending.isDone() && ++frames > WAIT) {
				ThaumonomiconScreen screen = book(mc);
				require(
						screen.completedKeys()
								.containsAll(List.of(ROOT, CHILD, NOTE, HIDDEN)),
						"Category complete missed research");
				// Item 2 of NOTE's menu revokes only NOTE, and stage 110 checks that ROOT, CHILD
				// and HIDDEN stay complete.
				click(screen, screen.nodeCenter(NOTE), 1);
				click(screen, screen.menuPoint(2), 0);
				stage = 110;
			} else if (stage == 110 && ++frames > WAIT * 2) {
				ThaumonomiconScreen screen = book(mc);
				require(
						!screen.completedKeys().contains(NOTE)
								&& screen.completedKeys().containsAll(List.of(ROOT, CHILD, HIDDEN)),
						"Single revoke changed the wrong research: " + screen.completedKeys());
				pending = server(
						mc, () -> require(
								!TcResearch.isComplete(api(), player(mc), NOTE)
										&& TcResearch.isComplete(api(), player(mc), ROOT),
								"Single revoke did not persist on the server"));
				proof.put("debugRevokeSingle", true);
				// Item 1 of the category menu resets the whole category.
				click(screen, screen.categoryPoint(CATEGORY), 1);
				click(screen, screen.menuPoint(1), 0);
				stage = 12;
			} else if (stage == 12 && pending.isDone() && ++frames > WAIT) {
				ThaumonomiconScreen screen = book(mc);
				require(
						List.of(ROOT, CHILD, NOTE, HIDDEN).stream()
								.noneMatch(screen.completedKeys()::contains),
						"Category reset left research");
				proof.put("debugCategoryCompleteAndReset", true);
				// The fixtures are rewritten with a new root name, and the reload control must
				// pick up the file change while the game runs.
				writeFixtures("测试根研究（已修改）");
				click(screen, screen.controlPoint("reload"), 0);
				stage = 13;
			} else if (stage == 13 && ++frames > WAIT * 2) {
				ThaumonomiconScreen screen = book(mc);
				require(
						"测试根研究（已修改）".equals(TcThaumonomicon.name(api(), ROOT)),
						"Second reload did not apply the edit");
				proof.put("hotReloadAppliesEdits", true);
				screen.select(CATEGORY);
				require(screen.cheating(), "Edit mode is off");
				// The drag goes press on CHILD, a short move, a move to cell (4, 0), then release.
				// All points are canvas coordinates that press, drag and release scale to screen
				// space.
				float[] from = screen.nodeCenter(CHILD), to = screen.cellCenter(4, 0);
				press(screen, from);
				drag(screen, new float[] { from[0] + 6, from[1] }); // initiate drag
				drag(screen, to);
				release(screen, to);
				stage = 14;
			} else if (stage == 14 && ++frames > WAIT * 2) {
				ThaumonomiconScreen screen = book(mc);
				TcResearchEntry child = entry(screen, CHILD);
				require(
						child.column() == 4 && child.row() == 0,
						"Dragging did not move the research: " + child.column() + "," + child.row());
				// Whitespace is stripped so the rewritten file's formatting does not matter, and
				// only the position pair is checked.
				require(
						Files.readString(fixture("child"))
								.replaceAll("\\s", "")
								.contains("\"position\":[4,0]"),
						"Move was not written to the JSON file");
				proof.put("editDragMovesResearch", true);
				// Button 1 on the empty cell (4, 2) opens the cell menu, and item 0 starts a new
				// research there.
				click(screen, screen.cellCenter(4, 2), 1);
				click(screen, screen.menuPoint(0), 0);
				require(
						mc.f_91080_ instanceof ResearchEditorScreen,
						"New research did not open the editor");
				stage = 15;
			} else if (stage == 15 && ++frames > WAIT) {
				ResearchEditorScreen editor = (ResearchEditorScreen) mc.f_91080_;
				ResearchForm form = editor.current();
				require(
						form.column == 4 && form.row == 2 && CATEGORY.equals(form.categoryKey),
						"New research form is not at the clicked slot");
				// A single aspect cost, aer:1, makes TEST_NEW automatic. load pushes the edited
				// form back into the editor before submit saves it.
				form.key = "TEST_NEW";
				form.name.set("zh_cn", "新建的研究");
				form.name.set("en_us", "Created in game");
				form.aspects = "aer:1";
				form.noteAspects = "aer:1";
				form.parents = ROOT;
				form.pages.get(0).text.set("zh_cn", "在游戏里写的页面。");
				editor.load(form);
				screenshot(mc, "editor", 0, 0);
				editor.submit();
				require(
						mc.f_91080_ instanceof ThaumonomiconScreen,
						"Saving did not return to the book");
				stage = 16;
			} else if (stage == 16 && ++frames > WAIT * 2) {
				ThaumonomiconScreen screen = book(mc);
				TcResearchEntry created = entry(screen, "TEST_NEW");
				require(
						created.column() == 4
								&& created.row() == 2
								&& created.parents().equals(List.of(ROOT)),
						"Created research differs");
				// The file name comes from the lowercased key, in the same folder as the fixtures.
				require(
						Files.isRegularFile(fixture("test_new")),
						"New research was not written to config/tc4modern/tc4_research/tc4test");
				require(
						"新建的研究".equals(TcThaumonomicon.name(api(), "TEST_NEW")),
						"New research name missing");
				require(
						created.has(TcResearchEntry.Flag.AUTO_UNLOCK)
								&& screen.completedKeys().contains("TEST_NEW"),
						"New one-aspect research was not shown immediately");
				proof.put("editCreateResearch", true);
				// Item 5 of a research menu opens the editor for that research.
				click(screen, screen.nodeCenter(NOTE), 1);
				click(screen, screen.menuPoint(5), 0);
				require(
						mc.f_91080_ instanceof ResearchEditorScreen,
						"Edit did not open the editor");
				stage = 17;
			} else if (stage == 17 && ++frames > WAIT) {
				ResearchEditorScreen editor = (ResearchEditorScreen) mc.f_91080_;
				ResearchForm form = editor.current();
				require(
						NOTE.equals(form.key),
						"Editor opened " + form.key);
				form.name.set("zh_cn", "测试笔记研究（已编辑）");
				editor.load(form);
				editor.submit();
				stage = 18;
			} else if (stage == 18 && ++frames > WAIT * 2) {
				ThaumonomiconScreen screen = book(mc);
				require(
						"测试笔记研究（已编辑）".equals(TcThaumonomicon.name(api(), NOTE)),
						"Edit did not apply: " + TcThaumonomicon.name(api(), NOTE));
				proof.put("editExistingResearch", true);
				// Deleting TEST_NEW should remove test_new.json as well, which stage 19 checks.
				click(screen, screen.nodeCenter("TEST_NEW"), 1);
				click(screen, screen.menuPoint(6), 0); // confirmation first
				click(screen, screen.menuPoint(0), 0);
				stage = 19;
			} else if (stage == 19 && ++frames > WAIT * 2) {
				ThaumonomiconScreen screen = book(mc);
				require(
						screen.snapshot().stream()
								.flatMap(c -> c.entries().stream())
								.noneMatch(e -> e.key().equals("TEST_NEW")),
						"Deleted research is still there");
				require(
						!Files.exists(fixture("test_new")),
						"Deleted research file still exists");
				proof.put("editDeleteResearch", true);
				// Button 1 on the empty cell (6, 2) opens the cell menu, and item 1 starts a new
				// category.
				click(screen, screen.cellCenter(6, 2), 1);
				click(screen, screen.menuPoint(1), 0);
				require(
						mc.f_91080_ instanceof CategoryEditorScreen,
						"New category did not open the editor");
				CategoryEditorScreen editor = (CategoryEditorScreen) mc.f_91080_;
				ResearchForm form = ResearchForm.newCategory();
				form.key = "TESTCAT2";
				form.name.set("zh_cn", "游戏内新建章节");
				editor.load(form);
				editor.submit();
				stage = 20;
			} else if (stage == 20 && ++frames > WAIT * 2) {
				ThaumonomiconScreen screen = book(mc);
				require(
						screen.snapshot().stream()
								.anyMatch(c -> c.key().equals("TESTCAT2")),
						"New category missing");
				require(
						"游戏内新建章节".equals(TcThaumonomicon.categoryName(api(), "TESTCAT2")),
						"New category name missing");
				proof.put("editCreateCategory", true);
				// This scrolls the category column by −1 up to 100 times until TESTCAT2's tab has
				// a position. If the tab never appears, click's null check fails.
				for (int i = 0; i < 100 && screen.categoryPoint("TESTCAT2") == null; i++) {
					screen.m_6050_(
							(screen.canvasLeft() + ThaumonomiconScreen.SIDE_X + 10) * screen.canvasScale(),
							(screen.canvasTop() + ThaumonomiconScreen.SIDE_Y + 40) * screen.canvasScale(),
							-1);
				}
				click(screen, screen.categoryPoint("TESTCAT2"), 1);
				click(screen, screen.menuPoint(4), 0); // confirmation first
				click(screen, screen.menuPoint(0), 0);
				stage = 21;
			} else if (stage == 21 && ++frames > WAIT * 2) {
				ThaumonomiconScreen screen = book(mc);
				require(
						screen.snapshot().stream()
								.noneMatch(c -> c.key().equals("TESTCAT2")),
						"Deleted category is still present");
				// The custom:category_testcat2 path is the same file writeFixtures deletes as a
				// leftover.
				require(
						!Files.exists(
								ResearchLoader.configPath("custom:category_testcat2")),
						"Deleted category file still exists");
				proof.put("editDeleteCategory", true);
				screen.select(CATEGORY);
				screenshot(mc, "edit-map", 0, 0);
				// finish runs inside the try, so an exception while finishing a passing run is
				// caught and finish runs again, which rewrites status as FAIL.
				finish(mc, null);
			}
		} catch (Exception | AssertionError failure) {
			// Catches Exception and AssertionError. Other Errors escape the listener.
			finish(mc, failure);
		}
	}

	/**
	 * Snapshot entry by key.
	 *
	 * @param screen Editable book screen
	 * @param key Research key
	 * @return Snapshotted research entry
	 */
	private static TcResearchEntry entry(ThaumonomiconScreen screen, String key) {
		// Searches every category in the screen's snapshot and returns the first entry with the
		// key. A missing key throws with that key in the message.
		return screen.snapshot().stream()
				.flatMap(c -> c.entries().stream())
				.filter(e -> e.key().equals(key))
				.findFirst()
				.orElseThrow(() -> new IllegalStateException("No research " + key));
	}

	/**
	 * Click a research through the original browser's selection, then return to the editor.
	 *
	 * @param mc Modern Minecraft client
	 * @param editor Editable Thaumonomicon screen
	 * @param key Research key
	 */
	private void clickOriginalResearch(Minecraft mc, ThaumonomiconScreen editor, String key) {
		// The original browser is made current first so that originalScreen returns its legacy
		// object.
		mc.m_91152_(originalBrowser);
		LegacyObject browser = originalScreen();
		BookClient.Opening.BrowserSelection selection =
				api().accessor(BookClient.Opening.BrowserSelection.class, browser);
		LegacyObject previous = selection.highlighted();
		try {
			// The browser only acts on research clicks when scribing tools are present.
			api().accessor(BrowserProbe.class, browser).hasScribestuff(true);
			// The research is looked up by key and set as the highlight. The press and release at
			// (0, 0) act on that highlight rather than on the cursor position.
			selection.highlighted(api().accessor(TcResearchAccessors.Categories.class).find(key));
			require(
					originalBrowser.m_6375_(0.0, 0.0, 0),
					"Original browser did not handle research " + key);
			originalBrowser.m_6348_(0.0, 0.0, 0);
		} finally {
			selection.highlighted(previous);
			// The previous highlight and the editor screen are restored even when the click fails.
			// The scribing flag set above stays true.
			mc.m_91152_(editor);
		}
	}

	/** Current original screen. */
	private static LegacyObject originalScreen() {
		// Two accessors are chained: the client factory's instance, then that client's current
		// screen, which may be null.
		LegacyRuntime runtime = api();
		LegacyObject client =
				runtime.accessor(BookClient.Opening.ClientFactory.class).instance();
		return runtime.accessor(BookClient.Opening.Client.class, client).screen();
	}

	private static String originalScreenType() {
		LegacyObject screen = originalScreen();
		// Returns an empty string for a null screen, so the stage checks on the type name stay
		// false until the deadline.
		return screen == null ? "" : screen.typeName();
	}

	/**
	 * Click the first completed research with pages that is visible in the original browser map.
	 *
	 * @param mc Modern Minecraft client
	 */
	private static void openOriginalResearch(Minecraft mc) {
		LegacyRuntime runtime = api();
		BrowserProbe browser = runtime.accessor(BrowserProbe.class, originalScreen());
		// The scroll values are floored and clamped into the browser's static bounds before they
		// are used as offsets.
		int mapX = Math.max(browser.top(), Math.min((int) Math.floor(browser.mapX()), browser.bottom() - 1));
		int mapY = Math.max(browser.left(), Math.min((int) Math.floor(browser.mapY()), browser.right() - 1));
		Set<String> completed = TcThaumonomicon.completed(runtime, mc.f_91074_.m_36316_().getName());
		// Walks the research list in order and clicks the first entry that is completed, not
		// virtual, has pages, and lies inside the visible area.
		for (Object value : runtime.values().list(browser.research())) {
			if (!(value instanceof LegacyObject item)) continue;
			TcBookAccessors.Research research = runtime.accessor(TcBookAccessors.Research.class, item);
			if (!completed.contains(research.key())
					|| research.virtual()
					|| research.pages() == null
					|| research.pages().length == 0) continue;
			// Nodes sit 24 pixels apart. For example, column 3 with mapX 40 gives x 32, which lies
			// inside 0..210.
			int x = research.column() * 24 - mapX;
			int y = research.row() * 24 - mapY;
			if (x < 0 || x > 210 || y < 0 || y > 180) continue;
			// Map coordinates are relative to the centred browser frame.
			x += (mc.f_91080_.f_96543_ - 256) / 2 + 27;
			// For example, width 480 adds (480 − 256)/2 + 27 = 139, so x 32 becomes 171.
			y += (mc.f_91080_.f_96544_ - 230) / 2 + 28;
			// Render once with the cursor on the node before clicking it.
			GuiGraphics graphics = new GuiGraphics(mc, mc.m_91269_().m_110104_());
			ForgeHooksClient.drawScreen(mc.f_91080_, graphics, x, y, 0.0F);
			graphics.m_280262_();
			// Press and release at the node, then return after the first match.
			mc.f_91080_.m_6375_(x, y, 0);
			mc.f_91080_.m_6348_(x, y, 0);
			return;
		}
		// Reached when no entry passes every filter.
		throw new IllegalStateException("No visible completed research page in original browser");
	}

	/** Browser page bounds/position field exposed by the original screen. */
	@LegacyType("thaumcraft.client.gui.GuiResearchBrowser")
	public interface BrowserProbe {

		/**
		 * The list of research items the browser iterates. runtime.values().list turns it into a
		 * list of objects.
		 */
		@LegacyField(
				name = "research",
				descriptor = "Ljava/util/LinkedList;")
		LegacyObject research();

		/**
		 * Read with mapY as the scroll offset of the original map.
		 */
		@LegacyField(name = "field_74117_m", descriptor = "D")
		double mapX();

		@LegacyField(name = "field_74115_n", descriptor = "D")
		double mapY();

		/**
		 * Static bounds used to clamp the scroll offsets in openOriginalResearch.
		 */
		@LegacyField(name = "guiMapTop", descriptor = "I", isStatic = true)
		int top();

		@LegacyField(name = "guiMapBottom", descriptor = "I", isStatic = true)
		int bottom();

		@LegacyField(name = "guiMapLeft", descriptor = "I", isStatic = true)
		int left();

		@LegacyField(name = "guiMapRight", descriptor = "I", isStatic = true)
		int right();

		/**
		 * The setter form writes the field, and clickOriginalResearch sets it to true.
		 */
		@LegacyField(name = "hasScribestuff", descriptor = "Z")
		void hasScribestuff(boolean value);
	}

	/** Original research page screen. */
	@LegacyType("thaumcraft.client.gui.GuiResearchRecipe")
	public interface RecipeProbe {

		/**
		 * The research item shown by an open research page, read in stages 90 and 92.
		 */
		@LegacyField(
				name = "research",
				descriptor = "Lthaumcraft/api/research/ResearchItem;")
		LegacyObject research();
	}

	/** Original research-note manager. */
	@LegacyType("thaumcraft.common.lib.research.ResearchManager")
	public interface NoteManagerProbe {

		/**
		 * A static call that returns the parsed note data for a legacy stack.
		 */
		@LegacyMethod(
				name = "getData",
				descriptor = "(Lnet/minecraft/item/ItemStack;)"
						+ "Lthaumcraft/common/lib/research/ResearchNoteData;",
				isStatic = true)
		LegacyObject data(LegacyObject itemStack);
	}

	/** Parsed original research-note entries. */
	@LegacyType("thaumcraft.common.lib.research.ResearchNoteData")
	public interface NoteDataProbe {

		/**
		 * A HashMap whose values are hex entries. runtime.values().map turns it into a Java map.
		 */
		@LegacyField(
				name = "hexEntries",
				descriptor = "Ljava/util/HashMap;")
		LegacyObject entries();
	}

	/** Original research-note hex entry. */
	@LegacyType("thaumcraft.common.lib.research.ResearchManager$HexEntry")
	public interface NoteHexProbe {

		@LegacyField(
				name = "aspect",
				descriptor = "Lthaumcraft/api/aspects/Aspect;")
		LegacyObject aspect();

		/**
		 * Stage 8 compares this with 1 when collecting fixed aspects.
		 */
		@LegacyField(name = "type", descriptor = "I")
		int type();
	}

	/** Give initial aspects and predictable book slots. */
	private void seed(Minecraft mc) {
		// Runs on the server thread through server(), using the single player.
		ServerPlayer player = player(mc);
		LinkedHashMap<String, Integer> amounts = new LinkedHashMap<>();
		// Gives 50 of every aspect in the snapshot. The LinkedHashMap keeps the snapshot's order.
		for (TcAspect aspect : TcAspects.snapshot(api())) amounts.put(aspect.tag(), 50);
		TcPlayerAspects.give(api(), player, amounts);
		// After the inventory is cleared, slot 0 gets the Thaumonomicon, slot 1 the inkwell and
		// slot 2 four of a vanilla item.
		player.m_150109_().m_6211_();
		player.m_150109_().f_35977_ = 0;
		player.m_150109_().m_6836_(0, host("Thaumcraft:ItemThaumonomicon"));
		player.m_150109_().m_6836_(1, host("Thaumcraft:ItemInkwell"));
		player.m_150109_().m_6836_(2, new ItemStack(Items.f_42516_, 4));
	}

	/** Convert a legacy stack reference to a modern item stack. */
	private static ItemStack host(String key) {
		// The legacy stack has metadata 0, count 1 and an empty fourth string. orElseThrow fails
		// when no host mapping exists.
		return api().mappings()
				.toHost("mfcl:item_stack", api().stack(new LegacyStack(key, 0, 1, "")), ItemStack.class)
				.orElseThrow();
	}

	/** Write the temporary JSON fixture files. */
	private static void writeFixtures(String rootName) throws Exception {
		// The same folder that fixture() resolves.
		Path root = FMLPaths.CONFIGDIR.get().resolve("tc4modern").resolve("tc4_research");
		Path folder = root.resolve("tc4test");
		// Stages 15 and 19 create these two files. Leftovers from an aborted run would add a
		// seventh entry or an extra category and fail stage 4.
		List<Path> stale = List.of(
				folder.resolve("test_new.json"),
				root.resolve("custom").resolve("category_testcat2.json"));
		for (Path path : stale) Files.deleteIfExists(path);
		Files.createDirectories(folder);
		Files.writeString(
				folder.resolve("category.json"),
				"{\"type\": \"tc4modern:category\", \"key\": \"TC4TEST\", "
						+ "\"icon\": \"thaumcraft:textures/misc/r_thaumaturgy.png\",\n "
						+ "\"name\": {\"zh_CN\": \"测试章节\", \"en_US\": \"Test chapter\"}}",
				StandardCharsets.UTF_8);
		// rootName fills %s through formatted. The first page uses <BR>, <IMG> and <LINE> markup,
		// and the last page requires TEST_CHILD.
		Files.writeString(folder.resolve("root.json"), """
				{"type": "tc4modern:research", "key": "TEST_ROOT", "category": "TC4TEST", "position": [0, 0],
				 "icon": {"item": "tc4modern:research_desk"}, "aspects": {"cognitio": 2, "ordo": 1},
				 "name": {"zh_CN": "%s", "en_US": "Test root"}, "subtitle": {"zh_CN": "由 JSON 定义", "en_US": "Defined in JSON"},
				 "pages": [
				   {"text": {"zh_CN": "这是第一页，来自 JSON 文件。<BR>魔导手册会按原版标记换行。<IMG>thaumcraft:textures/items/thaumonomicon.png:0:0:255:255:0.0625</IMG><IMG>minecraft:textures/item/nether_star.png:0:0:255:255:0.0625</IMG><LINE>分隔线之后的一段文字，用来检查自动换行是否正常工作。", "en_US": "Page one."}},
				   {"aspects": {"cognitio": 2, "ordo": 1}},
				   {"arcane": {"legacy_item": "Thaumcraft:WandCap", "metadata": 1}},
				   {"crafting": {"legacy_item": "minecraft:chest"}},
				   {"smelting": {"legacy_item": "minecraft:iron_ore"}},
				   {"text": {"zh_CN": "完成子研究后才可见的一页。"}, "requires": "TEST_CHILD"}]}""".formatted(rootName), StandardCharsets.UTF_8);
		// Costs aer 2 and ordo 1, with ROOT as parent and the secondary flag, so it is bought in
		// stage 6.
		Files.writeString(
				folder.resolve("child.json"),
				"{\"type\": \"tc4modern:research\", \"key\": \"TEST_CHILD\", \"category\": \"TC4TEST\", "
						+ "\"position\": [2, 0],\n \"icon\": {\"item\": \"minecraft:diamond\"}, "
						+ "\"aspects\": {\"aer\": 2, \"ordo\": 1}, \"note_aspects\": {\"ignis\": 1, \"aqua\": 1}, "
						+ "\"parents\": [\"TEST_ROOT\"], \"flags\": [\"secondary\"],\n "
						+ "\"name\": {\"zh_CN\": \"测试子研究\"}}",
				StandardCharsets.UTF_8);
		// The empty aspects object and the two note aspects are what stages 4 and 8 check.
		Files.writeString(
				folder.resolve("note.json"),
				"{\"type\": \"tc4modern:research\", \"key\": \"TEST_NOTE\", \"category\": \"TC4TEST\", "
						+ "\"position\": [2, 2],\n \"icon\": {\"legacy_item\": \"Thaumcraft:ItemInkwell\"}, "
						+ "\"aspects\": {}, \"note_aspects\": {\"aqua\": 1, \"terra\": 1}, "
						+ "\"parents\": [\"TEST_ROOT\"],\n \"name\": {\"zh_CN\": \"测试笔记研究\"}}",
				StandardCharsets.UTF_8);
		// The hidden flag keeps it off the map until debug mode is on.
		Files.writeString(
				folder.resolve("hidden.json"),
				"{\"type\": \"tc4modern:research\", \"key\": \"TEST_HIDDEN\", \"category\": \"TC4TEST\", "
						+ "\"position\": [0, 2],\n \"icon\": {\"item\": \"minecraft:ender_eye\"}, "
						+ "\"aspects\": {\"tenebrae\": 1, \"ordo\": 1}, \"flags\": [\"hidden\"],\n "
						+ "\"triggers\": {\"aspects\": [\"tenebrae\"]}, \"name\": {\"zh_CN\": \"测试隐藏研究\"}}",
				StandardCharsets.UTF_8);
		// With no aspects, this research is expected to auto-unlock on reload.
		Files.writeString(
				folder.resolve("auto_zero.json"),
				"""
						{"type":"tc4modern:research", "key":"TEST_AUTO_ZERO", "category":"TC4TEST", "position":[4,4],
						 "icon":{"item":"minecraft:book"}, "name":{"zh_CN":"零要素研究"}}""",
				StandardCharsets.UTF_8);
		// A single aspect, even with amount 5, counts as one aspect for auto unlock.
		Files.writeString(
				folder.resolve("auto_one.json"),
				"""
						{"type":"tc4modern:research", "key":"TEST_AUTO_ONE", "category":"TC4TEST", "position":[6,4],
						 "icon":{"item":"minecraft:book"}, "aspects":{"aer":5}, "name":{"zh_CN":"单要素研究"}}""",
				StandardCharsets.UTF_8);
	}

	/**
	 * Temporary research fixture file under real config root.
	 *
	 * @param name File name without suffix
	 * @return Fixture path
	 */
	private static Path fixture(String name) {
		// Must match the folder used by writeFixtures.
		return FMLPaths.CONFIGDIR
				.get()
				.resolve("tc4modern")
				.resolve("tc4_research")
				.resolve("tc4test")
				.resolve(name + ".json");
	}

	/** Screen-to-pixel conversion uses the exact runtime canvas scale. */
	private static void press(ThaumonomiconScreen screen, float[] point) {
		// Points are null when the target is off screen. Canvas coordinates are multiplied by the
		// scale, so (100, 50) at scale 2 becomes (200, 100).
		require(point != null, "Press target not on screen");
		screen.m_6375_(point[0] * screen.canvasScale(), point[1] * screen.canvasScale(), 0);
	}

	/**
	 * Drag to screen coordinate.
	 *
	 * @param screen Editable book screen
	 * @param point Screen coordinate
	 */
	private static void drag(ThaumonomiconScreen screen, float[] point) {
		// The deltas are 0, and unlike press and click this has no null check.
		screen.m_7979_(point[0] * screen.canvasScale(), point[1] * screen.canvasScale(), 0, 0.0, 0.0);
	}

	/**
	 * Release the left button.
	 *
	 * @param screen Editable book screen
	 * @param point Screen coordinate
	 */
	private static void release(ThaumonomiconScreen screen, float[] point) {
		screen.m_6348_(point[0] * screen.canvasScale(), point[1] * screen.canvasScale(), 0);
	}

	/**
	 * Click selected button.
	 *
	 * @param screen Editable book screen
	 * @param point Screen coordinate
	 * @param button Mouse button
	 */
	private static void click(ThaumonomiconScreen screen, float[] point, int button) {
		require(point != null, "Click target not on screen");
		// Press and release happen at the same scaled point with the same button.
		float scale = screen.canvasScale();
		screen.m_6375_(point[0] * scale, point[1] * scale, button);
		screen.m_6348_(point[0] * scale, point[1] * scale, button);
	}

	/**
	 * Render current screen to a deterministic image.
	 *
	 * @param mc Modern Minecraft client
	 * @param name Screenshot name
	 * @param mouseX Mouse X
	 * @param mouseY Mouse Y
	 */
	private void screenshot(Minecraft mc, String name, int mouseX, int mouseY) throws Exception {
		// Names starting with writer or original-preview render at the window's GUI and
		// framebuffer size. All others use a fixed 480×270 GUI drawn at 960×540 pixels.
		boolean actualSize =
				name.startsWith("writer") || name.startsWith("original-preview");
		int width = actualSize ? mc.m_91268_().m_85445_() : 480;
		int height = actualSize ? mc.m_91268_().m_85446_() : 270;
		int targetWidth = actualSize ? mc.m_91268_().m_85441_() : width * 2;
		int targetHeight = actualSize ? mc.m_91268_().m_85442_() : height * 2;
		Screen screen = mc.f_91080_;
		ThaumonomiconScreen book = screen instanceof ThaumonomiconScreen open ? open : null;
		// dx and dy are taken before the screen is laid out at capture size. Adding the new
		// canvasLeft back keeps the cursor at the same offset from the canvas. For example,
		// canvasLeft 100 and mouseX 150 give dx 50, and if the canvas moves to 60, mx becomes
		// round(110 × scale).
		int dx = book == null ? 0 : mouseX - book.canvasLeft();
		int dy = book == null ? 0 : mouseY - book.canvasTop();
		// Off-screen framebuffer sized for the capture.
		TextureTarget target =
				new TextureTarget(targetWidth, targetHeight, true, Minecraft.f_91002_);
		// The screen is laid out at capture size, and the finally block lays it out again at the
		// window size.
		screen.m_6574_(mc, width, height);
		// (0, 0) means no cursor, so mx and my stay 0.
		int mx = book == null || mouseX == 0 && mouseY == 0
				? 0
				: Math.round((book.canvasLeft() + dx) * book.canvasScale());
		int my = book == null || mouseX == 0 && mouseY == 0
				? 0
				: Math.round((book.canvasTop() + dy) * book.canvasScale());
		// Sets the clear colour, clears, then binds the target with its viewport.
		target.m_83931_(0.12F, 0.16F, 0.12F, 1.0F);
		target.m_83954_(Minecraft.f_91002_);
		target.m_83947_(true);
		// GUI drawing needs an orthographic GUI projection and identity shader transforms.
		RenderSystem.backupProjectionMatrix();
		// The orthographic depth range is 1000 to 3000 and the model view is moved by −2000, so
		// GUI depths near 0 fall inside the range.
		RenderSystem.setProjectionMatrix(
				new Matrix4f().setOrtho(0, width, height, 0, 1000, 3000), VertexSorting.f_276633_);
		PoseStack modelView = RenderSystem.getModelViewStack();
		// The pose pushed here is popped in the finally block.
		modelView.m_85836_();
		modelView.m_166856_();
		modelView.m_252880_(0.0F, 0.0F, -2000.0F);
		RenderSystem.applyModelViewMatrix();
		try {
			GuiGraphics graphics = new GuiGraphics(mc, mc.m_91269_().m_110104_());
			// An opaque background is filled first so areas the screen leaves undrawn still have a
			// fixed colour.
			graphics.m_280509_(0, 0, width, height, 0xFF1E281E);
			ForgeHooksClient.drawScreen(screen, graphics, mx, my, 0);
			graphics.m_280262_();
			Path path = mc.f_91069_.toPath().resolve("screenshots/thaumonomicon-" + name + ".png");
			Files.createDirectories(path.getParent());
			// Pixels are read from the target, and try-with-resources closes the image after it is
			// written.
			try (NativeImage image = Screenshot.m_92279_(target)) {
				image.m_85066_(path);
			}
		} finally {
			// State is restored in reverse order, the main target is rebound and the screen is
			// laid out again, even after an exception.
			modelView.m_85849_();
			RenderSystem.applyModelViewMatrix();
			RenderSystem.restoreProjectionMatrix();
			target.m_83970_();
			target.m_83930_();
			mc.m_91385_().m_83947_(true);
			screen.m_6574_(
					mc,
					mc.m_91268_().m_85445_(),
					mc.m_91268_().m_85446_());
		}
	}

	/** Write proof file and close to avoid leaving test world open. */
	private void finish(Minecraft mc, Throwable failure) {
		// Set first so no stage runs again, even if writing the proof throws.
		stage = 99;
		// Overwrites an earlier PASS when finish runs a second time.
		proof.put("status", failure == null ? "PASS" : "FAIL");
		if (failure != null) {
			// lastStage is the stage that was running when the failure happened.
			proof.put("stage", lastStage);
			proof.put("failure", failure.toString());
			LogUtils.getLogger().error("TCMODERNLIB_BOOK_SMOKE_FAIL", failure);
		}
		try {
			// The file is overwritten on every run.
			Path file = mc.f_91069_.toPath().resolve("logs/tcmodernlib/book-smoke.json");
			Files.createDirectories(file.getParent());
			Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(proof));
		} catch (IOException error) {
			// The IOException is wrapped and rethrown.
			throw new IllegalStateException(error);
		}
		LogUtils.getLogger().info("TCMODERNLIB_BOOK_SMOKE_RESULT: {}", proof);
		// The level is shut down only when one is loaded, and the last call runs in either case.
		if (mc.f_91073_ != null) {
			mc.f_91073_.m_7462_();
			mc.m_91399_();
		}
		mc.m_91395_();
	}
}
