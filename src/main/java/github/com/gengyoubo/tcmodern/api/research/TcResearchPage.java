/*
 * Models the page kinds a research entry can show in the book, with a sealed hierarchy so readers
 * can switch over every kind. Text fields are defaulted to "" and list or map contents are copied
 * to unmodifiable forms, while Unsupported keeps the type name of a page with no matching model.
 */
package github.com.gengyoubo.tcmodern.api.research;

import github.com.gengyoubo.mfcl.api.LegacyStack;
import github.com.gengyoubo.tcmodern.api.recipe.TcRecipe;
import github.com.gengyoubo.tcmodern.api.recipe.TcSmithingRecipes;

import java.util.List;
import java.util.Map;
import java.util.Objects;

public sealed interface TcResearchPage
        permits TcResearchPage.Text, TcResearchPage.Image, TcResearchPage.Aspects, TcResearchPage.Recipes,
        TcResearchPage.Crafting, TcResearchPage.Smelting, TcResearchPage.Smithing, TcResearchPage.Unsupported {
    record Text(String text, String requires) implements TcResearchPage {
        public Text {
            // Unlike TcResearchDefinition.Text, a null text here becomes "" instead of throwing.
            text = Objects.requireNonNullElse(text, "");
            requires = Objects.requireNonNullElse(requires, "");
        }
    }

    record Image(String image, String caption) implements TcResearchPage {
        public Image {
            image = Objects.requireNonNullElse(image, "");
            caption = Objects.requireNonNullElse(caption, "");
        }
    }

    record Aspects(Map<String, Integer> aspects) implements TcResearchPage {
        public Aspects {
            // Map.copyOf does not keep insertion order and throws on null keys or values, unlike
            // TcResearchDefinition.Aspects.
            aspects = Map.copyOf(aspects);
        }
    }

    record Recipes(List<TcRecipe> recipes) implements TcResearchPage {
        public Recipes {
            recipes = List.copyOf(recipes);
        }
    }

    record Crafting(List<Grid> grids) implements TcResearchPage {
        public Crafting {
            // Each Grid already deep-copies its own rows, so the outer copy is enough.
            grids = List.copyOf(grids);
        }
    }

    record Grid(int width, int height, List<List<LegacyStack>> inputs, LegacyStack output, boolean shapeless) {
        public Grid {
            // Every row is copied, and toList returns an unmodifiable outer list. width, height,
            // output and shapeless are not checked against the inputs.
            inputs = inputs.stream().map(List::copyOf).toList();
        }
    }

    /**
     * Neither stack is checked for null.
     */
    record Smelting(LegacyStack input, LegacyStack output) implements TcResearchPage {
    }

    record Smithing(List<TcSmithingRecipes.Recipe> recipes) implements TcResearchPage {
        public Smithing {
            recipes = List.copyOf(recipes);
        }
    }
    /** A page whose type this model does not represent. */
    record Unsupported(String type) implements TcResearchPage {
    }
}
