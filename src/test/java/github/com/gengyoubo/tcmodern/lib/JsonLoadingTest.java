/*
 * JSON recipes, research and smithing pages, loaded from files the tests write in the
 * tests' mod file and the config folder, by RecipeLoader.load and ResearchLoader.load as the mod's
 * load-complete work calls them; results are read back through the api.
 */
package github.com.gengyoubo.tcmodern.lib;

import static github.com.gengyoubo.tcmodern.lib.TestGame.config;
import static github.com.gengyoubo.tcmodern.lib.TestGame.data;
import static github.com.gengyoubo.tcmodern.lib.TestGame.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import github.com.gengyoubo.mfcl.api.LegacyObject;
import github.com.gengyoubo.mfcl.api.LegacyRuntime;
import github.com.gengyoubo.mfcl.api.LegacyStack;
import github.com.gengyoubo.mfcl.api.mla.LegacyMethod;
import github.com.gengyoubo.mfcl.api.mla.LegacyType;
import github.com.gengyoubo.tcmodern.api.recipe.TcRecipe;
import github.com.gengyoubo.tcmodern.api.recipe.TcRecipeAccessors;
import github.com.gengyoubo.tcmodern.api.recipe.TcRecipes;
import github.com.gengyoubo.tcmodern.api.recipe.TcSmithingRecipes;
import github.com.gengyoubo.tcmodern.api.research.TcResearchCategory;
import github.com.gengyoubo.tcmodern.api.research.TcResearchEntry;
import github.com.gengyoubo.tcmodern.api.research.TcResearchPage;
import github.com.gengyoubo.tcmodern.api.research.TcThaumonomicon;
import github.com.gengyoubo.tcmodern.lib.json.RecipeLoader;
import github.com.gengyoubo.tcmodern.lib.json.ResearchLoader;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Tests that write JSON files under TestGame's data and config roots after starting the game, call
 * the loaders directly, and read the results back through the api. JeiPagesTest reuses the stack
 * helpers through a static import.
 */
class JsonLoadingTest {
    static LegacyStack stack(String key, int meta, int count, String snbt) {
        return new LegacyStack(key, meta, count, snbt);
    }

    /**
     * Shorthand for a single stack with no tag, for example stack("minecraft:paper", 0).
     */
    static LegacyStack stack(String key, int meta) {
        return stack(key, meta, 1, "");
    }

    static Map<TcRecipe.Kind, TcRecipe> recipes(LegacyRuntime runtime, String research) {
        // Keyed by kind, so a research with two recipes of one kind makes Collectors.toMap throw
        // IllegalStateException. The tests keep at most one recipe per kind.
        return TcRecipes.snapshot(runtime).recipes().stream().filter(recipe -> recipe.research().equals(research))
                .collect(Collectors.toMap(TcRecipe::kind, recipe -> recipe));
    }

    static String costs(TcRecipe recipe) {
        // Joins costs in the order recipe.aspects() returns them, for example "aqua=4,ignis=1".
        return recipe.aspects().stream().map(cost -> cost.tag() + "=" + cost.amount()).collect(Collectors.joining(","));
    }

