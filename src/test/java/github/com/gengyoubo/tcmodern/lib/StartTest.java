/*
 * The start, as the README gives it: the launcher over a game folder holding an arcane recipe with
 * a tag slot and a data pack that defines the tag. JEI's part, run once the player has joined,
 * lays the recipe out with the tag's items, and every legacy sub-item has its subtype interpreter.
 */
package github.com.gengyoubo.tcmodern.lib;

import static github.com.gengyoubo.tcmodern.lib.TestGame.write;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import launcher.Launcher;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class StartTest {

    @Test
    void anArcaneRecipeWithADataPackTagIsInJeiAtTheStartWithTheTagsItems() throws Exception {
        Path game = Path.of("target", "test-games", "start" + System.nanoTime()).toAbsolutePath();
        write(game.resolve("config/tc4modern/tc4_research/pack/gate.json"), "{'type':'tc4modern:research','key':'STARTTAG'}");
        write(game.resolve("config/tc4modern/tc4_recipes/pack/rods.json"), "{'type':'tc4modern:arcane_shapeless',"
                + "'research':'STARTTAG','ingredients':[{'tag':'pack:rods'}],'result':{'legacy_item':'minecraft:book'}}");
        write(game.resolve("datapacks/rods/data/pack/tags/items/rods.json"),
                "{'values':['minecraft:paper','thaumcraft:itemresource/9']}");

        Launcher.Game started = Launcher.start(game);

        var layout = JeiPagesTest.layout(JeiPagesTest.category(started.jei(), "arcane"), "minecraft:book");
        assertTrue(JeiPagesTest.slots(layout).stream().anyMatch(slot -> slot.startsWith("INPUT ")
                && slot.endsWith(" minecraft:paper|thaumcraft:itemresource/9")), JeiPagesTest.slots(layout).toString());
        assertTrue(started.jei().subtypes().containsKey(
                BuiltInRegistries.f_257033_.getValue(ResourceLocation.m_135820_("thaumcraft:blockjar/2"))));
    }
}
