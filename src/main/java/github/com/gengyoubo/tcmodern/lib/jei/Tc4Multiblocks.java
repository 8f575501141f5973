/*
 * Builds the fixed list of multiblock structure recipes for the JEI multiblock category. all()
 * wraps the runtime and converter in a throwaway instance and calls build(), which lists each
 * structure as text layers plus a legend of characters. recipe() turns those layers into placed
 * parts, counted materials, vis aspects and finished items. The legacy helpers resolve
 * "Thaumcraft:"-prefixed keys through both the runtime (for block states) and the converter (for
 * item stacks).
 */
package github.com.gengyoubo.tcmodern.lib.jei;

import github.com.gengyoubo.mfcl.api.LegacyRuntime;
import github.com.gengyoubo.mfcl.api.LegacyStack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

final class Tc4Multiblocks {
    private static final String TC = "Thaumcraft:";
    private final LegacyRuntime runtime; private final JeiRecipeConverter converter;
    private Tc4Multiblocks(LegacyRuntime runtime, JeiRecipeConverter converter){this.runtime=runtime;this.converter=converter;}
    /**
     * Each call builds a fresh instance, so nothing is cached between calls and the converter is
     * queried again every time.
     */
    static List<MultiblockCategory.Recipe> all(LegacyRuntime runtime, JeiRecipeConverter converter, List<ItemStack> wands) { return new Tc4Multiblocks(runtime,converter).build(wands); }

    private List<MultiblockCategory.Recipe> build(List<ItemStack> wands) {
        ArrayList<MultiblockCategory.Recipe> out = new ArrayList<>();
        // The inkwell is the research table's tool; if the converter cannot map it, the recipe
        // simply shows no tool.
        List<ItemStack> inkwell = converter.map(new LegacyStack(TC + "ItemInkwell", 0, 1, "")).map(List::of).orElse(List.of());
        // A single layer with one row "TT" places two table parts side by side along x, with no
        // vis cost.
        out.add(recipe("research_table", "", inkwell, Map.of(), Map.of('T', legacy("blockTable", 0).asTrigger()),new String[][]{{"TT"}}));
        out.add(recipe("infusion_altar", "INFUSION", wands, Map.of("aer",25,"ignis",25,"aqua",25,"terra",25,"ordo",25,"perditio",25), Map.of('b',legacy("blockCosmeticSolid",7),'s',legacy("blockCosmeticSolid",6),'p',legacy("blockStoneDevice",1),'m',legacy("blockStoneDevice",2).asTrigger()),new String[]{"b b"," p ","b b"},new String[]{"s s","   ","s s"},new String[]{"   "," m ","   "}));
        out.add(recipe("infernal_furnace", "INFERNALFURNACE", wands, Map.of("ignis",50,"terra",50), Map.of('N',vanilla(Blocks.f_50197_).asTrigger(),'O',vanilla(Blocks.f_50080_).asTrigger(),'L',new MultiblockCategory.Part(Blocks.f_49991_.m_49966_(),List.of(new ItemStack(Items.f_42448_)),false),'B',vanilla(Blocks.f_50183_).asTrigger()),new String[]{"NON","OOO","NON"},new String[]{"NON","OLO","NBN"},new String[]{"NON","O O","NON"}));
        out.add(recipe("advanced_alchemy_furnace", "ADVALCHEMYFURNACE", wands, Map.of("ignis",50,"aqua",50,"ordo",50), Map.of('A',legacy("blockMetalDevice",3).asTrigger(),'F',legacy("blockStoneDevice",0),'C',legacy("blockMetalDevice",9).asTrigger(),'D',legacy("blockMetalDevice",1)),new String[]{"AAA","AFA","AAA"},new String[]{"DCD","C C","DCD"}));
        out.add(recipe("thaumatorium", "THAUMATORIUM", wands, Map.of("ignis",15,"ordo",30,"aqua",30), Map.of('R',legacy("blockMetalDevice",0),'C',legacy("blockMetalDevice",9).asTrigger()),new String[]{"R"},new String[]{"C"},new String[]{"C"}));
        // Uses the items of the ItemTags.f_13175_ tag as the choices for the 'S' part; if the tag
        // is absent or has no entries, it falls back to a single Items.f_41914_ stack.
        List<ItemStack> triggers = BuiltInRegistries.f_257033_.m_203431_(ItemTags.f_13175_).map(tag -> tag.m_203614_().map(ItemStack::new).toList()).filter(list -> !list.isEmpty()).orElse(List.of(new ItemStack(Items.f_41914_)));
        out.add(recipe("node_jar", "NODEJAR", wands, Map.of("aer",70,"ignis",70,"aqua",70,"terra",70,"ordo",70,"perditio",70), Map.of('G',vanilla(Blocks.f_50058_).asTrigger(),'X',legacy("blockAiry",0),'S',new MultiblockCategory.Part(Blocks.f_50398_.m_49966_(),triggers,false)),new String[]{"GGG","GGG","GGG"},new String[]{"GGG","GXG","GGG"},new String[]{"GGG","GGG","GGG"},new String[]{"SSS","SSS","SSS"}));
        return out;
    }