    @Test
    void recipeFilesOfEveryTypeAndIngredientFormLoadWhileABadFileIsSkippedAndConfigWins() throws Exception {
        LegacyRuntime runtime = TestGame.start();
        // The gate research is written first; a recipe that names unknown research registers
        // nothing, as the next test checks.
        write(config("tc4_research/pack/gate.json"), "{'type':'tc4modern:research','key':'JSONGATE'}");
        // One shaped file uses all four input forms. These are a tag, an ore name, a legacy item
        // with '*' metadata and a host item, plus a result with count and nbt.
        write(data("pack/tc4_recipes/shaped.json"), "{'type':'tc4modern:arcane_shaped','research':'JSONGATE',"
                + "'pattern':['TO','LS'],'mirrored':false,'aspects':{'ordo':2},"
                + "'key':{'T':{'tag':'forge:rods/wooden'},'O':{'ore':'ingotIron'},"
                + "'L':{'legacy_item':'minecraft:planks','metadata':'*'},'S':{'item':'minecraft:stick'}},"
                + "'result':{'legacy_item':'Thaumcraft:ItemResource','metadata':3,'count':2,'nbt':'{charged:1b}'}}");
        // The data crucible and the config crucible below share the pack and file name. Only the
        // config one, with metadata 2, is registered.
        write(data("pack/tc4_recipes/crucible.json"), "{'type':'tc4modern:crucible','research':'JSONGATE',"
                + "'catalyst':{'ore':'ingotIron'},'aspects':{'aqua':4},'result':{'legacy_item':'Thaumcraft:ItemResource','metadata':1}}");
        write(config("tc4_recipes/pack/crucible.json"), "{'type':'tc4modern:crucible','research':'JSONGATE',"
                + "'catalyst':{'legacy_item':'minecraft:iron_ingot'},'aspects':{'aqua':4,'ignis':1},"
                + "'result':{'legacy_item':'Thaumcraft:ItemResource','metadata':2}}");
        write(config("tc4_recipes/pack/shapeless.json"), "{'type':'tc4modern:arcane_shapeless','research':'JSONGATE',"
                + "'aspects':{'aer':1},'ingredients':[{'ore':'stickWood'},{'item':'minecraft:paper','nbt':'{page:3}'},"
                + "{'legacy_item':'Thaumcraft:ItemResource','metadata':4}],'result':{'item':'minecraft:book','count':2}}");
        write(config("tc4_recipes/pack/infusion.json"), "{'type':'tc4modern:infusion','research':'JSONGATE',"
                + "'input':{'item':'minecraft:iron_ingot'},'instability':3,'aspects':{'praecantatio':8,'metallum':4},"
                + "'components':[{'legacy_item':'Thaumcraft:ItemResource','metadata':5},{'item':'minecraft:leather'}],"
                + "'result':{'legacy_item':'Thaumcraft:WandCap','nbt':'{infused:1b}'}}");
        // Truncated JSON: the loader skips this file, and the count at the end shows it added
        // nothing.
        write(config("tc4_recipes/pack/broken.json"), "{'type':'tc4modern:crucible',");

        RecipeLoader.load(runtime);

        Map<TcRecipe.Kind, TcRecipe> loaded = recipes(runtime, "JSONGATE");
        TcRecipe crucible = loaded.get(TcRecipe.Kind.CRUCIBLE);
        assertEquals(stack("Thaumcraft:ItemResource", 2), crucible.output());
        assertEquals(List.of(List.of(stack("minecraft:iron_ingot", 0))), crucible.inputs());
        assertEquals("aqua=4,ignis=1", costs(crucible));
        TcRecipe shapeless = loaded.get(TcRecipe.Kind.ARCANE_SHAPELESS);
        // A host 'item' result comes back as a legacy stack with metadata 0, and its count of 2 is
        // kept.
        assertEquals(stack("minecraft:book", 0, 2, ""), shapeless.output());
        // The ore 'stickWood' resolves to the stick, and the paper keeps its nbt as snbt.
        assertEquals(List.of(List.of(stack("minecraft:stick", 0)), List.of(stack("minecraft:paper", 0, 1, "{page:3}")),
                List.of(stack("Thaumcraft:ItemResource", 4))), shapeless.inputs());
        TcRecipe infusion = loaded.get(TcRecipe.Kind.INFUSION);
        // With no metadata given, the legacy cap gets 0, and its nbt is kept.
        assertEquals(stack("Thaumcraft:WandCap", 0, 1, "{infused:1b}"), infusion.output());
        // The central input comes first, then the components in file order.
        assertEquals(List.of(List.of(stack("minecraft:iron_ingot", 0)), List.of(stack("Thaumcraft:ItemResource", 5)),
                List.of(stack("minecraft:leather", 0))), infusion.inputs());
        assertEquals(3, infusion.instability());
        // The costs come back as metallum then praecantatio, not in the file's order.
        assertEquals("metallum=4,praecantatio=8", costs(infusion));

        // The shaped recipe's tag slot stays an empty list until tags are bound, so it is read
        // through the recipe views rather than the snapshot.
        List<LegacyObject> shaped = runtime.values().list(runtime.accessor(TcRecipeAccessors.Registry.class).recipes())
                .stream().map(LegacyObject.class::cast)
                .filter(recipe -> recipe.typeName().equals("thaumcraft.api.crafting.ShapedArcaneRecipe")).toList();
        assertEquals(1, shaped.size());
        // The recipe object is read through accessor views bound to its legacy type.
        var view = runtime.accessor(TcRecipeAccessors.Shaped.class, shaped.get(0));
        assertEquals(stack("Thaumcraft:ItemResource", 3, 2, "{charged:1b}"),
                runtime.snapshot(runtime.accessor(TcRecipeAccessors.Arcane.class, shaped.get(0)).output()));
        // The two pattern rows of two letters give width 2 and height 2.
        assertEquals(List.of(2, 2), List.of(view.width(), view.height()));
        // Cells run row by row: T, O, L, S. A tag or ore cell is a list, while a single-item cell
        // is a stack.
        LegacyObject[] cells = view.inputs();
        assertEquals(List.of(), runtime.values().list(cells[0]));
        assertEquals(List.of(stack("minecraft:iron_ingot", 0)), runtime.values().list(cells[1]).stream()
                .map(value -> runtime.snapshot((LegacyObject) value)).toList());
        // The '*' metadata becomes 32767.
        assertEquals(stack("minecraft:planks", 32767), runtime.snapshot(cells[2]));
        assertEquals(stack("minecraft:stick", 0), runtime.snapshot(cells[3]));
        assertEquals(false, runtime.accessor(Mirroring.class, shaped.get(0)).mirrored());
        // The total covers the four valid recipe files: three through the snapshot and the shaped
        // one read here.
        assertEquals(4, loaded.size() + shaped.size());
    }

