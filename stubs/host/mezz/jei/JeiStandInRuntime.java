/*
 * The JEI stand-in's runtime (not the real JEI): JEI's part of the host. start() finds the
 * @JeiPlugin classes among the loaded mods' classes, constructs each and calls its hooks in JEI's
 * order (registerItemSubtypes, registerIngredients, registerCategories, registerRecipes,
 * registerRecipeCatalysts), recording every registration. The ingredient manager, made once the
 * ingredients are registered, lists a stack of every registered host item but air. Then each
 * category's setRecipe runs on each of its recipes with a recording layout builder and the page is
 * drawn (a no-op) as JEI shows it, and onRuntimeAvailable gets this runtime. As JEI does, a hook,
 * registration or layout that fails is logged and the rest goes on; errors() lists the failures.
 */
package mezz.jei;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.IRecipeLayoutDrawable;
import mezz.jei.api.gui.builder.IIngredientAcceptor;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.builder.ITooltipBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotRichTooltipCallback;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.ingredients.IIngredientHelper;
import mezz.jei.api.ingredients.IIngredientRenderer;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.subtypes.IIngredientSubtypeInterpreter;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.recipe.IFocusFactory;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.IRecipeLookup;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IModIngredientRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.ISubtypeRegistration;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.fml.ModLoader;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

