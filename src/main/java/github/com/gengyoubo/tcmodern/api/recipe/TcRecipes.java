/*
 * Reads Thaumcraft's mounted recipe registry into immutable TcRecipe descriptions without changing
 * it. snapshot lists the registry through a Reader and converts each original with Reader.read. It
 * collects per-recipe failures as issues instead of aborting. The public read does the same for a
 * single handle but returns an empty list on failure. Reader dispatches on the original's runtime
 * type name. Wand and sceptre recipe types expand into one shaped recipe per cap and rod pair,
 * while the four fixed recipe types each map to a single TcRecipe.
 */
package github.com.gengyoubo.tcmodern.api.recipe;

import github.com.gengyoubo.mfcl.api.LegacyObject;
import github.com.gengyoubo.mfcl.api.LegacyRuntime;
import github.com.gengyoubo.mfcl.api.LegacyStack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Read-only snapshots of the mounted Thaumcraft recipe registries. Recipes whose output cannot be
 * read statically are reported as issues instead of being guessed.
 */
public final class TcRecipes {
  private TcRecipes() {}

  public static TcRecipeSnapshot snapshot(LegacyRuntime runtime) {
    // A closed runtime, or one without Thaumcraft, yields an empty snapshot rather than an error.
    if (!runtime.isOpen() || !runtime.loadedMods().contains("Thaumcraft")) {
      return new TcRecipeSnapshot(List.of(), List.of());
    }
    var reader = new Reader(runtime);
    var issues = new ArrayList<TcRecipeSnapshot.Issue>();
    var recipes = new LinkedHashMap<String, TcRecipe>();
    final LegacyObject[] originals;
    // If the registry itself cannot be listed, the snapshot has no recipes and a single issue
    // tagged "registry".
    try {
      originals =
          reader.list(runtime.accessor(TcRecipeAccessors.Registry.class).recipes());
    } catch (RuntimeException failure) {
      return new TcRecipeSnapshot(
          List.of(),
          List.of(new TcRecipeSnapshot.Issue("registry", failure.toString())));
    }
    for (var original : originals) {
      try {
        for (var recipe : reader.read(original)) {
          // The first recipe seen for an id wins; later recipes with the same id are silently
          // dropped.
          recipes.putIfAbsent(recipe.id(), recipe);
        }
      } catch (RuntimeException failure) {
        // A failed original is reported by its type name, or "null" for a null entry, together
        // with the exception text. The remaining originals still load.
        issues.add(
            new TcRecipeSnapshot.Issue(
                original == null ? "null" : original.typeName(), failure.toString()));
      }
    }
    return new TcRecipeSnapshot(List.copyOf(recipes.values()), issues);
  }

  /** Converts one original recipe handle to explicit display descriptions. */
  public static List<TcRecipe> read(LegacyRuntime runtime, LegacyObject recipe) {
    // Unreadable or unsupported handles give an empty list here instead of an issue.
    if (recipe == null) return List.of();
    try {
      return new Reader(runtime).read(recipe);
    } catch (RuntimeException unsupported) {
      return List.of();
    }
  }

  private static final class Reader {
    private final LegacyRuntime runtime;

    Reader(LegacyRuntime runtime) {
      this.runtime = runtime;
    }

    /**
     * Treats a runtime collection as a list and casts each element to LegacyObject, so a
     * non-handle element throws ClassCastException.
     */
    LegacyObject[] list(LegacyObject collection) {
      return runtime.values().list(collection).stream().map(LegacyObject.class::cast).toArray(
          LegacyObject[]::new);
    }

    List<TcRecipe> read(LegacyObject original) {
      return switch (original.typeName()) {
        case "thaumcraft.common.lib.crafting.ArcaneWandRecipe" -> wands(false);
        case "thaumcraft.common.lib.crafting.ArcaneSceptreRecipe" -> wands(true);
        default -> List.of(single(original));
      };
    }

