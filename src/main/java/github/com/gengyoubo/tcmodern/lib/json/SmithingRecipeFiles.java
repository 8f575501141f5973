/*
 * Builds, once, the list of smithing transform recipes found in the "recipes" files, turning each
 * into template, base and addition stack lists plus a result stack. recipes() loads on its first
 * call using double-checked locking on a volatile field and then serves that same list for good. A
 * file that cannot be read, has another type, or uses anything but plain item ingredients is
 * skipped, logged at debug level at most.
 */
package github.com.gengyoubo.tcmodern.lib.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.api.LegacyRuntime;
import github.com.gengyoubo.mfcl.api.LegacyStack;
import github.com.gengyoubo.tcmodern.api.recipe.TcSmithingRecipes;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes applicable Minecraft smithing transforms usable on ordinary TC4 research
 * pages.
 */
public final class SmithingRecipeFiles {
    private static final String TYPE = "minecraft:smithing_transform";
    /**
     * Null until the first successful call and never reset here, so recipe files changed later are
     * not seen.
     */
    private static volatile List<TcSmithingRecipes.Recipe> recipes;

    private SmithingRecipeFiles() {}

    /**
     * The unlocked read serves the fast path. The second null check inside the lock makes only one
     * thread run load, and only that first call's runtime is used.
     */
    public static List<TcSmithingRecipes.Recipe> recipes(LegacyRuntime runtime) {
        var loaded = recipes;
        if (loaded == null)
            synchronized (SmithingRecipeFiles.class) {
                if (recipes == null)
                    recipes = load(runtime);
                loaded = recipes;
            }
        return loaded;
    }

    private static List<TcSmithingRecipes.Recipe> load(LegacyRuntime runtime) {
        var items = RecipeLoader.hostItems(runtime);
        var result = new ArrayList<TcSmithingRecipes.Recipe>();
        RecipeLoader.files("recipes").forEach((id, path) -> {
            String source;
            try {
                source = Files.readString(path, StandardCharsets.UTF_8);
            } catch (IOException ignored) {
                return;
            }
            // A plain substring test skips parsing most files. The exact type check below is still
            // needed because the text could appear anywhere in the file.
            if (!source.contains(TYPE))
                return;
            try {
                var root = JsonParser.parseString(source).getAsJsonObject();
                // A missing "type" makes get return null, and the resulting NullPointerException
                // is caught below as a RuntimeException.
                if (!TYPE.equals(root.get("type").getAsString()))
                    return;
                var output = root.getAsJsonObject("result");
                // A string nbt is passed as is, an object or array is passed as its JSON text, and
                // a missing one becomes null. count defaults to 1.
                var nbt = output.get("nbt");
                result.add(new TcSmithingRecipes.Recipe(
                        slot(root.get("template"), items),
                        slot(root.get("base"), items),
                        slot(root.get("addition"), items),
                        items.stack(output.get("item").getAsString(),
                                output.has("count") ? output.get("count").getAsInt() : 1,
                                nbt == null ? null : nbt.isJsonPrimitive() ? nbt.getAsString() : nbt.toString())));
            } catch (RuntimeException error) {
                LogUtils.getLogger().debug("Smithing recipe {} cannot be shown on research pages: {}", id,
                        error.toString());
            }
        });
        LogUtils.getLogger().info("TC4 research: {} smithing recipes available to research pages.", result.size());
        return List.copyOf(result);
    }

    /**
     * An array gives one alternative stack per entry, and a single object gives a one-element
     * list. One unsupported entry throws and discards the whole recipe.
     */
    private static List<LegacyStack> slot(JsonElement value, RecipeJson.HostItems items) {
        var result = new ArrayList<LegacyStack>();
        if (value.isJsonArray())
            for (var entry : value.getAsJsonArray())
                result.add(item(entry.getAsJsonObject(), items));
        else
            result.add(item(value.getAsJsonObject(), items));
        return result;
    }

    /**
     * Ingredients without "item", such as tag ingredients, are refused. Each stack has count 1 and
     * no nbt.
     */
    private static LegacyStack item(JsonObject ingredient, RecipeJson.HostItems items) {
        if (!ingredient.has("item"))
            throw new IllegalArgumentException("only items are supported: " + ingredient);
        return items.stack(ingredient.get("item").getAsString(), 1, null);
    }
}