public final class JeiStandInRuntime implements IJeiRuntime, IJeiHelpers, IGuiHelper, IFocusFactory, IRecipeManager,
        IIngredientManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * This group is passed to every setRecipe call, so categories here always lay out as with no
     * focus. Real JEI passes the focuses of the recipe page being looked up.
     */
    private static final IFocusGroup NO_FOCUS = new IFocusGroup() {};
    private static final TooltipFlag NORMAL = new TooltipFlag() {};

    /** An ingredient type a plugin registered, with its values, helper and renderer. */
    public record Ingredients<V>(IIngredientType<V> type, List<V> values, IIngredientHelper<V> helper,
            IIngredientRenderer<V> renderer) {}

    /** An amount of a fluid in a slot, in millibuckets. */
    public record FluidAmount(Fluid fluid, long amount) {}

    /**
     * One slot as setRecipe left it: role, position, ingredients in order (ItemStack, FluidAmount or
     * the value of a registered type), background ("", "standard" or "output"), the custom renderer
     * (or null) and the lines its tooltip callbacks add.
     */
    public record Slot(RecipeIngredientRole role, int x, int y, List<Object> ingredients, String background,
            @Nullable IIngredientRenderer<?> renderer, List<String> tooltip) {}

    /** A recipe laid out by its category: the slots, the invisible ingredients (as slots at 0, 0), shapeless or not. */
    public record Layout(Object recipe, List<Slot> slots, List<Slot> invisible, boolean shapeless)
            implements IRecipeSlotsView {}

    /** A registered category with its recipes, their layouts (those that laid out) and its catalysts. */
    public record Category(IRecipeCategory<?> category, List<Object> recipes, List<Layout> layouts,
            List<ItemStack> catalysts) {

        /** The lines the category's getTooltip gives for the mouse at (x, y) over the laid-out recipe. */
        @SuppressWarnings("unchecked")
        public List<String> tooltip(Layout layout, double x, double y) {
            Lines lines = new Lines();
            ((IRecipeCategory<Object>) category).getTooltip(lines, layout.recipe(), layout, x, y);
            return lines.lines;
        }
    }

    private final List<IModPlugin> plugins = new ArrayList<>();
    private final Map<Item, IIngredientSubtypeInterpreter<ItemStack>> subtypes = new LinkedHashMap<>();
    private final List<Ingredients<?>> ingredients = new ArrayList<>();
    private final Map<RecipeType<?>, Category> categories = new LinkedHashMap<>();
    private final List<String> errors = new ArrayList<>();
    private List<ItemStack> itemStacks = List.of();

    private JeiStandInRuntime() {}

    /** Runs JEI's part over the loaded mods: finds and constructs the plugins and calls their hooks. */
    public static JeiStandInRuntime start() {
        JeiStandInRuntime jei = new JeiStandInRuntime();
        jei.findPlugins();
        jei.each("registerItemSubtypes", plugin -> plugin.registerItemSubtypes(jei::registerSubtype));
        jei.each("registerIngredients", plugin -> plugin.registerIngredients(jei.ingredientRegistration()));
        List<ItemStack> stacks = new ArrayList<>();
        // One default stack per registered item, in registry order. Real JEI builds its item list
        // from the creative tabs' display stacks, so an item with several variants appears only
        // once here.
        for (Item item : BuiltInRegistries.f_257033_) {
            if (item != Items.f_41852_) stacks.add(new ItemStack(item));
        }
        jei.itemStacks = List.copyOf(stacks);
        jei.each("registerCategories", plugin -> plugin.registerCategories(jei.categoryRegistration()));
        jei.each("registerRecipes", plugin -> plugin.registerRecipes(jei.recipeRegistration()));
        jei.each("registerRecipeCatalysts", plugin -> plugin.registerRecipeCatalysts(jei::addCatalyst));
        jei.categories.values().forEach(jei::show);
        jei.each("onRuntimeAvailable", plugin -> plugin.onRuntimeAvailable(jei));
        return jei;
    }

    public List<IModPlugin> plugins() {
        return List.copyOf(plugins);
    }

    /** The subtype interpreters by item, in registration order. */
    public Map<Item, IIngredientSubtypeInterpreter<ItemStack>> subtypes() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(subtypes));
    }

    /** The stack's subtype as JEI's ingredient list sees it; "" for an item without an interpreter. */
    public String subtype(ItemStack stack) {
        IIngredientSubtypeInterpreter<ItemStack> interpreter = subtypes.get(stack.m_41720_());
        return interpreter == null ? "" : interpreter.apply(stack, UidContext.Ingredient);
    }

    public List<Ingredients<?>> ingredients() {
        return List.copyOf(ingredients);
    }

    public List<Category> categories() {
        return List.copyOf(categories.values());
    }

    /** The category of that type; throws IllegalArgumentException when none is registered. */
    public Category category(RecipeType<?> type) {
        Category category = categories.get(type);
        if (category == null) throw new IllegalArgumentException("No category " + type.uid());
        return category;
    }

    /** What failed, one line each, in order. */
    public List<String> errors() {
        return List.copyOf(errors);
    }

    /** One line per category: its title, id and number of recipes. */
    public List<String> lines() {
        return categories.values().stream().map(category -> category.category().getTitle().getString() + " ("
                + category.category().getRecipeType().uid() + "): " + category.recipes().size()
                + (category.recipes().size() == 1 ? " recipe" : " recipes")).toList();
    }

    // ---- finding and calling the plugins ----

    private void findPlugins() {
        for (Class<?> type : ModLoader.annotatedClasses(JeiPlugin.class)) {
            try {
                if (!IModPlugin.class.isAssignableFrom(type)) {
                    throw new IllegalStateException("not an IModPlugin");
                }
                Constructor<?> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                plugins.add((IModPlugin) constructor.newInstance());
            } catch (ReflectiveOperationException | RuntimeException | LinkageError failure) {
                fail("Cannot construct JEI plugin " + type.getName(), failure);
            }
        }
    }

    private void each(String hook, Consumer<IModPlugin> call) {
        for (IModPlugin plugin : plugins) {
            try {
                call.accept(plugin);
            } catch (RuntimeException | LinkageError failure) {
                fail(plugin.getClass().getName() + "." + hook, failure);
            }
        }
    }

    private void fail(String what, Throwable failure) {
        errors.add(what + ": " + failure);
        LOGGER.error("JEI: {} failed", what, failure);
    }

    // ---- registrations ----

    private void registerSubtype(Item item, IIngredientSubtypeInterpreter<ItemStack> interpreter) {
        if (subtypes.putIfAbsent(item, interpreter) != null) {
            throw new IllegalArgumentException("Item " + item + " already has a subtype interpreter");
        }
    }

    private IModIngredientRegistration ingredientRegistration() {
        return new IModIngredientRegistration() {
            @Override
            public <V> void register(IIngredientType<V> type, Collection<V> values, IIngredientHelper<V> helper,
                    IIngredientRenderer<V> renderer) {
                if (ingredients.stream().anyMatch(known -> known.type().equals(type))) {
                    throw new IllegalArgumentException("Ingredient type " + type + " is already registered");
                }
                ingredients.add(new Ingredients<>(type, List.copyOf(values), helper, renderer));
            }
        };
    }

    private IRecipeCategoryRegistration categoryRegistration() {
        return new IRecipeCategoryRegistration() {
            @Override
            public IJeiHelpers getJeiHelpers() {
                return JeiStandInRuntime.this;
            }

            @Override
            public void addRecipeCategories(IRecipeCategory<?>... added) {
                for (IRecipeCategory<?> category : added) {
                    if (categories.containsKey(category.getRecipeType())) {
                        throw new IllegalArgumentException("Category " + category.getRecipeType().uid()
                                + " is already registered");
                    }
                    categories.put(category.getRecipeType(),
                            new Category(category, new ArrayList<>(), new ArrayList<>(), new ArrayList<>()));
                }
            }
        };
    }

    private IRecipeRegistration recipeRegistration() {
        return new IRecipeRegistration() {
            @Override
            public IIngredientManager getIngredientManager() {
                return JeiStandInRuntime.this;
            }

            @Override
            public <T> void addRecipes(RecipeType<T> type, List<T> recipes) {
                Category category = category(type);
                for (T recipe : recipes) {
                    if (!type.recipeClass().isInstance(recipe)) {
                        throw new IllegalArgumentException(recipe + " is not a " + type.recipeClass().getName());
                    }
                    category.recipes().add(recipe);
                }
            }
        };
    }

    private void addCatalyst(ItemStack catalyst, RecipeType<?>... types) {
        for (RecipeType<?> type : types) {
            category(type).catalysts().add(catalyst.m_41777_());
        }
    }

    // ---- showing the pages ----

    /** Lays out and draws each recipe of the category, and its icon, as JEI shows them. */
    private void show(Category category) {
        try {
            category.category().getIcon().draw(new GuiGraphics(), 0, 0);
        } catch (RuntimeException | LinkageError failure) {
            fail("Icon of " + category.category().getRecipeType().uid(), failure);
        }
        for (Object recipe : category.recipes()) {
            lay(category.category(), recipe).ifPresent(category.layouts()::add);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> Optional<Layout> lay(IRecipeCategory<T> category, Object recipe) {
        try {
            Builder builder = new Builder();
            category.setRecipe(builder, (T) recipe, NO_FOCUS);
            Layout layout = new Layout(recipe, builder.slots.stream().map(SlotBuilder::slot).toList(),
                    builder.invisible.stream().map(SlotBuilder::slot).toList(), builder.shapeless);
            GuiGraphics graphics = new GuiGraphics();
            category.draw((T) recipe, layout, graphics, -1, -1);
            for (SlotBuilder slot : builder.slots) {
                draw(graphics, slot);
            }
            return Optional.of(layout);
        } catch (RuntimeException | LinkageError failure) {
            fail("Layout of " + category.getRecipeType().uid() + " recipe " + recipe, failure);
            return Optional.empty();
        }
    }

    /** Draws the slot's first ingredient with its custom renderer, its type's renderer or as an item. */
    @SuppressWarnings("unchecked")
    private void draw(GuiGraphics graphics, SlotBuilder slot) {
        // Only the first ingredient of a slot is ever drawn. Real JEI cycles through a slot's
        // ingredients over time.
        if (slot.entries.isEmpty()) return;
        Entry first = slot.entries.get(0);
        IIngredientRenderer<Object> renderer = (IIngredientRenderer<Object>) (slot.renderer != null ? slot.renderer
                : ingredients.stream().filter(known -> known.type().equals(first.type())).findFirst()
                        .map(Ingredients::renderer).orElse(null));
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(slot.x, slot.y, 0);
        if (renderer != null) {
            renderer.render(graphics, first.value());
        } else if (first.value() instanceof ItemStack stack) {
            graphics.m_280480_(stack, 0, 0);
        }
        graphics.m_280168_().m_85849_();
    }

    // ---- IJeiRuntime, IJeiHelpers, IGuiHelper, IFocusFactory ----

    @Override
    public IRecipeManager getRecipeManager() {
        return this;
    }

    @Override
    public IJeiHelpers getJeiHelpers() {
        return this;
    }

    @Override
    public IGuiHelper getGuiHelper() {
        return this;
    }

    @Override
    public IFocusFactory getFocusFactory() {
        return this;
    }

    @Override
    public IFocusGroup getEmptyFocusGroup() {
        return NO_FOCUS;
    }

    @Override
    public <V> IDrawable createDrawableIngredient(IIngredientType<V> type, V ingredient) {
        return new IDrawable() {
            @Override
            public int getWidth() {
                return 16;
            }

            @Override
            public int getHeight() {
                return 16;
            }

            @Override
            @SuppressWarnings("unchecked")
            public void draw(GuiGraphics graphics, int x, int y) {
                if (ingredient instanceof ItemStack stack) {
                    graphics.m_280480_(stack, x, y);
                    return;
                }
                ingredients.stream().filter(known -> known.type().equals(type)).findFirst().ifPresent(known -> {
                    graphics.m_280168_().m_85836_();
                    graphics.m_280168_().m_252880_(x, y, 0);
                    ((IIngredientRenderer<V>) known.renderer()).render(graphics, ingredient);
                    graphics.m_280168_().m_85849_();
                });
            }
        };
    }

    // ---- IRecipeManager, IIngredientManager ----

    @Override
    @SuppressWarnings("unchecked")
    public <R> IRecipeLookup<R> createRecipeLookup(RecipeType<R> type) {
        return () -> category(type).recipes().stream().map(recipe -> (R) recipe);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> IRecipeCategory<T> getRecipeCategory(RecipeType<T> type) {
        return (IRecipeCategory<T>) category(type).category();
    }

    @Override
    public <T> Optional<IRecipeLayoutDrawable<T>> createRecipeLayoutDrawable(IRecipeCategory<T> category, T recipe,
            IFocusGroup focuses) {
        // The focuses argument is ignored, and the returned drawable implements no methods of its
        // own. Real JEI's layout drawable draws the laid-out recipe with the given focuses.
        return lay(category, recipe).map(layout -> new IRecipeLayoutDrawable<T>() {});
    }

    @Override
    public Collection<ItemStack> getAllItemStacks() {
        return itemStacks.stream().map(ItemStack::m_41777_).toList();
    }

    // ---- the recording layout builder ----

    private record Entry(IIngredientType<?> type, Object value) {}

    /** Collects tooltip lines as text. */
    private static final class Lines implements ITooltipBuilder {
        private final List<String> lines = new ArrayList<>();

        @Override
        public void add(FormattedText line) {
            lines.add(line.getString());
        }

        @Override
        public void addAll(Collection<? extends FormattedText> added) {
            added.forEach(this::add);
        }
    }

    private static final class Builder implements IRecipeLayoutBuilder {
        private final List<SlotBuilder> slots = new ArrayList<>();
        private final List<SlotBuilder> invisible = new ArrayList<>();
        private boolean shapeless;

        @Override
        public IRecipeSlotBuilder addSlot(RecipeIngredientRole role, int x, int y) {
            SlotBuilder slot = new SlotBuilder(role, x, y);
            slots.add(slot);
            return slot;
        }

        @Override
        public IIngredientAcceptor<?> addInvisibleIngredients(RecipeIngredientRole role) {
            SlotBuilder slot = new SlotBuilder(role, 0, 0);
            invisible.add(slot);
            return slot;
        }

        @Override
        public void setShapeless() {
            shapeless = true;
        }
    }

    private static final class SlotBuilder implements IRecipeSlotBuilder, IRecipeSlotView {
        private final RecipeIngredientRole role;
        private final int x;
        private final int y;
        private final List<Entry> entries = new ArrayList<>();
        private final List<IRecipeSlotRichTooltipCallback> callbacks = new ArrayList<>();
        private String background = "";
        @Nullable
        private IIngredientRenderer<?> renderer;

        SlotBuilder(RecipeIngredientRole role, int x, int y) {
            this.role = role;
            this.x = x;
            this.y = y;
        }

        /** The slot as laid out; the tooltip callbacks run now, as they would on hovering. */
        Slot slot() {
            Lines lines = new Lines();
            callbacks.forEach(callback -> callback.onRichTooltip(this, lines));
            return new Slot(role, x, y, entries.stream().map(Entry::value).toList(), background, renderer,
                    List.copyOf(lines.lines));
        }

        @Override
        public IRecipeSlotBuilder addItemStack(ItemStack stack) {
            entries.add(new Entry(VanillaTypes.ITEM_STACK, stack.m_41777_()));
            return this;
        }

        @Override
        public IRecipeSlotBuilder addItemStacks(List<ItemStack> stacks) {
            stacks.forEach(this::addItemStack);
            return this;
        }

        @Override
        public <I> IRecipeSlotBuilder addIngredient(IIngredientType<I> type, I ingredient) {
            entries.add(new Entry(type, ingredient));
            return this;
        }

        @Override
        public IRecipeSlotBuilder addFluidStack(Fluid fluid, long amount) {
            // A fluid is recorded with a null ingredient type. Draw therefore finds no registered
            // renderer for it and shows nothing unless a custom renderer is set. Real JEI gives
            // fluids the platform's fluid ingredient type and renders them.
            entries.add(new Entry(null, new FluidAmount(fluid, amount)));
            return this;
        }

        @Override
        public IRecipeSlotBuilder addRichTooltipCallback(IRecipeSlotRichTooltipCallback callback) {
            callbacks.add(callback);
            return this;
        }

        @Override
        public <T> IRecipeSlotBuilder setCustomRenderer(IIngredientType<T> type, IIngredientRenderer<T> custom) {
            // The type argument is ignored, so draw uses this renderer for whatever ingredient is
            // first in the slot. Real JEI ties the renderer to that ingredient type.
            renderer = custom;
            return this;
        }

        @Override
        public IRecipeSlotBuilder setStandardSlotBackground() {
            background = "standard";
            return this;
        }

        @Override
        public IRecipeSlotBuilder setOutputSlotBackground() {
            background = "output";
            return this;
        }
    }
}
