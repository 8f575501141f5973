/*
 * JEI's part of the host (JeiStandInRuntime) run over legacy data each test registers:
 * TcJeiPlugin is found through @JeiPlugin, its hooks run in JEI's order and every category lays
 * its recipes out with setRecipe; the results are read back from what JEI recorded.
 */
package github.com.gengyoubo.tcmodern.lib;

import static github.com.gengyoubo.tcmodern.lib.JsonLoadingTest.stack;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import github.com.gengyoubo.mfcl.api.LegacyObject;
import github.com.gengyoubo.mfcl.api.LegacyRuntime;
import github.com.gengyoubo.mfcl.api.LegacyStack;
import github.com.gengyoubo.tcmodern.api.aspect.TcAspects;
import github.com.gengyoubo.tcmodern.api.recipe.TcRecipeDefinition;
import github.com.gengyoubo.tcmodern.api.recipe.TcRecipeDefinition.Ingredient;
import github.com.gengyoubo.tcmodern.api.recipe.TcRecipeRegistrar;
import github.com.gengyoubo.tcmodern.api.wand.TcWandPartRegistrar;
import github.com.gengyoubo.tcmodern.lib.jei.JeiAspect;
import github.com.gengyoubo.tcmodern.lib.jei.MultiblockCategory;
import github.com.gengyoubo.tcmodern.lib.scan.ScanAccessors;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import mezz.jei.JeiStandInRuntime;
import mezz.jei.JeiStandInRuntime.Category;
import mezz.jei.JeiStandInRuntime.FluidAmount;
import mezz.jei.JeiStandInRuntime.Layout;
import mezz.jei.api.ingredients.subtypes.UidContext;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import org.junit.jupiter.api.Test;

class JeiPagesTest {
    static final String RESEARCH = "JEIPAGES";

    /** JEI's part over the current legacy runtime; nothing may fail on the way. */
    static JeiStandInRuntime jei() {
        JeiStandInRuntime jei = JeiStandInRuntime.start();
        assertEquals(List.of(), jei.errors());
        return jei;
    }

    /**
     * Matches on the full recipe type uid, so path "arcane" selects the category whose uid prints
     * as "tc4modern:arcane". When no category has that uid, orElseThrow ends the test with
     * NoSuchElementException instead of returning null.
     */
    static Category category(JeiStandInRuntime jei, String path) {
        return jei.categories().stream()
                .filter(category -> category.category().getRecipeType().uid().toString().equals("tc4modern:" + path))
                .findFirst().orElseThrow();
    }

    /** The host stack of a legacy stack, through the item_stack mapping (its host item made on the way). */
    static ItemStack host(String key, int meta, String snbt) {
        // Reads the runtime that the last TestGame.start() left in TestGame.runtime, so each test
        // starts the game before calling this. The count is fixed at 1, and an empty mapping
        // result fails the test through orElseThrow.
        LegacyRuntime runtime = TestGame.runtime;
        return runtime.mappings().toHost("mfcl:item_stack", runtime.stack(new LegacyStack(key, meta, 1, snbt)),
                ItemStack.class).orElseThrow();
    }

    /** An ingredient as text: an item's id with its count (when not 1) and tag, an aspect or a fluid with its amount. */
    static String text(Object ingredient) {
        // The result is the id, then "x" and the count only when the count is not 1, then the tag
        // text when there is one. For example, twelve nether bricks read
        // "minecraft:nether_bricksx12".
        if (ingredient instanceof ItemStack stack) {
            return BuiltInRegistries.f_257033_.getKey(stack.m_41720_()) + (stack.count() == 1 ? "" : "x" + stack.count())
                    + (stack.m_41783_() == null ? "" : stack.m_41783_().toString());
        }
        // The amount is always written, even when zero, so a listed aspect with no amount reads
        // "aerx0" and a five-point cost reads "aerx5".
        if (ingredient instanceof JeiAspect aspect) return aspect.aspect().tag() + "x" + aspect.amount();
        // Any ingredient that is neither an ItemStack nor a JeiAspect is cast to FluidAmount, so
        // another type throws ClassCastException. Water at 1000 reads "minecraft:waterx1000".
        FluidAmount fluid = (FluidAmount) ingredient;
        return fluid.fluid() + "x" + fluid.amount();
    }