    /**
     * layers must be non-empty, because layers[0] is read for the z size.
     */
    private MultiblockCategory.Recipe recipe(String id, String research, List<ItemStack> tools, Map<String,Integer> vis, Map<Character,MultiblockCategory.Part> legend, String[]... layers) {
        ArrayList<MultiblockCategory.Placed> blocks = new ArrayList<>(); LinkedHashMap<Character,Integer> counts = new LinkedHashMap<>(); int sx=0, sz=layers[0].length;
        // Characters missing from the legend, such as spaces, leave a gap. For thaumatorium,
        // layers {"R"},{"C"},{"C"} give R at (0,0,0) and C at (0,1,0) and (0,2,0), so sx=1 and
        // sz=1; counts is R=1, C=2. The LinkedHashMap keeps materials in the order each character
        // is first met. sz comes only from the first layer, so later layers are assumed to have
        // the same row count.
        for (int y=0;y<layers.length;y++) for (int z=0;z<layers[y].length;z++) { String row = layers[y][z]; sx=Math.max(sx,row.length()); for (int x=0;x<row.length();x++){char c=row.charAt(x); MultiblockCategory.Part part=legend.get(c); if(part!=null){blocks.add(new MultiblockCategory.Placed(x,y,z,part));counts.merge(c,1,Integer::sum);} } }
        List<MultiblockCategory.Material> materials = counts.entrySet().stream().map(e -> new MultiblockCategory.Material(legend.get(e.getKey()), e.getValue())).toList();
        // Aspects always follow this fixed six-name order, whatever the map's order; vis keys
        // outside the list are ignored.
        List<JeiAspect> aspects = List.of("aer","ignis","aqua","terra","ordo","perditio").stream().filter(vis::containsKey).map(a -> JeiAspect.of(a).withAmount(vis.get(a))).toList();
        // The id must be one of the six handled here, otherwise an IllegalArgumentException is
        // thrown; metas that map to no item are dropped by results().
        List<ItemStack> results = switch (id) { case "research_table" -> results("blockTable", 2,3,4,5,6,7,8,9); case "infusion_altar" -> results("blockStoneDevice",2,3,4); case "infernal_furnace" -> results("blockArcaneFurnace",0); case "advanced_alchemy_furnace" -> results("blockAlchemyFurnace",0,1,2,3,4); case "thaumatorium" -> results("blockMetalDevice",10,11); case "node_jar" -> results("blockJar",2); default -> throw new IllegalArgumentException("Unknown multiblock "+id); };
        return new MultiblockCategory.Recipe(id,research,blocks,sx,layers.length,sz,materials,tools,aspects,results);
    }

    /**
     * Each meta goes through item(), and stacks for which m_41619_ is true are left out, so the
     * list can be shorter than meta, or empty.
     */
    private List<ItemStack> results(String key, int... meta) { return Arrays.stream(meta).mapToObj(m -> item(key,m)).filter(s -> !s.m_41619_()).toList(); }
    private ItemStack item(String key, int meta) { return converter.map(new LegacyStack(TC+key,meta,1,"")).orElse(ItemStack.f_41583_); }
    /**
     * If hostBlock throws a RuntimeException or returns nothing, the state is null. The key and
     * meta are still kept on the part, and its item list is empty when the converter cannot map
     * the key.
     */
    private MultiblockCategory.Part legacy(String key, int meta) { BlockState state; try { state=runtime.hostBlock(TC+key,meta,BlockState.class).orElse(null); } catch (RuntimeException ignored) { state=null; } return new MultiblockCategory.Part(state, Optional.of(item(key,meta)).filter(s -> !s.m_41619_()).map(List::of).orElse(List.of()), false, TC+key, meta); }
    private static MultiblockCategory.Part vanilla(Block block) { return new MultiblockCategory.Part(block.m_49966_(), List.of(new ItemStack(block)), false); }
}
