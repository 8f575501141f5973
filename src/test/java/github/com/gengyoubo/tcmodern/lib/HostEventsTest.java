/*
 * The mod's handlers of host events, reached as the host posts them (the server's data
 * load, the creative tabs' build) or by posting each event on the bus the mod registered on;
 * results are read back through the api, the legacy state (runtime views) or the client's copy.
 */
package github.com.gengyoubo.tcmodern.lib;

import static github.com.gengyoubo.tcmodern.lib.JsonLoadingTest.recipes;
import static github.com.gengyoubo.tcmodern.lib.JsonLoadingTest.stack;
import static github.com.gengyoubo.tcmodern.lib.TestGame.config;
import static github.com.gengyoubo.tcmodern.lib.TestGame.host;
import static github.com.gengyoubo.tcmodern.lib.TestGame.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import github.com.gengyoubo.mfcl.api.LegacyObject;
import github.com.gengyoubo.mfcl.api.LegacyRuntime;
import github.com.gengyoubo.mfcl.api.LegacyStack;
import github.com.gengyoubo.mfcl.api.mla.LegacyField;
import github.com.gengyoubo.mfcl.api.mla.LegacyType;
import github.com.gengyoubo.tcmodern.api.essentia.AspectStorage;
import github.com.gengyoubo.tcmodern.api.essentia.TcContainers;
import github.com.gengyoubo.tcmodern.api.recipe.TcRecipe;
import github.com.gengyoubo.tcmodern.api.scan.AspectValues;
import github.com.gengyoubo.tcmodern.api.scan.ScanKey;
import github.com.gengyoubo.tcmodern.api.scan.TcScanApi;
import github.com.gengyoubo.tcmodern.api.scan.TcScanRegistry;
import github.com.gengyoubo.tcmodern.api.wand.TcWandPartRegistrar;
import github.com.gengyoubo.tcmodern.lib.creative.LateCreativeVariants;
import github.com.gengyoubo.tcmodern.lib.essentia.AspectCapabilities;
import github.com.gengyoubo.tcmodern.lib.json.RecipeLoader;
import github.com.gengyoubo.tcmodern.lib.scan.ScanResearch;
import github.com.gengyoubo.tcmodern.lib.scan.ScanRules;
import github.com.gengyoubo.tcmodern.lib.wand.TcSavedWandRecovery;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.GZIPOutputStream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.event.level.ChunkDataEvent;
import net.minecraftforge.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;

class HostEventsTest {
    /**
     * Registered in a static field so the item exists before any test runs; tag files name it
     * tcmodernlib_tests:rune_rod, while legacy stacks carry it as
     * mfcl_host:tcmodernlib_tests:rune_rod.
     */
    static final Item RUNE_ROD = TestGame.item("tcmodernlib_tests:rune_rod", new Item(new Item.Properties()));

    @Test
    void theServersDataLoadFillsTheTagSlotsOfArcaneRecipesFromModFilesAndDataPacks() throws Exception {
        LegacyRuntime runtime = TestGame.start();
        // Here the recipes load before the data load; the next test loads them after it.
        tagRecipes();
        // The tests' mod file tags the stick; a data pack adds the items of another tag.
        write(TestGame.data("forge/tags/items/rods/wooden.json"), "{'values':['minecraft:stick']}");
        // A data pack in the game folder; its wooden tag includes the runes tag, so rune_rod
        // arrives through a nested tag.
        Path pack = FMLPaths.GAMEDIR.get().resolve("datapacks/runes/data");
        write(pack.resolve("forge/tags/items/rods/wooden.json"), "{'values':['#tcmodernlib_tests:runes']}");
        write(pack.resolve("tcmodernlib_tests/tags/items/runes.json"), "{'values':['tcmodernlib_tests:rune_rod']}");

        TestGame.game().server().loadData();

        // The stick from the mod file and rune_rod from the pack, in that order, as legacy stacks
        // at metadata 0.
        List<LegacyStack> rods = List.of(stack("minecraft:stick", 0), stack("mfcl_host:tcmodernlib_tests:rune_rod", 0));
        Map<TcRecipe.Kind, TcRecipe> loaded = recipes(runtime, "JSONTAGS");
        // The shaped pattern R over P gives slots [rods, paper]; the shapeless list keeps the
        // file's order, paper before the tag.
        assertEquals(List.of(rods, List.of(stack("minecraft:paper", 0))), loaded.get(TcRecipe.Kind.ARCANE_SHAPED).inputs());
        assertEquals(List.of(List.of(stack("minecraft:paper", 0)), rods), loaded.get(TcRecipe.Kind.ARCANE_SHAPELESS).inputs());
    }

