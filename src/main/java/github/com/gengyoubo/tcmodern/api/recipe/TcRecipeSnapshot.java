/*
 * Bundles recipes with issues, each a source and a detail, storing immutable copies of both lists.
 */
package github.com.gengyoubo.tcmodern.api.recipe;

import java.util.List;

public record TcRecipeSnapshot(List<TcRecipe> recipes, List<Issue> issues) {
    public TcRecipeSnapshot {
        recipes = List.copyOf(recipes); issues = List.copyOf(issues);
    }

    public record Issue(String source, String detail) {}
}