    @Test
    void recipeDocumentsBreakingAnInputResultResearchOrAspectRuleRegisterNothing() throws Exception {
        LegacyRuntime runtime = TestGame.start();
        write(config("tc4_research/pack/gate.json"), "{'type':'tc4modern:research','key':'JSONGATE'}");
        String stick = "{'legacy_item':'minecraft:stick'}";
        // Each case is a catalyst, a result and optional extra members. The cases are a tag as
        // catalyst, an unknown ore, both item forms, 'item' with metadata, a count on an input,
        // '*' on a result, unknown host and legacy items, an unknown aspect and unknown research.
        String[][] cases = {{"{'tag':'forge:rods/wooden'}", stick}, {"{'ore':'noSuchOre'}", stick},
            {"{'item':'minecraft:stick','legacy_item':'minecraft:stick'}", stick}, {"{'item':'minecraft:stick','metadata':1}", stick},
            {"{'legacy_item':'minecraft:stick','count':2}", stick}, {stick, "{'legacy_item':'minecraft:stick','metadata':'*'}"},
            {stick, "{'item':'tcmodernlib_tests:nothing'}"}, {stick, "{'legacy_item':'Nope:nothing'}"},
            {stick, stick, ",'aspects':{'nope':1}"}, {stick, stick, ",'research':'NOSUCH'"}};
        // Files bad0 to bad9 each hold one broken rule.
        for (int i = 0; i < cases.length; i++) {
            // A repeated member counts once, with its last value.
            write(config("tc4_recipes/pack/bad" + i + ".json"), "{'type':'tc4modern:crucible','research':'JSONGATE',"
                    + "'aspects':{'aqua':1},'catalyst':" + cases[i][0] + ",'result':" + cases[i][1]
                    + (cases[i].length > 2 ? cases[i][2] : "") + "}");
        }
        RecipeLoader.load(runtime);
        // Only Thaumcraft's own wand and sceptre recipes are listed.
        assertEquals(2, runtime.values().size(runtime.accessor(TcRecipeAccessors.Registry.class).recipes()));
    }