    @Test
    void tagsFromAnIntegratedClientPacketAreIgnoredAndAnEmptyTagLeavesTheSlotsEmpty() throws Exception {
        LegacyRuntime runtime = TestGame.start();
        // The tag already holds rune_rod and is loaded before the recipes.
        write(TestGame.data("forge/tags/items/rods/wooden.json"), "{'values':['tcmodernlib_tests:rune_rod']}");
        TestGame.game().server().loadData();
        tagRecipes();

        // Posted as an integrated client's tag packet; afterwards the JSONTAGS recipes are still
        // not found.
        MinecraftForge.EVENT_BUS.post(new TagsUpdatedEvent(BuiltInRegistries.access(), true, true));
        assertEquals(Map.of(), recipes(runtime, "JSONTAGS"));
        // An empty tag fills no slot, so a fresh data load still yields no JSONTAGS recipes.
        write(TestGame.data("forge/tags/items/rods/wooden.json"), "{'values':[]}");
        TestGame.game().server().loadData();
        assertEquals(Map.of(), recipes(runtime, "JSONTAGS"));
    }

    private static void tagRecipes() throws Exception {
        // A gate research with only type and key, no cost.
        write(config("tc4_research/pack/gate.json"), "{'type':'tc4modern:research','key':'JSONTAGS'}");
        write(config("tc4_recipes/pack/shaped.json"), "{'type':'tc4modern:arcane_shaped','research':'JSONTAGS',"
                + "'pattern':['R','P'],'key':{'R':{'tag':'forge:rods/wooden'},'P':{'legacy_item':'minecraft:paper'}},"
                + "'result':{'legacy_item':'Thaumcraft:ItemResource','metadata':9}}");
        write(config("tc4_recipes/pack/shapeless.json"), "{'type':'tc4modern:arcane_shapeless','research':'JSONTAGS',"
                + "'ingredients':[{'legacy_item':'minecraft:paper'},{'tag':'forge:rods/wooden'}],"
                + "'result':{'legacy_item':'Thaumcraft:ItemResource','metadata':10}}");
        // Loads straight into the runtime, outside the server's data load.
        RecipeLoader.load(TestGame.runtime);
    }

    @LegacyType("thaumcraft.api.ThaumcraftApi")
    interface EntityRegistry {
        /**
         * A static list on the legacy API class holding one tags object per entity.
         */
        @LegacyField(name = "scanEntities", descriptor = "Ljava/util/ArrayList;", isStatic = true)
        LegacyObject all();
    }

    @LegacyType("thaumcraft.api.ThaumcraftApi$EntityTags")
    interface EntityTags {
        @LegacyField(name = "entityName", descriptor = "Ljava/lang/String;")
        String name();

        @LegacyField(name = "aspects", descriptor = "Lthaumcraft/api/aspects/AspectList;")
        LegacyObject aspects();
    }

    /**
     * Walks the whole entity list and returns the aspects of the first name that matches, or an
     * empty map when none does.
     */
    static Map<String, Integer> entityAspects(LegacyRuntime runtime, String entity) {
        return runtime.values().list(runtime.accessor(EntityRegistry.class).all()).stream()
                .map(value -> runtime.accessor(EntityTags.class, (LegacyObject) value))
                .filter(tags -> tags.name().equals(entity))
                .map(tags -> TcContainers.aspects(runtime, tags.aspects())).findFirst().orElse(Map.of());
    }

    static Optional<AspectValues> legacyTags(String key) {
        // The legacy tags of the item at metadata 0, empty when it has none.
        return ScanResearch.original(stack(key, 0));
    }

    @Test
    void datapackSyncWritesScanRulesIntoTheLegacyTagsAndDeliversThemToTheClient() throws Exception {
        LegacyRuntime runtime = TestGame.start();
        AspectValues glow = new AspectValues(Map.of("lux", 3, "potentia", 1));
        TcScanApi.registry().register(ScanKey.item("tcmodernlib_tests:glow_dust"), glow);
        TcScanApi.registry().register(ScanKey.entity("tcmodernlib_tests:wisp"), new AspectValues(Map.of("aer", 2)));
        TcScanApi.registry().register(ScanKey.item("minecraft:stone"), new AspectValues(Map.of("terra", 5, "ordo", 1)));

        // Posted with a player, as the sync sent to one joining client.
        MinecraftForge.EVENT_BUS.post(new OnDatapackSyncEvent(TestGame.player.f_8924_.m_6846_(), TestGame.player));

        // A host-only item is looked up under the mfcl_host prefix; stone keeps its plain key.
        assertEquals(Optional.of(glow), legacyTags("mfcl_host:tcmodernlib_tests:glow_dust"));
        assertEquals(Optional.of(new AspectValues(Map.of("terra", 5, "ordo", 1))), legacyTags("minecraft:stone"));
        assertEquals(Map.of("aer", 2), entityAspects(runtime, "mfcl_host:tcmodernlib_tests:wisp"));
        // The client side (true) holds the rules it was sent.
        assertEquals(glow, ScanRules.get(true).get(ScanKey.item("tcmodernlib_tests:glow_dust")));
        // The client keeps what it was sent until the next sync, while the server sees new rules.
        TcScanApi.registry().register(ScanKey.item("tcmodernlib_tests:late_dust"), glow);
        assertFalse(ScanRules.get(true).containsKey(ScanKey.item("tcmodernlib_tests:late_dust")));
        assertTrue(ScanRules.get(false).containsKey(ScanKey.item("tcmodernlib_tests:late_dust")));
    }

