/*
 * Wraps an aspect and a slot amount as a JEI ingredient type. catalog publishes the aspect list as
 * an ordered list and a tag index, held in volatile fields. The of factories look tags up there
 * and build a bare fallback aspect for unknown tags. Helper gives JEI the identity, amount and
 * metadata, and treats all amounts of one aspect as the same ingredient. Renderer draws the icon
 * with an amount overlay and builds the tooltip.
 */
package github.com.gengyoubo.tcmodern.lib.jei;

import github.com.gengyoubo.tcmodern.api.aspect.TcAspect;
import github.com.gengyoubo.tcmodern.api.recipe.TcRecipe;
import github.com.gengyoubo.tcmodern.lib.client.AspectIcons;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import mezz.jei.api.ingredients.IIngredientHelper;
import mezz.jei.api.ingredients.IIngredientRenderer;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.subtypes.UidContext;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.TooltipFlag;

/**
 * The ingredient JEI shows for an aspect: the {@link TcAspect} plus its amount in
 * one recipe slot (zero where no amount applies).
 */
public record JeiAspect(TcAspect aspect, long amount) {
    public static final IIngredientType<JeiAspect> TYPE = () -> JeiAspect.class;

    // Tag->aspect index; tags missing from it fall back to a plain aspect.
    private static volatile Map<String, TcAspect> catalog = Map.of();
    // All aspects in the order they were published.
    private static volatile List<TcAspect> ordered = List.of();

    /** Publishes the aspects known to JEI; the first aspect wins on a repeated tag. */
    static void catalog(List<TcAspect> all) {
        // Both fields are replaced by new unmodifiable collections and never changed in place; a
        // null list or element throws before either field is replaced.
        ordered = List.copyOf(all);
        catalog = all.stream().collect(Collectors.toUnmodifiableMap(
                TcAspect::tag, Function.identity(), (a, b) -> a));
    }

    /**
     * Returns the list set by the latest catalog call, or an empty list before the first call.
     */
    static List<TcAspect> all() { return ordered; }

    /** Recipe cost -> JEI ingredient; a tag missing from the catalog gets a plain
        aspect built from the cost. */
    public static JeiAspect of(TcRecipe.AspectCost cost) {
        TcAspect known = catalog.get(cost.tag());
        // The fallback has no components and takes its tag, color and texture from the cost, so
        // its icon and color follow the recipe data.
        return new JeiAspect(known != null ? known
                : new TcAspect(cost.tag(), cost.color(), cost.texture(), List.of()), cost.amount());
    }

    public static JeiAspect of(String tag) {
        TcAspect known = catalog.get(tag);
        // The fallback here has color 0xFFFFFF and an empty texture, so Helper reports its mod id
        // as thaumcraft.
        return new JeiAspect(known != null ? known
                : new TcAspect(tag, 0xFFFFFF, "", List.of()), 0);
    }

    public JeiAspect withAmount(long amount) { return new JeiAspect(aspect, amount); }

    static String name(String tag) { return AspectIcons.name(tag); }

    static void renderIcon(GuiGraphics g, TcAspect aspect, int x, int y) {
        AspectIcons.render(g, aspect, x, y);
    }

    /** Identifies, sizes, and describes individual aspects for JEI. */
    static final class Helper implements IIngredientHelper<JeiAspect> {
        @Override public IIngredientType<JeiAspect> getIngredientType() { return TYPE; }

        @Override public String getDisplayName(JeiAspect i) { return name(i.aspect().tag()); }

        // One id per aspect tag.
        @Override public String getUniqueId(JeiAspect i, UidContext c) {
            // The amount is left out, so an aspect with amount 5 and the same aspect with amount 0
            // share one id.
            return "tc4modern:aspect/" + i.aspect().tag();
        }

        @Override public ResourceLocation getResourceLocation(JeiAspect i) {
            return ResourceLocation.fromNamespaceAndPath("tc4modern", "aspect/" + i.aspect().tag());
        }

        // The texture's namespace names the mod; without a texture it is Thaumcraft.
        @Override public String getDisplayModId(JeiAspect i) {
            ResourceLocation texture = i.aspect().texture().isBlank() ? null
                    : ResourceLocation.m_135820_(i.aspect().texture());
            return texture != null ? texture.m_135827_() : "thaumcraft";
        }

        /**
         * An amount of 0 or less is reported as 1.
         */
        @Override public long getAmount(JeiAspect i) { return Math.max(1, i.amount()); }

        @Override public JeiAspect copyWithAmount(JeiAspect i, long amount) {
            return new JeiAspect(i.aspect(), amount);
        }

        /**
         * Returns the instance itself; a record's fields cannot be reassigned.
         */
        @Override public JeiAspect copyIngredient(JeiAspect i) { return i; }

        // Drops the amount.
        @Override public JeiAspect normalizeIngredient(JeiAspect i) {
            return new JeiAspect(i.aspect(), 0);
        }

        @Override public Iterable<Integer> getColors(JeiAspect i) {
            return List.of(i.aspect().color());
        }

        @Override public String getErrorInfo(JeiAspect i) {
            // Accepts null, which the other Helper methods would not, since they call i.aspect().
            return i == null ? "null aspect" : "aspect " + i.aspect().tag();
        }
    }

    static final class Renderer implements IIngredientRenderer<JeiAspect> {
        @Override public void render(GuiGraphics g, JeiAspect i) {
            renderIcon(g, i.aspect(), 0, 0);
            if (i.amount() <= 0) return; // no amount to show
            Font f = Minecraft.m_91087_().f_91062_;
            String n = Long.toString(i.amount());
            g.m_280168_().m_85836_();
            // Draw the amount above the icon.
            g.m_280168_().m_252880_(0, 0, 200);
            // x is 17 minus the width value, so the number ends at x 17; a width of 12 starts it
            // at x 5.
            g.m_280056_(f, n, 17 - f.m_92895_(n), 9, 0xFFFFFFFF, true);
            g.m_280168_().m_85849_();
        }

        @Override public List<Component> getTooltip(JeiAspect ingredient, TooltipFlag flag) {
            TcAspect a = ingredient.aspect();
            ArrayList<Component> tip = new ArrayList<>();
            // The first line is the name, followed by " × 3" for an amount of 3 and by nothing
            // when the amount is 0.
            tip.add(Component.m_237113_(name(a.tag()) + (ingredient.amount() > 0 ? " \u00d7 " + ingredient.amount() : "")));
            tip.add(Component.m_237113_(a.tag()).m_130940_(ChatFormatting.GRAY));
            // Primal aspects get a fixed line; other aspects get their component tags turned into
            // names and joined, so two components give "A + B" as the translation argument.
            tip.add((a.primal()
                    ? Component.m_237115_("jei.tc4modern.aspect.primal")
                    : Component.m_237110_("jei.tc4modern.aspect.components",
                            a.components().stream().map(JeiAspect::name).collect(Collectors.joining(" + "))))
                    .m_130940_(ChatFormatting.DARK_AQUA));
            tip.add(Component.m_237115_("jei.tc4modern.aspect.lookup").m_130940_(ChatFormatting.DARK_GRAY));
            return tip;
        }
    }
}