    @Test
    void fewNoteAspectsUnlockByThemselvesAndOverlapsOrPagesWithoutRecipesAreErrors() throws Exception {
        LegacyRuntime runtime = TestGame.start();
        write(config("tc4_research/pack/cat.json"), "{'type':'tc4modern:category','key':'JSONRULES','icon':'a:b.png'}");
        // A shared prefix left open; each file appends its key, position and optional members,
        // then closes it.
        String research = "{'type':'tc4modern:research','category':'JSONRULES','icon':{'texture':'a:b.png'},";
        // JSONA has a two-point aqua requirement, which the assertion at the end shows gives
        // AUTO_UNLOCK.
        write(config("tc4_research/pack/a.json"), research + "'key':'JSONA','position':[1,1],'aspects':{'aqua':2}}");
        // JSONB is placed on JSONA's cell 1,1 and is rejected as an overlap.
        write(config("tc4_research/pack/b.json"), research + "'key':'JSONB','position':[1,1]}");
        // No crucible recipe makes a nether star, so this page is an error.
        write(config("tc4_research/pack/c.json"), research + "'key':'JSONC','position':[2,1],'pages':["
                + "{'crucible':{'legacy_item':'minecraft:nether_star'}}]}");
        // A page with both text and image is rejected.
        write(config("tc4_research/pack/d.json"), research + "'key':'JSOND','position':[3,1],'pages':[{'text':'x','image':'a:b'}]}");

        ResearchLoader.Result result = ResearchLoader.load(runtime);

        // Only JSONA is registered; the other three files end up as errors.
        assertEquals(1, result.research());
        // The errors for b and c come after d's, at indexes 1 and 2.
        assertEquals(List.of("pack:b: JSONB overlaps JSONA at 1,1", "pack:c: JSONC: no crucible recipe makes"
                + " LegacyStack[key=minecraft:nether_star, metadata=0, count=1, snbt=]"), result.errors().subList(1, 3));
        assertTrue(result.errors().get(0).startsWith("pack:d: Page JSOND.1 needs exactly one of"));
        assertEquals(Set.of(TcResearchEntry.Flag.AUTO_UNLOCK), TcThaumonomicon.find(runtime, "JSONA").orElseThrow().flags());
    }

    @Test
    void namesAndSubtitlesGivenAsPlainTextAreShown() throws Exception {
        LegacyRuntime runtime = TestGame.start();
        write(config("tc4_research/pack/cat.json"), "{'type':'tc4modern:category','key':'JSONPLAIN','icon':'a:b.png',"
                + "'name':'Plain Lore'}");
        // Plain strings for name and subtitle are shown as given, with no locale map.
        write(config("tc4_research/pack/r.json"), "{'type':'tc4modern:research','category':'JSONPLAIN','key':'JSONPLAINR',"
                + "'icon':{'texture':'a:b.png'},'position':[0,0],'name':'Plain Name','subtitle':'Plain Subtitle'}");
        ResearchLoader.load(runtime);
        assertEquals(List.of("Plain Lore", "Plain Name", "Plain Subtitle"), List.of(TcThaumonomicon.categoryName(runtime,
                "JSONPLAIN"), TcThaumonomicon.name(runtime, "JSONPLAINR"), TcThaumonomicon.subtitle(runtime, "JSONPLAINR")));
    }

    /** Recipes for the arcane, crucible and infusion pages of research JSONSPELL. */
    static void pageRecipes() throws Exception {
        // Three recipes with outputs of metadata 6, 7 and 8 feed the arcane, crucible and infusion
        // pages. RecipeLoader.load has to run before ResearchLoader.load, since recipe pages look
        // up their recipe when loaded.
        write(config("tc4_recipes/pack/pages.json"), "{'type':'tc4modern:arcane_shapeless','research':'JSONSPELL',"
                + "'ingredients':[{'ore':'stone'}],'result':{'legacy_item':'Thaumcraft:ItemResource','metadata':6}}");
        write(config("tc4_recipes/pack/pages2.json"), "{'type':'tc4modern:crucible','research':'JSONSPELL','aspects':"
                + "{'aqua':1},'catalyst':{'ore':'stone'},'result':{'legacy_item':'Thaumcraft:ItemResource','metadata':7}}");
        write(config("tc4_recipes/pack/pages3.json"), "{'type':'tc4modern:infusion','research':'JSONSPELL','input':"
                + "{'legacy_item':'minecraft:stone'},'components':[{'legacy_item':'minecraft:stick'}],"
                + "'result':{'legacy_item':'Thaumcraft:ItemResource','metadata':8}}");
    }