    @Test
    void defaultsForLegacyItemsStayTc4sAndInheritedRulesResolveOnAReloadSync() throws Exception {
        TestGame.start();
        var registry = TcScanApi.registry();
        // A default for a legacy item does not replace TC4's own value, so the ingot stays at
        // metallum 4 rather than ignis 9.
        registry.registerDefault(ScanKey.item("minecraft:iron_ingot"),
                TcScanRegistry.Definition.aspects(AspectValues.of("ignis", 9)));
        registry.register(ScanKey.item("tcmodernlib_tests:ember"), AspectValues.of("ignis", 2));
        // ember_pile takes ember's rule, ignis 2, once the sync resolves it.
        registry.inherit(ScanKey.item("tcmodernlib_tests:ember_pile"), ScanKey.item("tcmodernlib_tests:ember"));
        // The block takes the value the ingot's original legacy tags give, metallum 4.
        registry.inheritOriginal(ScanKey.block("tcmodernlib_tests:iron_dust"), stack("minecraft:iron_ingot", 0));

        // A null player, as in a sync after a reload; the inherited rules resolve on it.
        MinecraftForge.EVENT_BUS.post(new OnDatapackSyncEvent(TestGame.player.f_8924_.m_6846_(), null));

        assertEquals(Optional.of(AspectValues.of("metallum", 4)), legacyTags("minecraft:iron_ingot"));
        assertEquals(Optional.of(AspectValues.of("ignis", 2)), legacyTags("mfcl_host:tcmodernlib_tests:ember_pile"));
        assertEquals(Optional.of(AspectValues.of("metallum", 4)), legacyTags("mfcl_host:tcmodernlib_tests:iron_dust"));
        assertEquals(AspectValues.of("ignis", 2), ScanRules.get(true).get(ScanKey.item("tcmodernlib_tests:ember_pile")));
    }

    static List<String> tab(CreativeModeTab tab) {
        // Each display item becomes its id, plus a space and its tag when it has one, so variants
        // of one item are told apart.
        return tab.m_261235_().stream()
                .map(stack -> stack.m_41720_() + (stack.m_41783_() == null ? "" : " " + stack.m_41783_()))
                .collect(Collectors.toList());
    }

    @Test
    void theLegacyItemsTabGetsEachWandVariantRightAfterTheWandOnce() throws Exception {
        LegacyRuntime runtime = TestGame.start();
        // Adds a greatwood rod, giving a second wand variant beside wood.
        TcWandPartRegistrar.rod(runtime, "greatwood", 50, stack("minecraft:planks", 0), 3, false, null);
        ResourceKey<CreativeModeTab> skipped = ResourceKey.of(ResourceLocation.m_135820_("minecraft:creative_mode_tab"),
                ResourceLocation.m_135820_("tcmodernlib_tests:skipped"));
        // A tab holding the plain wand and passed to LateCreativeVariants.skip, so variants must
        // not be added to it.
        CreativeModeTabs.register(skipped, List.of(host("thaumcraft:wandcasting", null)));
        LateCreativeVariants.skip(skipped);

        // Builds every tab's contents, which runs the variant insertion.
        CreativeModeTabs.m_269226_(Set.of(), true, BuiltInRegistries.access());

        // The host's tab of the legacy items, registered first, at install.
        List<String> legacy = tab(CreativeModeTabs.m_257478_().get(0));
        // The first occurrence, the plain wand.
        int wand = legacy.indexOf("thaumcraft:wandcasting");
        String wood = host("thaumcraft:wandcasting", "{cap:\"iron\",rod:\"wood\"}").m_41783_().toString();
        String greatwood = host("thaumcraft:wandcasting", "{cap:\"iron\",rod:\"greatwood\"}").m_41783_().toString();
        // The wood and greatwood variants sit right after the plain wand and before the cap.
        assertEquals(List.of("thaumcraft:wandcasting", "thaumcraft:wandcasting " + wood, "thaumcraft:wandcasting " + greatwood,
                "thaumcraft:wandcap"), legacy.subList(wand, wand + 4));
        assertTrue(legacy.containsAll(List.of("thaumcraft:itemresource/9", "thaumcraft:blockjar/2")));
        // No entry repeats, so each variant was added only once.
        assertEquals(legacy.size(), Set.copyOf(legacy).size());
        // The skipped tab keeps only its plain wand.
        assertEquals(List.of("thaumcraft:wandcasting"), tab(CreativeModeTabs.m_257478_().get(1)));
    }