    TcRecipe single(LegacyObject original) {
      return switch (original.typeName()) {
        // Shaped recipes keep their declared width and height, and allow null inputs as empty grid
        // cells.
        case "thaumcraft.api.crafting.ShapedArcaneRecipe" -> {
          var shaped = runtime.accessor(TcRecipeAccessors.Shaped.class, original);
          var arcane = runtime.accessor(TcRecipeAccessors.Arcane.class, original);
          yield new TcRecipe(
              TcRecipe.Kind.ARCANE_SHAPED,
              arcane.research(),
              shaped.width(),
              shaped.height(),
              ingredients(shaped.inputs(), true),
              stack(arcane.output()),
              aspects(arcane.aspects()),
              0);
        }
        case "thaumcraft.api.crafting.ShapelessArcaneRecipe" -> {
          var arcane = runtime.accessor(TcRecipeAccessors.Arcane.class, original);
          var inputs = list(runtime.accessor(TcRecipeAccessors.Shapeless.class, original).inputs());
          // Shapeless recipes are laid out as one row whose width is the input count, so more than
          // nine inputs are rejected.
          if (inputs.length > 9) {
            throw new IllegalArgumentException("Shapeless grid exceeds 9 slots");
          }
          yield new TcRecipe(
              TcRecipe.Kind.ARCANE_SHAPELESS,
              arcane.research(),
              inputs.length,
              1,
              ingredients(inputs, false),
              stack(arcane.output()),
              aspects(arcane.aspects()),
              0);
        }
        case "thaumcraft.api.crafting.CrucibleRecipe" -> {
          var crucible = runtime.accessor(TcRecipeAccessors.Crucible.class, original);
          // The catalyst is the only input, shown as a 1 by 1 grid.
          yield new TcRecipe(
              TcRecipe.Kind.CRUCIBLE,
              crucible.research(),
              1,
              1,
              ingredients(new LegacyObject[] {crucible.catalyst()}, false),
              stack(crucible.output()),
              aspects(crucible.aspects()),
              0);
        }
        case "thaumcraft.api.crafting.InfusionRecipe" -> {
          var infusion = runtime.accessor(TcRecipeAccessors.Infusion.class, original);
          var inputs = new ArrayList<LegacyObject>();
          // The central item comes first, followed by the components, and the row width equals the
          // total. Instability is carried only for this kind.
          inputs.add(infusion.central());
          inputs.addAll(Arrays.asList(infusion.components()));
          yield new TcRecipe(
              TcRecipe.Kind.INFUSION,
              infusion.research(),
              inputs.size(),
              1,
              ingredients(inputs.toArray(LegacyObject[]::new), false),
              stack(infusion.output()),
              aspects(infusion.aspects()),
              infusion.instability());
        }
        // Any other type name fails here. snapshot turns that into an issue, and the public read
        // returns an empty list.
        default ->
            throw new UnsupportedOperationException(
                "Dynamic or unsupported recipe type; no static display is inferred");
      };
    }

