/*
 * Registers Thaumcraft recipes described by TcRecipeDefinition into a running legacy runtime, and
 * keeps enough state to rewrite tag-based inputs later. register validates the runtime and the
 * research, converts aspects, ingredients and stacks through the private helpers, then calls the
 * Registration accessor method that matches the definition kind. Shaped and shapeless recipes that
 * use Tag ingredients are recorded per runtime in TAG_BINDINGS. refreshTags must be called
 * afterwards to write the resolved stack lists into those recorded slots. bind and refreshTags
 * both synchronize on the class, so recording and refreshing never interleave.
 */
package github.com.gengyoubo.tcmodern.api.recipe;

import github.com.gengyoubo.mfcl.api.LegacyObject;
import github.com.gengyoubo.mfcl.api.LegacyRuntime;
import github.com.gengyoubo.mfcl.api.LegacyStack;
import github.com.gengyoubo.tcmodern.api.aspect.TcAspectAccessors;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Function;

public final class TcRecipeRegistrar {
  private TcRecipeRegistrar() {}

  public static void register(LegacyRuntime runtime, TcRecipeDefinition definition) {
    // Delegates with an empty pending set, so the definition's research must already exist in the
    // runtime.
    register(runtime, definition, Set.of());
  }

  public static void register(
      LegacyRuntime runtime, TcRecipeDefinition definition, Set<String> pendingResearch) {
    // Checks run in a fixed order: the runtime must be open with Thaumcraft loaded, then support
    // object arguments, then know the research. Each failure throws before anything is registered.
    if (!runtime.isOpen() || !runtime.loadedMods().contains("Thaumcraft")) {
      throw new IllegalStateException("Thaumcraft runtime is not available");
    }
    if (!runtime.supports("mla.object-arguments")) {
      throw new IllegalStateException(
          "This MFCL build cannot pass recipe inputs to the original (needs"
              + " mla.object-arguments)");
    }
    var research = runtime.accessor(TcRecipeAccessors.ResearchLookup.class).find(definition.research());
    // Research named in pendingResearch passes even when the lookup returns null, so a caller can
    // register recipes for research it is still adding.
    if (research == null && !pendingResearch.contains(definition.research())) {
      throw new IllegalArgumentException("Unknown research: " + definition.research());
    }
    // Aspects are converted once, up front, so an unknown aspect id aborts before any recipe
    // accessor is called.
    var aspects = aspects(runtime, definition.aspects());
    var recipes = runtime.accessor(TcRecipeAccessors.Registration.class);
    if (definition instanceof TcRecipeDefinition.ArcaneShaped shaped) {
      // Inputs are the pattern lines followed by alternating symbol and converted-ingredient
      // pairs, all passed as one varargs array.
      var inputs = new ArrayList<Object>(shaped.pattern());
      shaped
          .key()
          .forEach(
              (symbol, ingredient) -> {
                inputs.add(symbol);
                inputs.add(ingredient(runtime, ingredient));
              });
      var output = stack(runtime, shaped.result());
      var created =
          recipes.arcane(shaped.research(), output, aspects, inputs.toArray());
      // Maps each grid slot index to a tag id by walking every pattern character row by row. For
      // pattern lines "AB" and "C " with A a tag, slots 0 to 3 are counted and only slot 0 is
      // recorded. Characters with no key entry still advance the counter.
      var slots = new LinkedHashMap<Integer, String>();
      int slot = 0;
      for (var line : shaped.pattern()) {
        for (char symbol : line.toCharArray()) {
          if (shaped.key().get(symbol) instanceof TcRecipeDefinition.Ingredient.Tag tag) {
            slots.put(slot, tag.id());
          }
          slot++;
        }
      }
      // bind records nothing when the map is empty, so recipes without tags are never tracked.
      bind(runtime, created, true, slots);
      // Only non-mirrored definitions touch the created recipe; mirrored ones keep whatever the
      // Registration call produced.
      if (!shaped.mirrored()) {
        runtime.accessor(TcRecipeAccessors.Shaped.class, created).mirrored(false);
      }
    } else if (definition instanceof TcRecipeDefinition.ArcaneShapeless shapeless) {
      var inputs =
          shapeless.ingredients().stream()
              .map(ingredient -> ingredient(runtime, ingredient))
              .toArray();
      var created =
          recipes.shapeless(
              shapeless.research(), stack(runtime, shapeless.result()), aspects, inputs);
      var slots = new LinkedHashMap<Integer, String>();
      // Shapeless slot numbers are positions in the ingredient list, which match the order of the
      // inputs array passed above.
      for (int slot = 0; slot < shapeless.ingredients().size(); slot++) {
        if (shapeless.ingredients().get(slot) instanceof TcRecipeDefinition.Ingredient.Tag tag) {
          slots.put(slot, tag.id());
        }
      }
      bind(runtime, created, false, slots);
    } else if (definition instanceof TcRecipeDefinition.Crucible crucible) {
      // Crucible and infusion recipes are never passed to bind, so refreshTags does not revisit
      // them.
      var catalyst = ingredient(runtime, crucible.catalyst());
      recipes.crucible(
          crucible.research(),
          stack(runtime, crucible.result()),
          catalyst,
          aspects);
    } else if (definition instanceof TcRecipeDefinition.Infusion infusion) {
      // The infusion input and components go through stack, so they must be concrete item stacks
      // rather than tag or ore ingredients.
      var input = stack(runtime, infusion.input());
      var components =
          infusion.components().stream().map(component -> stack(runtime, component)).toArray(
              LegacyObject[]::new);
      recipes.infusion(
          infusion.research(),
          stack(runtime, infusion.result()),
          infusion.instability(),
          aspects,
          input,
          components);
    } else {
      throw new IllegalArgumentException(
          "Unsupported recipe definition: " + definition.getClass().getName());
    }
  }