    /**
     * Each slot as "ROLE x,y ingredients", with its tooltip lines when it has some. A list of plain
     * wands reads "wands": JEI's ingredient list has every wand item made so far in the JVM.
     */
    static List<String> slots(Layout layout) {
        // The regex only collapses a joined list that begins with the untagged wandcasting item
        // and holds nothing but untagged wandcasting/N entries. A tagged wand such as the
        // conversion catalyst keeps its full text. The tooltip is appended through List.toString,
        // which gives the bracketed form "[Vis cost]".
        return layout.slots().stream().map(slot -> slot.role() + " " + slot.x() + "," + slot.y() + " "
                + slot.ingredients().stream().map(JeiPagesTest::text).collect(Collectors.joining("|"))
                        .replaceAll("^thaumcraft:wandcasting(\\|thaumcraft:wandcasting/\\d+)*$", "wands")
                + (slot.tooltip().isEmpty() ? "" : " " + slot.tooltip())).toList();
    }

    static List<String> texts(List<?> ingredients) {
        return ingredients.stream().map(JeiPagesTest::text).toList();
    }

    /** The first layout with an ingredient whose text starts so. */
    static Layout layout(Category category, String start) {
        // Layouts are searched in category order and the first match wins. Because a prefix is
        // compared, "thaumcraft:wandcasting/3" also finds an output whose text continues with its
        // tag.
        return category.layouts().stream().filter(layout -> layout.slots().stream().flatMap(slot -> slot.ingredients().stream())
                .anyMatch(value -> text(value).startsWith(start))).findFirst().orElseThrow();
    }

    /**
     * Each test below starts the game, registers its own legacy data and only then calls jei(), so
     * the runtime sees that data when it starts.
     */
    @Test
    void subtypesSplitLegacyVariantsButNotWandSizesOrNodeJarContents() throws Exception {
        TestGame.start();
        // These host() calls create the host items before jei() runs. Each stack's subtype is then
        // read from the interpreters that the runtime registered.
        ItemStack plain = host("Thaumcraft:ItemResource", 9, "");
        ItemStack named = host("Thaumcraft:ItemResource", 9, "{display:{Name:\"Shiny\"},charge:3}");
        ItemStack renamed = host("Thaumcraft:ItemResource", 9, "{display:{Name:\"Shiny\"},RepairCost:3}");
        ItemStack wand = host("Thaumcraft:WandCasting", 0, "{cap:\"iron\",rod:\"wood\"}");
        ItemStack sceptre = host("Thaumcraft:WandCasting", 7, "{rod:\"wood\",cap:\"iron\",sceptre:1b,aer:500}");
        ItemStack node = host("Thaumcraft:blockJar", 2, "{nodetype:1,Aspects:[{key:\"aer\",amount:20}]}");
        ItemStack otherNode = host("Thaumcraft:blockJar", 2, "{nodetype:3}");

        // A subtype reads "metadata:kept tag". Plain metadata 9 gives "9:", and metadata 9 with
        // charge:3 and a display name gives "9:{charge:3}".
        JeiStandInRuntime jei = jei();

        // The display name and repair cost are left out; metadata and the rest of the tag split subtypes.
        assertEquals(List.of("9:", "9:{charge:3}", "9:", "0:"), List.of(jei.subtype(plain), jei.subtype(named),
                jei.subtype(renamed), jei.subtype(host("Thaumcraft:blockJar", 0, ""))));
        // Wands go by their parts only (the sceptre's metadata 7 item got its interpreter as a sibling).
        assertEquals(List.of("wand:iron/wood", "wand:iron/wood/sceptre", "wand:/"), List.of(jei.subtype(wand),
                jei.subtype(sceptre), jei.subtypes().get(wand.m_41720_()).apply(new ItemStack(wand.m_41720_()), UidContext.Recipe)));
        // Both node jars share metadata 2 and collapse to "2:node_jar", although their nodetype
        // differs and one carries an Aspects list.
        assertEquals(List.of("2:node_jar", "2:node_jar"), List.of(jei.subtype(node), jei.subtype(otherNode)));
        // No interpreter is registered for an item with no legacy variants, such as the one
        // registered as minecraft:stone.
        assertFalse(jei.subtypes().containsKey(BuiltInRegistries.f_257033_.getValue(ResourceLocation.m_135820_("minecraft:stone"))));
    }

