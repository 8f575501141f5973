/* Stand-in for JEI's IRecipeLookup (not the real one): a look-up of the recipes of one type. */
package mezz.jei.api.recipe;

import java.util.stream.Stream;

public interface IRecipeLookup<R> {

    Stream<R> get();
}