  private record TagBinding(
      LegacyObject recipe, boolean shaped, Map<Integer, String> slots) {}
  /**
   * The map is keyed weakly by runtime, so a runtime's bindings drop out once the runtime itself
   * is no longer strongly referenced elsewhere.
   */
  private static final Map<LegacyRuntime, List<TagBinding>> TAG_BINDINGS = new WeakHashMap<>();

  private static synchronized void bind(
      LegacyRuntime runtime, LegacyObject recipe, boolean shaped, Map<Integer, String> slots) {
    if (!slots.isEmpty()) {
      // The slot map is copied, so later changes to the caller's map cannot alter the recorded
      // binding.
      TAG_BINDINGS
          .computeIfAbsent(runtime, ignored -> new ArrayList<>())
          .add(new TagBinding(recipe, shaped, Map.copyOf(slots)));
    }
  }

  public static synchronized void refreshTags(
      LegacyRuntime runtime, Function<String, List<LegacyStack>> resolve) {
    // Caches one runtime list per tag id for this refresh. resolve therefore runs once per tag,
    // and every binding that uses that tag receives the same list object.
    var values = new LinkedHashMap<String, LegacyObject>();
    for (var binding : TAG_BINDINGS.getOrDefault(runtime, List.of())) {
      var replacement = new LinkedHashMap<Integer, LegacyObject>();
      binding
          .slots()
          .forEach(
              (slot, tag) ->
                  replacement.put(
                      slot,
                      values.computeIfAbsent(
                          tag,
                          id ->
                              runtime
                                  .values()
                                  .newList(resolve.apply(id).stream().map(runtime::stack).toList()))));
      if (binding.shaped()) {
        var inputs =
            runtime.accessor(TcRecipeAccessors.Shaped.class, binding.recipe()).rawInputs();
        // For shaped recipes, each recorded slot of the raw input array is written in place.
        replacement.forEach((slot, stacks) -> runtime.values().set(inputs, slot, stacks));
      } else {
        var inputs = runtime.accessor(TcRecipeAccessors.Shapeless.class, binding.recipe()).inputs();
        // Shapeless inputs are copied, patched by slot index, then written back by clearing the
        // list and re-adding every value in order.
        var list = new ArrayList<Object>(runtime.values().list(inputs));
        replacement.forEach(list::set);
        runtime.values().clear(inputs);
        list.forEach(value -> runtime.values().add(inputs, value));
      }
    }
  }

  /**
   * Builds a fresh aspect list in the iteration order of costs. All ids are looked up first, so an
   * unknown one throws before the list is created.
   */
  private static LegacyObject aspects(LegacyRuntime runtime, Map<String, Integer> costs) {
    var lookup = runtime.accessor(TcAspectAccessors.AspectLookup.class);
    var values = new ArrayList<Map.Entry<LegacyObject, Integer>>();
    costs.forEach(
        (id, amount) -> {
          var aspect = lookup.find(id);
          if (aspect == null) {
            throw new IllegalArgumentException("Unknown aspect: " + id);
          }
          values.add(Map.entry(aspect, amount));
        });
    var list =
        runtime.accessor(TcRecipeAccessors.AspectListFactory.class).create();
    var edit = runtime.accessor(TcRecipeAccessors.Aspects.class, list);
    for (var value : values) {
      edit.add(value.getKey(), value.getValue());
    }
    return list;
  }

  private static Object ingredient(
      LegacyRuntime runtime, TcRecipeDefinition.Ingredient ingredient) {
    // A tag becomes a prefixed string rather than a stack. For shaped and shapeless recipes,
    // refreshTags later overwrites those slots.
    if (ingredient instanceof TcRecipeDefinition.Ingredient.Tag tag) {
      return "tcmodernlib_tag_" + tag.id();
    }
    if (ingredient instanceof TcRecipeDefinition.Ingredient.Ore ore) {
      // An ore name is accepted only if the ore accessor currently reports at least one stack for
      // it.
      if (runtime.values().size(runtime.accessor(TcRecipeAccessors.Ores.class).stacks(ore.name())) == 0) {
        throw new IllegalArgumentException("Ore dictionary name has no stacks: " + ore.name());
      }
      return ore.name();
    }
    // Any ingredient that is neither a Tag nor an Ore is handled as an Item.
    var item = (TcRecipeDefinition.Ingredient.Item) ingredient;
    return stack(runtime, item.stack());
  }

  private static LegacyObject stack(LegacyRuntime runtime, LegacyStack stack) {
    // Runtime failures from the stack conversion are rethrown as IllegalArgumentException naming
    // the stack key, with the original failure kept as the cause.
    try {
      return runtime.stack(stack);
    } catch (RuntimeException unknown) {
      throw new IllegalArgumentException("Unknown original item: " + stack.key(), unknown);
    }
  }
}