    @Test
    void theAspectIngredientTypeListsEveryAspectWithItsHelperAndTooltip() throws Exception {
        TestGame.start();
        // Adds a compound of ignis and aqua with colour 0x123456. Its texture lies in the
        // tcmodernlib_tests namespace, which the helper later reports as its mod id.
        TcAspects.register(TestGame.runtime, "vapor", 0x123456, "ignis", "aqua", "tcmodernlib_tests:textures/vapor.png");

        // Takes the first registered ingredient type; the next line checks that it is the aspect
        // type.
        JeiStandInRuntime.Ingredients<?> registered = jei().ingredients().get(0);

        assertEquals(JeiAspect.TYPE, registered.type());
        @SuppressWarnings("unchecked")
        var aspects = (JeiStandInRuntime.Ingredients<JeiAspect>) registered;
        List<String> listed = texts(aspects.values());
        // The list starts with the six primal aspects, each with amount 0.
        assertEquals(List.of("aerx0", "terrax0", "ignisx0", "aquax0", "ordox0", "perditiox0"), listed.subList(0, 6));
        // The expected size of 22 is 6 primal aspects, plus 15 loaded compounds, plus vapor, which
        // is appended last at index 21.
        assertEquals(List.of(22, "vaporx0"), List.of(listed.size(), listed.get(21)));
        JeiAspect vapor = aspects.values().get(21);
        JeiAspect air = aspects.values().get(0);
        // The helper's getAmount reports 1 for the listed zero-amount vapor and 7 for
        // withAmount(7). Normalising an amount of 7 gives back a value equal to the listed vapor,
        // and the unique id ignores the amount.
        var helper = aspects.helper();
        // Amounts do not split an aspect; the texture's namespace names the mod.
        assertEquals(List.of("vapor", "tc4modern:aspect/vapor", "tcmodernlib_tests", "thaumcraft", 1L, 7L, vapor, List.of(0x123456)),
                List.of(helper.getDisplayName(vapor), helper.getUniqueId(vapor.withAmount(5), UidContext.Ingredient),
                        helper.getDisplayModId(vapor), helper.getDisplayModId(air), helper.getAmount(vapor),
                        helper.getAmount(vapor.withAmount(7)), helper.normalizeIngredient(vapor.withAmount(7)), helper.getColors(vapor)));
        TooltipFlag flag = new TooltipFlag() {};
        // With an amount, the first line reads "name × amount", and a compound adds its two
        // components. The primal air, with amount 0, shows its bare name twice and the line
        // "Primal aspect" instead.
        assertEquals(List.of("vapor \u00d7 3", "vapor", "Made from ignis + aqua", "Press R for recipes, U for uses"),
                aspects.renderer().getTooltip(vapor.withAmount(3), flag).stream().map(Component::getString).toList());
        assertEquals(List.of("aer", "aer", "Primal aspect", "Press R for recipes, U for uses"),
                aspects.renderer().getTooltip(air, flag).stream().map(Component::getString).toList());
    }