    @Test
    void researchFilesRegisterCategoriesAndResearchWithEveryPageKindTranslationsAndErrors() throws Exception {
        LegacyRuntime runtime = TestGame.start();
        pageRecipes();
        // The name map holds en_US and a lowercase de_de key; the en_US text is the one read back.
        write(data("pack/tc4_research/lore.json"), "{'type':'tc4modern:category','key':'JSONCAT',"
                + "'icon':'thaumcraft:textures/misc/r_lore.png','name':{'en_US':'Json Lore','de_de':'Json-Kunde'}}");
        // The subtitle has only a German entry, and that text is shown. The page texts and the
        // 'Special'/'round' flags are read back in the assertions below.
        write(config("tc4_research/pack/spell.json"), "{'type':'tc4modern:research','key':'JSONSPELL',"
                + "'category':'JSONCAT','position':[2,-1],'icon':{'legacy_item':'Thaumcraft:ItemResource','metadata':6},"
                + "'aspects':{'aqua':3,'ordo':2},'note_aspects':{'aqua':1,'ordo':1,'ignis':1},'complexity':2,'warp':3,"
                + "'parents':['JSONBASE'],'hidden_parents':['JSONHIDDEN'],'siblings':['JSONSIB'],"
                + "'flags':['Special','round'],'triggers':{'items':[{'item':'minecraft:stick'}],'entities':['Pig'],"
                + "'aspects':['lux']},'name':{'de_DE':'Zauberwerk','en_US':'Spellwork'},"
                + "'subtitle':{'de_DE':'Nur deutsch'},'pages':['Plain words',"
                + "{'text':{'en_US':'Second page'},'requires':'JSONBASE'},"
                + "{'image':'thaumcraft:textures/misc/page.png','caption':'Seen'},{'aspects':{'terra':2}},"
                + "{'arcane':{'legacy_item':'Thaumcraft:ItemResource','metadata':6}},"
                + "{'crucible':{'legacy_item':'Thaumcraft:ItemResource','metadata':7}},"
                + "{'infusion':{'legacy_item':'Thaumcraft:ItemResource','metadata':8}},"
                + "{'crafting':{'item':'minecraft:chest'}},{'smelting':{'legacy_item':'minecraft:iron_ore'}}]}");
        // A virtual research is accepted with no position or icon.
        write(config("tc4_research/pack/virtual.json"), "{'type':'tc4modern:research','key':'JSONVIRTUAL',"
                + "'category':'JSONCAT','flags':['virtual']}");
        // The flag 'shiny' is unknown, so JSONFLAG is not registered and gives error 0.
        write(config("tc4_research/pack/flag.json"), "{'type':'tc4modern:research','key':'JSONFLAG',"
                + "'category':'JSONCAT','position':[0,0],'icon':{'texture':'a:b.png'},'flags':['shiny']}");
        // Category NOCAT does not exist, so JSONLOST is rejected and gives error 1.
        write(config("tc4_research/pack/lost.json"), "{'type':'tc4modern:research','key':'JSONLOST',"
                + "'category':'NOCAT','position':[0,0],'icon':{'texture':'a:b.png'}}");

        RecipeLoader.load(runtime);
        ResearchLoader.Result result = ResearchLoader.load(runtime);

        // Counts: one category, and JSONSPELL and JSONVIRTUAL as the two research.
        assertEquals(List.of(1, 2), List.of(result.categories(), result.research()));
        assertEquals(2, result.errors().size());
        assertTrue(result.errors().get(0).startsWith("pack:flag: Unknown flag 'shiny'"), result.errors().get(0));
        assertTrue(result.errors().get(1).startsWith("pack:lost: JSONLOST: unknown category NOCAT"), result.errors().get(1));
        assertEquals("Json Lore", TcThaumonomicon.categoryName(runtime, "JSONCAT"));
        assertEquals("Spellwork", TcThaumonomicon.name(runtime, "JSONSPELL"));
        assertEquals("Nur deutsch", TcThaumonomicon.subtitle(runtime, "JSONSPELL"));
        TcResearchCategory category = TcThaumonomicon.snapshot(runtime).stream()
                .filter(found -> found.key().equals("JSONCAT")).findFirst().orElseThrow();
        assertEquals("thaumcraft:textures/misc/r_lore.png", category.icon());
        assertEquals(List.of("JSONSPELL", "JSONVIRTUAL"), category.entries().stream().map(TcResearchEntry::key).toList());

        TcResearchEntry spell = TcThaumonomicon.find(runtime, "JSONSPELL").orElseThrow();
        // The position [2,-1] gives column 2 and row -1.
        assertEquals(List.of(2, -1, 2, 3), List.of(spell.column(), spell.row(), spell.complexity(), spell.warp()));
        assertEquals(stack("Thaumcraft:ItemResource", 6), spell.iconItem());
        assertEquals(Map.of("aqua", 3, "ordo", 2), spell.aspects());
        assertEquals(Map.of("aqua", 1, "ordo", 1, "ignis", 1), spell.noteAspects());
        assertEquals(List.of(List.of("JSONBASE"), List.of("JSONHIDDEN"), List.of("JSONSIB")),
                List.of(spell.parents(), spell.hiddenParents(), spell.siblings()));
        // Flags are matched without regard to case: 'Special' and 'round' give SPECIAL and ROUND.
        assertEquals(Set.of(TcResearchEntry.Flag.SPECIAL, TcResearchEntry.Flag.ROUND), spell.flags());
        assertEquals(List.of(stack("minecraft:stick", 0)), spell.itemTriggers());
        assertEquals(List.of(List.of("Pig"), List.of("lux")), List.of(spell.entityTriggers(), spell.aspectTriggers()));
        List<TcResearchPage> pages = spell.pages();
        // A plain string page keeps its text and gets an empty requirement.
        assertEquals(new TcResearchPage.Text("Plain words", ""), pages.get(0));
        // A page given as a locale map stores a key instead; its number 2 is the page's 1-based
        // place.
        assertEquals(new TcResearchPage.Text("tc.research_page.JSONSPELL.2", "JSONBASE"), pages.get(1));
        assertEquals("Second page", TcThaumonomicon.translate(runtime, "tc.research_page.JSONSPELL.2"));
        assertEquals(new TcResearchPage.Image("thaumcraft:textures/misc/page.png", "Seen"), pages.get(2));
        assertEquals(new TcResearchPage.Aspects(Map.of("terra", 2)), pages.get(3));
        // Pages 4 to 6 show the recipes of metadata page + 2, that is 6, 7 and 8, from
        // pageRecipes.
        for (int page = 4; page < 7; page++) {
            TcRecipe shown = ((TcResearchPage.Recipes) pages.get(page)).recipes().get(0);
            assertEquals(stack("Thaumcraft:ItemResource", page + 2), shown.output());
        }
        // The crafting page finds the host crafting recipe for a chest; its first grid's output is
        // checked.
        assertEquals(stack("minecraft:chest", 0), ((TcResearchPage.Crafting) pages.get(7)).grids().get(0).output());
        // The smelting page pairs iron ore with the iron ingot that smelting gives.
        assertEquals(new TcResearchPage.Smelting(stack("minecraft:iron_ore", 0), stack("minecraft:iron_ingot", 0)),
                pages.get(8));
        assertEquals(Set.of(TcResearchEntry.Flag.VIRTUAL),
                TcThaumonomicon.find(runtime, "JSONVIRTUAL").orElseThrow().flags());
    }