    /**
     * Builds every cap and rod combination as a 3 by 3 arcane shaped recipe. Caps or rods whose
     * item is null are skipped, and plain wands also skip the iron cap with the wood rod.
     */
    List<TcRecipe> wands(boolean sceptre) {
      var primals = list(runtime.accessor(TcRecipeAccessors.Primals.class).all());
      Collection<Object> caps = runtime.values().map(runtime.accessor(TcRecipeAccessors.Caps.class).all()).values();
      Collection<Object> rods = runtime.values().map(runtime.accessor(TcRecipeAccessors.Rods.class).all()).values();
      var charm = List.of(new LegacyStack("Thaumcraft:ItemResource", 15, 1, ""));
      var result = new ArrayList<TcRecipe>();
      for (var capValue : caps) {
        var cap = runtime.accessor(TcRecipeAccessors.Cap.class, (LegacyObject) capValue);
        if (cap.item() == null) continue;
        var capStack = List.of(stack(cap.item()));
        for (var rodValue : rods) {
          var rod = runtime.accessor(TcRecipeAccessors.Rod.class, (LegacyObject) rodValue);
          if (rod.item() == null
              || (!sceptre && cap.tag().equals("iron") && rod.tag().equals("wood"))) {
            continue;
          }
          // Cost is the product of both craft costs. For sceptres, the compound assignment
          // multiplies by 1.5 and truncates back to int, so a product of 5 becomes 7. Pairs with a
          // non-positive cost are skipped.
          int cost = cap.craftCost() * rod.craftCost();
          if (sceptre) cost *= 1.5F;
          if (cost <= 0) continue;
          var rodStack = List.of(stack(rod.item()));
          // Grid indices run row by row, so 2, 4 and 6 are the top-right, centre and bottom-left
          // cells. Sceptres put the charm stack top-right and also place caps at 1 and 5.
          var grid = new ArrayList<>(Collections.<List<LegacyStack>>nCopies(9, List.of()));
          grid.set(4, rodStack);
          grid.set(6, capStack);
          grid.set(2, sceptre ? charm : capStack);
          if (sceptre) {
            grid.set(1, capStack);
            grid.set(5, capStack);
          }
          var costs = new ArrayList<TcRecipe.AspectCost>();
          // Every primal aspect gets the same amount, equal to the computed cost.
          for (var primal : primals) costs.add(cost(primal, cost));
          // The output's tag text names the cap and rod tags and, for sceptres, adds the sceptre
          // flag. cost is passed as its second argument.
          var output =
              new LegacyStack(
                  "Thaumcraft:WandCasting",
                  cost,
                  1,
                  "{cap:\"" + cap.tag() + "\",rod:\"" + rod.tag() + "\""
                      + (sceptre ? ",sceptre:1b" : "") + "}");
          // Sceptres always use SCEPTRE. Plain wands use the rod's research unless it is empty, in
          // which case they use the cap's.
          String research =
              sceptre ? "SCEPTRE" : rod.research().isEmpty() ? cap.research() : rod.research();
          result.add(
              new TcRecipe(
                  TcRecipe.Kind.ARCANE_SHAPED, research, 3, 3, grid, output, costs, 0));
        }
      }
      return result;
    }

    LegacyStack stack(LegacyObject value) {
      // Only handles of the legacy ItemStack type convert. null or any other type throws, which
      // snapshot records as an issue.
      if (value == null || !value.typeName().equals("net.minecraft.item.ItemStack")) {
        throw new UnsupportedOperationException("Expected a concrete legacy ItemStack");
      }
      return runtime.snapshot(value);
    }

    List<List<LegacyStack>> ingredients(LegacyObject[] values, boolean allowHoles) {
      var inputs = new ArrayList<List<LegacyStack>>();
      for (var value : values) {
        // A null becomes an empty cell only when holes are allowed, which is only for shaped
        // grids; elsewhere a null input throws.
        if (value == null && allowHoles) {
          inputs.add(List.of());
        } else if (value == null) {
          throw new IllegalArgumentException("Missing required ingredient");
        } else if (value.typeName().equals("net.minecraft.item.ItemStack")) {
          inputs.add(List.of(stack(value)));
        } else {
          // Any non-stack input is treated as a collection of alternatives, which are converted
          // and deduplicated. An empty collection throws.
          var choices = Arrays.stream(list(value)).map(this::stack).distinct().toList();
          if (choices.isEmpty()) throw new IllegalArgumentException("Empty ore dictionary ingredient");
          inputs.add(choices);
        }
      }
      return inputs;
    }

    List<TcRecipe.AspectCost> aspects(LegacyObject value) {
      if (value == null) return List.of();
      var aspects = runtime.accessor(TcRecipeAccessors.Aspects.class, value);
      var result = new ArrayList<TcRecipe.AspectCost>();
      for (var aspect : aspects.values()) {
        int amount = aspects.amount(aspect);
        // Zero amounts are left out of the cost list.
        if (amount != 0) result.add(cost(aspect, amount));
      }
      return result;
    }

    TcRecipe.AspectCost cost(LegacyObject aspect, int amount) {
      var detail = runtime.accessor(TcRecipeAccessors.Aspect.class, aspect);
      var image = detail.image();
      String texture = "";
      if (image != null) {
        var resource = runtime.accessor(TcRecipeAccessors.Resource.class, image);
        // When the aspect has an image, the texture is written as namespace:path.
        texture = resource.namespace() + ":" + resource.path();
      }
      return new TcRecipe.AspectCost(detail.tag(), detail.color(), amount, texture);
    }
  }
}