    @Test
    void arcaneCrucibleAndInfusionRecipesAreLaidOutOnTheBookPagesWithTheirCatalysts() throws Exception {
        LegacyRuntime runtime = TestGame.start();
        Ingredient paper = new Ingredient.Item(stack("minecraft:paper", 0));
        // The pattern "PS"/" P" fills three of four cells; the blank cell gets no slot in the
        // layout. Costs are aer 5 and ordo 2, and the output is item resource metadata 3.
        TcRecipeRegistrar.register(runtime, new TcRecipeDefinition.ArcaneShaped(RESEARCH, List.of("PS", " P"),
                Map.of('P', paper, 'S', new Ingredient.Item(stack("minecraft:stick", 0))), Map.of("aer", 5, "ordo", 2),
                stack("Thaumcraft:ItemResource", 3), false), Set.of(RESEARCH));
        TcRecipeRegistrar.register(runtime, new TcRecipeDefinition.ArcaneShapeless(RESEARCH, List.of(paper, paper),
                Map.of("perditio", 1), stack("Thaumcraft:ItemResource", 4)), Set.of(RESEARCH));
        TcRecipeRegistrar.register(runtime, new TcRecipeDefinition.Crucible(RESEARCH, new Ingredient.Item(stack("minecraft:stone", 0)),
                Map.of("terra", 3, "aqua", 1), stack("Thaumcraft:ItemResource", 5)), Set.of(RESEARCH));
        TcRecipeRegistrar.register(runtime, new TcRecipeDefinition.Infusion(RESEARCH, stack("minecraft:iron_ingot", 0),
                List.of(stack("minecraft:paper", 0), stack("minecraft:leather", 0), stack("minecraft:book", 0),
                        stack("minecraft:stick", 0)), Map.of("praecantatio", 8), stack("Thaumcraft:ItemResource", 6), 7), Set.of(RESEARCH));
        // The rod's item is a book, which appears as the centre input of the greatwood wand page.
        TcWandPartRegistrar.rod(runtime, "greatwood", 50, stack("minecraft:book", 0), 3, false, null);

        JeiStandInRuntime jei = jei();

        // Arcane: the shaped and shapeless recipes, the greatwood wand and the two sceptres.
        Category arcane = category(jei, "arcane");
        assertEquals(5, arcane.recipes().size());
        Layout shaped = layout(arcane, "thaumcraft:itemresource/3");
        // Grid cells are 18 pixels apart from 55,38: column 1 row 0 is 73,38 and column 1 row 1 is
        // 73,56. Costs are centred on x 72 at step 18, so cost i of n sits at 72 - 9(n-1) + 18i.
        // Two costs give 63 and 81.
        assertEquals(List.of("INPUT 55,38 minecraft:paper", "INPUT 73,38 minecraft:stick", "INPUT 73,56 minecraft:paper",
                "OUTPUT 73,13 thaumcraft:itemresource/3", "INPUT 63,97 aerx5 [Vis cost]", "INPUT 81,97 ordox2 [Vis cost]"), slots(shaped));
        // The research name and "View only" only appear for a point low on the page, here y 130; a
        // point at y 50 gives no lines.
        assertEquals(List.of("Research: JEIPAGES", "View only"), arcane.tooltip(shaped, 10, 130));
        assertEquals(List.of(), arcane.tooltip(shaped, 10, 50));
        Layout shapeless = layout(arcane, "thaumcraft:itemresource/4");
        // Slot 1 is the second paper at 73,38, and slot 3 is the single cost, centred at 72 by the
        // formula above. Slot 2 is the output.
        assertEquals(List.of(true, "INPUT 73,38 minecraft:paper", "INPUT 72,97 perditiox1 [Vis cost]"),
                List.of(shapeless.shapeless(), slots(shapeless).get(1), slots(shapeless).get(3)));
        // Caps sit on the diagonal at 91,38 and 55,74, with the rod's item between them. The
        // wand's six primal costs start at 72 - 45 = 27.
        assertEquals(List.of("INPUT 91,38 thaumcraft:wandcap", "INPUT 73,56 minecraft:book", "INPUT 55,74 thaumcraft:wandcap",
                "OUTPUT 73,13 thaumcraft:wandcasting/3{cap:\"iron\",rod:\"greatwood\"}", "INPUT 27,97 aerx3 [Vis cost]"),
                slots(layout(arcane, "thaumcraft:wandcasting/3")).subList(0, 5));
        Category crucible = category(jei, "crucible");
        // The crucible page uses its own positions: the catalyst at 60,41, the output above it and
        // the costs on row 73, with two centred at 63 and 81.
        assertEquals(List.of("INPUT 60,41 minecraft:stone", "OUTPUT 73,21 thaumcraft:itemresource/5",
                "INPUT 63,73 aquax1 [Essentia cost]", "INPUT 81,73 terrax3 [Essentia cost]"), slots(crucible.layouts().get(0)));
        // Infusion: the central item, then the components on a ring starting at the top.
        Category infusion = category(jei, "infusion");
        // The ring is walked clockwise on screen, namely top, right, bottom, left, about 22 pixels
        // from the central item at 73,53.
        assertEquals(List.of("INPUT 73,53 minecraft:iron_ingot", "INPUT 73,31 minecraft:paper", "INPUT 95,53 minecraft:leather",
                "INPUT 73,76 minecraft:book", "INPUT 50,53 minecraft:stick", "OUTPUT 73,16 thaumcraft:itemresource/6",
                "INPUT 72,93 praecantatiox8 [Essentia cost]"), slots(infusion.layouts().get(0)));
        // Each category lists exactly one catalyst here.
        assertEquals(List.of(List.of("thaumcraft:blocktable/15"), List.of("thaumcraft:blockmetaldevice"),
                List.of("thaumcraft:blockstonedevice/2")), List.of(texts(arcane.catalysts()), texts(crucible.catalysts()),
                texts(infusion.catalysts())));
    }