    /** A legacy tile's NBT, gzipped, as a legacy world saves it: a pedestal holding the given item tag. */
    static String payload(String... tags) throws Exception {
        // The pairs in tags become string entries of the item's tag, named by the first of each
        // pair and valued by the second; an odd count runs past the array.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(bytes))) {
            out.writeByte(10);
            out.writeUTF("");
            out.writeByte(9);
            out.writeUTF("Items");
            out.writeByte(10);
            out.writeInt(1);
            out.writeByte(2);
            out.writeUTF("id");
            out.writeShort(4120);
            out.writeByte(10);
            out.writeUTF("tag");
            for (int i = 0; i < tags.length; i += 2) {
                out.writeByte(8);
                out.writeUTF(tags[i]);
                out.writeUTF(tags[i + 1]);
            }
            // An int aqua of 500 follows the given pairs, which is why the recovered wand carries
            // aqua:500.
            out.writeByte(3);
            out.writeUTF("aqua");
            out.writeInt(500);
            // Three end bytes close the tag compound, the list's single compound and the root
            // compound.
            out.writeByte(0);
            out.writeByte(0);
            out.writeByte(0);
        }
        return array(bytes.toByteArray());
    }

    static String array(byte[] data) {
        StringBuilder snbt = new StringBuilder("[B;");
        // The prefix "[B;" is three characters, so only the first value skips the comma; bytes 1
        // and -2 give "[B;1b,-2b]", and no bytes give "[B;]".
        for (byte value : data) snbt.append(snbt.length() > 3 ? "," : "").append(value).append('b');
        return snbt.append(']').toString();
    }

    static String tile(String block, String payload) {
        // A null payload leaves out the mfcl_legacy_nbt key entirely.
        return "{id:\"mfcl:legacy\",mfcl_legacy_block:\"" + block + "\"" + (payload == null ? "" : ",mfcl_legacy_nbt:" + payload) + "}";
    }

    static List<CompoundTag> load(String chunk) throws Exception {
        List<CompoundTag> found = new ArrayList<>();
        // The handler is unregistered when the try ends, so handlers from other tests never see
        // this chunk.
        try (AutoCloseable handler = TcSavedWandRecovery.register((runtime, wand) -> {
            // Each handler call must carry the runtime the test started.
            assertTrue(runtime == TestGame.runtime);
            found.add(wand);
        })) {
            MinecraftForge.EVENT_BUS.post(new ChunkDataEvent.Load(TagParser.m_129359_(chunk)));
        }
        return found;
    }

    @Test
    void aLoadedChunkHandsTheWandInAGzippedLegacyTileToTheHandlers() throws Exception {
        TestGame.start();
        List<CompoundTag> found = load("{block_entities:[" + tile("Thaumcraft:blockStoneDevice", payload("rod", "wood", "cap", "iron")) + "]}");
        // The handler gets the item's tag compound, string pairs and aqua alike.
        assertEquals(List.of(TagParser.m_129359_("{rod:\"wood\",cap:\"iron\",aqua:500}")), found);
    }

    @Test
    void otherTilesBrokenPayloadsAndPartWandsArePassedOverAndOldLevelTileListsAreRead() throws Exception {
        TestGame.start();
        String wand = payload("rod", "wood", "cap", "iron");
        // A chest, a jar whose bytes are not gzip, a jar without payload and a jar with a rod but
        // no cap are all passed over.
        List<CompoundTag> found = load("{block_entities:[" + tile("minecraft:chest", wand) + ","
                + tile("Thaumcraft:blockJar", "[B;1b,2b,3b]") + "," + tile("Thaumcraft:blockJar", null) + ","
                + tile("Thaumcraft:blockJar", payload("rod", "wood")) + "],Level:{TileEntities:["
                + tile("Thaumcraft:blockTable", payload("rod", "greatwood", "cap", "gold")) + "]}}");
        // Only the table under Level.TileEntities yields a wand, read from the older layout.
        assertEquals(List.of("greatwood"), found.stream().map(tag -> tag.m_128461_("rod")).toList());
    }

    @Test
    void theAspectStorageCapabilityIsRegisteredWhileModsLoad() throws Exception {
        TestGame.start();
        // Registered during mod loading, under the storage type's class name.
        assertTrue(AspectCapabilities.STORAGE.isRegistered());
        assertEquals(AspectStorage.class.getName(), AspectCapabilities.STORAGE.getName());
    }
}