    /** The only test that asks for smithing recipes: SmithingRecipeFiles reads the files once per JVM. */
    @Test
    void smithingTransformFilesGiveResearchSmithingPages() throws Exception {
        LegacyRuntime runtime = TestGame.start();
        // Base lists two alternatives, and the result nbt is an object. The host wand cap maps
        // back to its legacy key with snbt "{forged:1}".
        write(data("pack/recipes/forged_cap.json"), "{'type':'minecraft:smithing_transform',"
                + "'template':{'item':'minecraft:nether_star'},'base':[{'item':'minecraft:stick'},{'item':'minecraft:book'}],"
                + "'addition':{'item':'minecraft:iron_ingot'},'result':{'item':'thaumcraft:wandcap','nbt':{'forged':1}}}");
        write(config("recipes/pack/paper.json"), "{'type':'minecraft:smithing_transform','template':{'item':'minecraft:book'},"
                + "'base':{'item':'minecraft:leather'},'addition':{'item':'minecraft:stick'},"
                + "'result':{'item':'minecraft:paper','count':3}}");
        // This chest recipe has a tagged template, yet the chest page below still reports no
        // smithing recipe.
        write(config("recipes/pack/tagged.json"), "{'type':'minecraft:smithing_transform','template':{'tag':'minecraft:t'},"
                + "'base':{'item':'minecraft:leather'},'addition':{'item':'minecraft:stick'},'result':{'item':'minecraft:chest'}}");
        // A file of another recipe type in the same folder does not produce a smithing recipe.
        write(config("recipes/pack/shaped.json"), "{'type':'minecraft:crafting_shaped','result':{'item':'minecraft:stone'}}");
        write(config("tc4_research/pack/cat.json"), "{'type':'tc4modern:category','key':'JSONSMITHING','icon':'a:b.png'}");
        String research = "{'type':'tc4modern:research','category':'JSONSMITHING','icon':{'texture':'a:b.png'},";
        // One page asks for a host item and the other for a legacy item; both find a recipe.
        write(config("tc4_research/pack/smith.json"), research + "'key':'JSONSMITH','position':[0,0],'pages':["
                + "{'smithing':{'item':'thaumcraft:wandcap'}},{'smithing':{'legacy_item':'minecraft:paper'}}]}");
        write(config("tc4_research/pack/nosmith.json"), research + "'key':'JSONNOSMITH','position':[1,0],'pages':["
                + "{'smithing':{'item':'minecraft:chest'}}]}");

        ResearchLoader.Result result = ResearchLoader.load(runtime);

        assertEquals(1, result.research());
        assertEquals(1, result.errors().size());
        assertTrue(result.errors().get(0).startsWith("pack:nosmith: JSONNOSMITH: no smithing recipe makes"));
        List<TcResearchPage> pages = TcThaumonomicon.find(runtime, "JSONSMITH").orElseThrow().pages();
        // Each of template, base and addition becomes a list of alternatives, and base keeps both
        // stacks.
        assertEquals(new TcResearchPage.Smithing(List.of(new TcSmithingRecipes.Recipe(
                List.of(stack("minecraft:nether_star", 0)), List.of(stack("minecraft:stick", 0), stack("minecraft:book", 0)),
                List.of(stack("minecraft:iron_ingot", 0)), stack("Thaumcraft:WandCap", 0, 1, "{forged:1}")))), pages.get(0));
        assertEquals(List.of(stack("minecraft:paper", 0, 3, "")), ((TcResearchPage.Smithing) pages.get(1)).recipes().stream()
                .map(TcSmithingRecipes.Recipe::output).toList());
    }

    /**
     * A legacy accessor bound by type name; its one method reads isMirrored, whose descriptor ()Z
     * returns a boolean.
     */
    @LegacyType("thaumcraft.api.crafting.ShapedArcaneRecipe")
    interface Mirroring {
        @LegacyMethod(name = "isMirrored", descriptor = "()Z")
        boolean mirrored();
    }
}