    @Test
    void aspectCompositionsAndThaumometerScansComeFromTheLegacyAspects() throws Exception {
        LegacyRuntime runtime = TestGame.start();
        TcAspects.register(runtime, "vapor", 0x123456, "ignis", "aqua", "tcmodernlib_tests:textures/vapor.png");
        // A plain host item with no legacy counterpart of its own; its legacy stack comes from the
        // runtime's host representation.
        TestGame.item("tcmodernlib_tests:jei_dust", new Item(new Item.Properties()));
        // Builds a legacy aspect list of vapor 3 and ordo 1 through the scan accessors. The list
        // is then bound to the dust's legacy stack as its scan result.
        LegacyObject tags = runtime.accessor(ScanAccessors.AspectsFactory.class).create();
        var lookup = runtime.accessor(ScanAccessors.AspectLookup.class);
        runtime.accessor(ScanAccessors.Aspects.class, tags).add(lookup.find("vapor"), 3);
        runtime.accessor(ScanAccessors.Aspects.class, tags).add(lookup.find("ordo"), 1);
        runtime.accessor(ScanAccessors.Registration.class).item(runtime.stack(
                runtime.hostRepresentations().item("tcmodernlib_tests:jei_dust")), tags);

        JeiStandInRuntime jei = jei();

        // One page per compound aspect: the fifteen of Thaumcraft's loading and the new one.
        Category compositions = category(jei, "aspect_composition");
        assertEquals(16, compositions.recipes().size());
        // Components go in at 16,9 and 48,9 and the compound comes out at 88,9, all with amount 0.
        assertEquals(List.of("INPUT 16,9 ignisx0", "INPUT 48,9 aquax0", "OUTPUT 88,9 vaporx0"), slots(layout(compositions, "vapor")));
        Category thaumometer = category(jei, "thaumometer");
        // Results sit 18 pixels apart from 52,32. Ordo is listed before vapor here although vapor
        // was added first.
        assertEquals(List.of("INPUT 12,32 tcmodernlib_tests:jei_dust", "OUTPUT 52,32 ordox1", "OUTPUT 70,32 vaporx3"),
                slots(layout(thaumometer, "tcmodernlib_tests:jei_dust")));
        // Iron ore's aspects come from the legacy aspects that the game start registers, not from
        // anything this test adds.
        assertEquals(List.of("INPUT 12,32 minecraft:iron_ore", "OUTPUT 52,32 metallumx3", "OUTPUT 70,32 terrax1"),
                slots(layout(thaumometer, "minecraft:iron_ore")));
        assertEquals(List.of("thaumcraft:itemthaumometer"), texts(thaumometer.catalysts()));
    }

    @Test
    void wandConversionsAndItemInFluidUseTheMappedLegacyBlocks() throws Exception {
        TestGame.start();

        JeiStandInRuntime jei = jei();

        Category conversions = category(jei, "wand_conversion");
        // All three conversions share the input, catalyst and output positions. The catalyst slot
        // holds the plain wand list, which slots() shows as "wands".
        assertEquals(List.of(
                List.of("INPUT 20,26 thaumcraft:blocktable", "CATALYST 72,6 wands [Any wand works]",
                        "OUTPUT 124,26 thaumcraft:blocktable/15 [Makes an Arcane Worktable]"),
                List.of("INPUT 20,26 minecraft:cauldron", "CATALYST 72,6 wands [Any wand works]",
                        "OUTPUT 124,26 thaumcraft:blockmetaldevice [Any wand works]"),
                List.of("INPUT 20,26 minecraft:bookshelf", "CATALYST 72,6 wands [Any wand works]",
                        "OUTPUT 124,26 thaumcraft:itemthaumonomicon [Any wand works]")),
                conversions.layouts().stream().map(JeiPagesTest::slots).toList());
        // The category catalyst is one tagged wand with an iron cap and a wood rod; texts() leaves
        // it uncollapsed.
        assertEquals(List.of("thaumcraft:wandcasting{cap:\"iron\",rod:\"wood\"}"), texts(conversions.catalysts()));
        Layout fluid = category(jei, "item_in_fluid").layouts().get(0);
        assertEquals(List.of("INPUT 22,32 thaumcraft:itembathsalts [Throw into the water]",
                "INPUT 70,32 minecraft:waterx1000 [Needs a water source block]", "OUTPUT 126,32 thaumcraft:blockfluidpure"), slots(fluid));
        // Of the three shown slots, only the output uses the output background.
        assertEquals(List.of("standard", "standard", "output"), fluid.slots().stream().map(JeiStandInRuntime.Slot::background).toList());
        // The water bucket sits in an invisible slot, so it is missing from the slots() list
        // above.
        assertEquals(List.of("minecraft:water_bucket"), texts(fluid.invisible().get(0).ingredients()));
    }

    @Test
    void theSixMultiblocksListTheirMaterialsToolsVisAndResults() throws Exception {
        TestGame.start();

        Category multiblocks = category(jei(), "multiblock");

        // The format uses one %1$d for all six costs, so String.format(vis, 25) gives every primal
        // aspect 25. The six costs run from 27 to 117 at step 18.
        String vis = "INPUT 27,96 aerx%1$d [Vis cost], INPUT 45,96 ignisx%1$d [Vis cost], INPUT 63,96 aquax%1$d [Vis cost], "
                + "INPUT 81,96 terrax%1$d [Vis cost], INPUT 99,96 ordox%1$d [Vis cost], INPUT 117,96 perditiox%1$d [Vis cost]";
        String wands = "CATALYST 72,8 wands, ";
        // Each line reads "id research XxYxZ [slots]". The research table's research is the empty
        // string, hence the two spaces. Materials fill row 8 at x 8, 26 and 44, then 8,26, and a
        // count other than 1 shows as x12 and the like.
        assertEquals(List.of(
                "research_table  2x1x1 [INPUT 8,8 thaumcraft:blocktablex2, CATALYST 72,8 thaumcraft:iteminkwell, OUTPUT 124,26 "
                        + "thaumcraft:blocktable/2|thaumcraft:blocktable/3|thaumcraft:blocktable/4|thaumcraft:blocktable/5|"
                        + "thaumcraft:blocktable/6|thaumcraft:blocktable/7|thaumcraft:blocktable/8|thaumcraft:blocktable/9]",
                "infusion_altar INFUSION 3x3x3 [INPUT 8,8 thaumcraft:blockcosmeticsolid/7x4, INPUT 26,8 thaumcraft:blockstonedevice/1, "
                        + "INPUT 44,8 thaumcraft:blockcosmeticsolid/6x4, INPUT 8,26 thaumcraft:blockstonedevice/2, " + wands
                        + "OUTPUT 124,26 thaumcraft:blockstonedevice/2|thaumcraft:blockstonedevice/3|thaumcraft:blockstonedevice/4, "
                        + String.format(vis, 25) + "]",
                "infernal_furnace INFERNALFURNACE 3x3x3 [INPUT 8,8 minecraft:nether_bricksx12, INPUT 26,8 minecraft:obsidianx12, "
                        + "INPUT 44,8 minecraft:lava_bucket, INPUT 8,26 minecraft:iron_bars, " + wands
                        + "OUTPUT 124,26 thaumcraft:blockarcanefurnace, INPUT 63,96 ignisx50 [Vis cost], INPUT 81,96 terrax50 [Vis cost]]",
                "advanced_alchemy_furnace ADVALCHEMYFURNACE 3x2x3 [INPUT 8,8 thaumcraft:blockmetaldevice/3x8, "
                        + "INPUT 26,8 thaumcraft:blockstonedevice, INPUT 44,8 thaumcraft:blockmetaldevice/1x4, "
                        + "INPUT 8,26 thaumcraft:blockmetaldevice/9x4, " + wands + "OUTPUT 124,26 thaumcraft:blockalchemyfurnace|"
                        + "thaumcraft:blockalchemyfurnace/1|thaumcraft:blockalchemyfurnace/2|thaumcraft:blockalchemyfurnace/3|"
                        + "thaumcraft:blockalchemyfurnace/4, INPUT 54,96 ignisx50 [Vis cost], INPUT 72,96 aquax50 [Vis cost], "
                        + "INPUT 90,96 ordox50 [Vis cost]]",
                "thaumatorium THAUMATORIUM 1x3x1 [INPUT 8,8 thaumcraft:blockmetaldevice, INPUT 26,8 thaumcraft:blockmetaldevice/9x2, "
                        + wands + "OUTPUT 124,26 thaumcraft:blockmetaldevice/10|thaumcraft:blockmetaldevice/11, "
                        + "INPUT 54,96 ignisx15 [Vis cost], INPUT 72,96 aquax30 [Vis cost], INPUT 90,96 ordox30 [Vis cost]]",
                "node_jar NODEJAR 3x4x3 [INPUT 8,8 minecraft:glassx26, INPUT 26,8 thaumcraft:blockairy, INPUT 44,8 minecraft:oak_slabx9, "
                        + wands + "OUTPUT 124,26 thaumcraft:blockjar/2, " + String.format(vis, 70) + "]"),
                multiblocks.layouts().stream().map(layout -> {
                    // Every layout in this category carries a MultiblockCategory.Recipe, so the
                    // cast holds for all six.
                    var recipe = (MultiblockCategory.Recipe) layout.recipe();
                    return recipe.id() + " " + recipe.research() + " " + recipe.sizeX() + "x" + recipe.sizeY() + "x"
                            + recipe.sizeZ() + " " + slots(layout);
                }).toList());
        // Every legacy part found its host block; the thaumatorium's two upper blocks are its triggers.
        assertTrue(multiblocks.recipes().stream().flatMap(recipe -> ((MultiblockCategory.Recipe) recipe).blocks().stream())
                .allMatch(placed -> placed.part().state() != null));
        // Recipe index 4 is the thaumatorium, the fifth in the list above. Its three blocks stack
        // at x 0, z 0 and y 0 to 2, and only the two upper ones are triggers.
        assertEquals(List.of("0,0,0 Thaumcraft:blockMetalDevice/0 false", "0,1,0 Thaumcraft:blockMetalDevice/9 true",
                "0,2,0 Thaumcraft:blockMetalDevice/9 true"), ((MultiblockCategory.Recipe) multiblocks.recipes().get(4)).blocks()
                .stream().map(placed -> placed.x() + "," + placed.y() + "," + placed.z() + " " + placed.part().legacyKey() + "/"
                        + placed.part().legacyMeta() + " " + placed.part().trigger()).toList());
        // Layout index 5 is the node jar; a point at y 128 is low enough to show its research.
        assertEquals(List.of("Research: NODEJAR", "View only"), multiblocks.tooltip(multiblocks.layouts().get(5), 0, 128));
        assertEquals(List.of("thaumcraft:wandcasting{cap:\"iron\",rod:\"wood\"}", "thaumcraft:iteminkwell"),
                texts(multiblocks.catalysts()));
    }
}
