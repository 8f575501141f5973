/*
 * Legacy Thaumcraft code (tube and pedestal updates, the vis
 * helper, the warp total) calling through the redirects the mod's providers registered, and the
 * wand entry points on host stacks. Legacy objects are made and driven through runtime views.
 */
package github.com.gengyoubo.tcmodern.lib;

import static github.com.gengyoubo.tcmodern.lib.TestGame.host;
import static github.com.gengyoubo.tcmodern.lib.TestGame.legacy;
import static github.com.gengyoubo.tcmodern.lib.TestGame.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import github.com.gengyoubo.mfcl.api.LegacyObject;
import github.com.gengyoubo.mfcl.api.LegacyRuntime;
import github.com.gengyoubo.mfcl.api.mla.LegacyConstructor;
import github.com.gengyoubo.mfcl.api.mla.LegacyField;
import github.com.gengyoubo.mfcl.api.mla.LegacyMethod;
import github.com.gengyoubo.mfcl.api.mla.LegacyType;
import github.com.gengyoubo.tcmodern.api.aspect.TcAspectAccessors;
import github.com.gengyoubo.tcmodern.api.essentia.AspectStorage;
import github.com.gengyoubo.tcmodern.api.essentia.AspectTubePort;
import github.com.gengyoubo.tcmodern.api.essentia.SimpleAspectStorage;
import github.com.gengyoubo.tcmodern.api.recipe.TcRecipeAccessors;
import github.com.gengyoubo.tcmodern.api.registration.TcRegistrations;
import github.com.gengyoubo.tcmodern.api.wand.TcWandCapacities;
import github.com.gengyoubo.tcmodern.api.wand.TcWandVis;
import github.com.gengyoubo.tcmodern.lib.essentia.AspectCapabilities;
import github.com.gengyoubo.tcmodern.lib.gear.TcEquipmentEffects;
import github.com.gengyoubo.tcmodern.lib.wand.TcWandCrafting;
import github.com.gengyoubo.tcmodern.lib.wand.TcWandInteractions;

import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

import org.junit.jupiter.api.Test;

/**
 * Drives legacy Thaumcraft tiles, the legacy warp total and the wand entry points against modern
 * storages, gear and host stacks; each test calls TestGame.start() first so it gets a fresh
 * runtime.
 */
class LegacyRedirectsTest {
    /**
     * The legacy Aspect type descriptor, spliced into the field and method descriptors below so
     * they all name the same class.
     */
    static final String ASPECT = "Lthaumcraft/api/aspects/Aspect;";

    @LegacyType("net.minecraft.world.World")
    interface World {
        /**
         * Bound to one legacy world instance when the accessor is made, so calls land in that
         * world.
         */
        @LegacyMethod(name = "func_147455_a", descriptor = "(IIILnet/minecraft/tileentity/TileEntity;)V")
        void put(int x, int y, int z, LegacyObject tile);
    }

    @LegacyType("thaumcraft.common.tiles.TileTube")
    interface TubeFactory {
        @LegacyConstructor(descriptor = "()V")
        LegacyObject create();
    }

    @LegacyType("thaumcraft.common.tiles.TileTube")
    interface Tube {
        @LegacyMethod(name = "func_145845_h", descriptor = "()V")
        void update();

        /**
         * Field accessors come in pairs: the one-argument form writes essentiaType or
         * essentiaAmount, and the no-argument form reads it back.
         */
        @LegacyField(name = "essentiaType", descriptor = ASPECT)
        void type(LegacyObject aspect);

        @LegacyField(name = "essentiaAmount", descriptor = "I")
        int amount();

        @LegacyField(name = "essentiaAmount", descriptor = "I")
        void amount(int amount);

        /**
         * The tests pass a null aspect here, giving the tube a suction of that amount without
         * naming an aspect.
         */
        @LegacyMethod(name = "setSuction", descriptor = "(" + ASPECT + "I)V")
        void suction(LegacyObject aspect, int amount);
    }

    /** A modern block entity exposing an aspect storage on every side. */
    static final class Jar extends BlockEntity {
        /**
         * One storage shared by every side, so a test can read what a tube pushed by looking at
         * the same SimpleAspectStorage it passed in.
         */
        final AspectStorage storage;

        Jar(AspectStorage storage) {
            this.storage = storage;
        }

        @Override
        public <T> LazyOptional<T> getCapability(Capability<T> capability, Direction side) {
            // The side is ignored; any capability other than AspectCapabilities.STORAGE gets an
            // empty optional, so only aspect storage is offered.
            return capability == AspectCapabilities.STORAGE ? LazyOptional.of(() -> storage).cast() : LazyOptional.empty();
        }
    }

    static LegacyObject aspect(String tag) {
        // Resolves a legacy Aspect object from its tag through the runtime's lookup accessor.
        return TestGame.runtime.accessor(TcAspectAccessors.AspectLookup.class).find(tag);
    }

    /** A legacy tube placed in the legacy world of the level, holding one unit of an aspect (or none). */
    static Tube tube(Level level, int x, String aspect) {
        LegacyRuntime runtime = TestGame.runtime;
        LegacyObject tube = runtime.accessor(TubeFactory.class).create();
        // Places the new tube in the legacy world mapped from the modern level, always at y 64 and
        // z 0, so tests set neighbours by x alone; orElseThrow fails if the level has no legacy
        // mapping.
        runtime.accessor(World.class, runtime.mappings().toLegacy("mfcl:world", level).orElseThrow()).put(x, 64, 0, tube);
        Tube view = runtime.accessor(Tube.class, tube);
        // A null aspect leaves the tube empty; otherwise it gets exactly one unit of that aspect.
        if (aspect != null) {
            view.type(aspect(aspect));
            view.amount(1);
        }
        return view;
    }

    @Test
    void aLegacyTubePushesItsEssentiaIntoTheModernStorageNextToIt() throws Exception {
        TestGame.start();
        Level level = new Level(false);
        SimpleAspectStorage storage = new SimpleAspectStorage(8);
        // The jar sits at x 1, right next to the tube placed at x 0.
        level.putBlockEntity(new BlockPos(1, 64, 0), new Jar(storage));
        Tube tube = tube(level, 0, "aqua");

        tube.update();

        // One update moves the tube's single aqua unit into the storage and empties the tube.
        assertEquals(Map.of("aqua", 1), storage.contents());
        assertEquals(0, tube.amount());
    }

    @Test
    void aFullStorageFeedsATubeDrawnHarderAndAPortTakesOnlyItsSuctionAspect() throws Exception {
        TestGame.start();
        Level level = new Level(false);
        SimpleAspectStorage full = new SimpleAspectStorage(2);
        // Capacity 2 holding 2 ordo, so the storage is full before any tube touches it.
        full.load(Map.of("ordo", 2));
        level.putBlockEntity(new BlockPos(1, 64, 0), new Jar(full));
        Tube drawn = tube(level, 0, null);
        // A second empty tube at x -1, beside the drawn tube, given a suction of 100.
        tube(level, -1, null).suction(null, 100);
        drawn.update();
        // After one update the full storage has given 1 ordo to the drawn tube, which now holds
        // it.
        assertEquals(Map.of("ordo", 1), full.contents());
        assertEquals(1, drawn.amount());

        // Port only accepts ignis, which it names through suctionAspect().
        SimpleAspectStorage port = new Port(8);
        level.putBlockEntity(new BlockPos(11, 64, 0), new Jar(port));
        Tube water = tube(level, 10, "aqua");
        water.update();
        // The aqua tube next to the port leaves it empty, since aqua is not the port's suction
        // aspect.
        assertEquals(Map.of(), port.contents());
        // A new ignis tube placed at the same x 10, beside the port, which then takes its unit.
        Tube fire = tube(level, 10, "ignis");
        fire.update();
        assertEquals(Map.of("ignis", 1), port.contents());
    }

    static final class Port extends SimpleAspectStorage implements AspectTubePort {
        Port(int capacity) {
            super(capacity);
        }

        @Override
        public String suctionAspect() {
            return "ignis";
        }
    }

    @LegacyType("thaumcraft.common.tiles.TileWandPedestal")
    interface PedestalFactory {
        @LegacyConstructor(descriptor = "()V")
        LegacyObject create();
    }

    @LegacyType("thaumcraft.common.tiles.TileWandPedestal")
    interface Pedestal {
        @LegacyMethod(name = "func_145845_h", descriptor = "()V")
        void update();

        @LegacyMethod(name = "charge", descriptor = "(" + ASPECT + "IZ)I")
        int charge(LegacyObject aspect, int amount, boolean real);

        @LegacyField(name = "wand", descriptor = "Lnet/minecraft/item/ItemStack;")
        LegacyObject wand();

        @LegacyField(name = "wand", descriptor = "Lnet/minecraft/item/ItemStack;")
        void wand(LegacyObject wand);

        @LegacyField(name = "vis", descriptor = "Lthaumcraft/api/aspects/AspectList;")
        void vis(LegacyObject vis);
    }

    static Pedestal pedestal(String wandTag) throws Exception {
        // The pedestal is made through its no-argument constructor and driven directly, without
        // being placed in a world.
        Pedestal pedestal = TestGame.runtime.accessor(Pedestal.class, TestGame.runtime.accessor(PedestalFactory.class).create());
        // Sets the pedestal's wand field to the live legacy stack of a casting wand carrying the
        // given SNBT tag.
        pedestal.wand(legacy(host("thaumcraft:wandcasting", wandTag)));
        return pedestal;
    }

    static Map<String, Integer> vis(LegacyObject wand) {
        // Reads vis from a snapshot of the legacy stack; orElseThrow fails when the stack is not
        // read as a wand. Amounts are keyed by aspect tag and counted in hundredths.
        return TcWandVis.snapshot(TestGame.runtime, TestGame.runtime.snapshot(wand)).orElseThrow().amounts();
    }

    @Test
    void aPedestalChargesAWandUpToTheCapacityInItsNbtAndOtherAspectsUpToTheRods() throws Exception {
        LegacyRuntime runtime = TestGame.start();
        Pedestal pedestal = pedestal("{rod:\"wood\",cap:\"iron\",aqua:2950,ignis:2450,tcmodernlib_capacity_aqua:3000}");
        // Builds a legacy AspectList holding 2 aqua and 2 ignis to serve as the pedestal's vis
        // pool.
        LegacyObject pool = runtime.accessor(TcRecipeAccessors.AspectListFactory.class).create();
        runtime.accessor(TcRecipeAccessors.Aspects.class, pool).add(aspect("aqua"), 2);
        runtime.accessor(TcRecipeAccessors.Aspects.class, pool).add(aspect("ignis"), 2);
        pedestal.vis(pool);

        pedestal.update();
        pedestal.update();

        // Aqua starts at 2950 and stops at 3000, the capacity in the wand's
        // tcmodernlib_capacity_aqua tag; ignis starts at 2450 and stops at 2500, the rod's
        // capacity. The assertions fix only the end state, not how much each update moves.
        assertEquals(3000, vis(pedestal.wand()).get("aqua"));
        assertEquals(2500, vis(pedestal.wand()).get("ignis"));
    }

    @Test
    void registeredCapacityPrefixesCountInHundredthsForRealVisAndCompoundAspectsAreLeftToTc4() throws Exception {
        TestGame.start();
        Pedestal pedestal = pedestal("{rod:\"wood\",cap:\"iron\",mywands_cap_ordo:150,tcmodernlib_capacity_lux:900}");
        // Closing the registration withdraws the prefix, so everything after the try block sees
        // the rod capacity again.
        try (AutoCloseable prefix = TcWandCapacities.registerPrefix("mywands_cap_")) {
            // Charge returns what the wand could not take: with mywands_cap_ordo at 150, ordo goes
            // from 0 to 150 and 400 − 150 = 250 comes back.
            assertEquals(250, pedestal.charge(aspect("ordo"), 400, true));
            // Lux is compound, so this simulated charge takes nothing and all 5 come back.
            assertEquals(5, pedestal.charge(aspect("lux"), 5, false));
        }
        assertEquals(150, vis(pedestal.wand()).get("ordo"));
        // With the prefix withdrawn, the rod's capacity (2500 hundredths) applies again.
        assertEquals(500, pedestal.charge(aspect("ordo"), 2850, true));
        assertEquals(2500, vis(pedestal.wand()).get("ordo"));
    }

    @LegacyType("net.minecraft.entity.EntityLivingBase")
    interface Living {
        @LegacyMethod(name = "func_70062_b", descriptor = "(ILnet/minecraft/item/ItemStack;)V")
        void equip(int slot, LegacyObject stack);
    }

    @LegacyType("thaumcraft.common.lib.WarpEvents")
    interface Warp {
        @LegacyMethod(name = "getTotalWarp", descriptor = "(Lnet/minecraft/entity/player/EntityPlayer;)I", isStatic = true)
        int total(LegacyObject player);
    }

    /** Modern goggles: 10% off aqua vis and 2 warp while worn. */
    static final class Goggles extends Item implements TcEquipmentEffects {
        Goggles() {
            super(new Item.Properties());
        }

        @Override
        public int visDiscount(ItemStack stack, LegacyObject wearer, String aspectTag) {
            // Only aqua gets the 10 discount; every other aspect gets 0.
            return "aqua".equals(aspectTag) ? 10 : 0;
        }

        @Override
        public int warp(ItemStack stack, LegacyObject wearer) {
            return 2;
        }
    }

    /**
     * TestGame.item registers the id once per JVM and hands back the existing item on later calls.
     */
    static final Item GOGGLES = TestGame.item("tcmodernlib_tests:goggles", new Goggles());

    @Test
    void wornModernGearAddsVisDiscountAndWarpToTheLegacyTotals() throws Exception {
        LegacyRuntime runtime = TestGame.start();
        // withPlayer runs the lambda with the legacy counterpart of the modern player; the lambda
        // returns null only because the call expects a result.
        runtime.withPlayer(player, legacy -> {
            runtime.accessor(Living.class, legacy).equip(1, legacy(new ItemStack(GOGGLES)));
            return null;
        });
        // Gives the player 3 warp of their own, so the legacy total should be 3 plus the goggles'
        // 2.
        TcRegistrations.playerWarp(runtime, player, 3, false);
        var wand = runtime.snapshot(legacy(host("thaumcraft:wandcasting", "{rod:\"wood\",cap:\"iron\",aqua:2000,ordo:2000}")));

        var paid = TcWandVis.consume(runtime, player, wand, Map.of("aqua", 10, "ordo", 10), false, true);

        assertTrue(paid.success());
        // Both aspects started at 2000 and each cost 10. Ordo fell by 1100 but aqua only by 1000,
        // which is what the goggles' aqua discount removes.
        assertEquals(Map.of("aqua", 1000, "ordo", 900), Map.of("aqua", vis(runtime.stack(paid.stack())).get("aqua"),
                "ordo", vis(runtime.stack(paid.stack())).get("ordo")));
        // 3 registered warp plus 2 from the worn goggles gives 5.
        assertEquals(5, (int) runtime.withPlayer(player, legacy -> runtime.accessor(Warp.class).total(legacy)));
    }

    /** Stands in for the legacy wand item: a use spends 5 aqua from the held stack and starts using it. */
    static final class WandProxy extends Item {
        WandProxy() {
            super(new Item.Properties());
        }

        @Override
        public InteractionResultHolder<ItemStack> m_7203_(Level level, Player user, InteractionHand hand) {
            ItemStack proxy = user.m_21120_(hand);
            // Builds a real casting wand stack and gives it the proxy's tag, so the payment runs
            // against the wand's vis.
            ItemStack wand = new ItemStack(BuiltInRegistries.f_257033_.getValue(ResourceLocation.m_135820_("thaumcraft:wandcasting")));
            wand.m_41751_(proxy.m_41783_());
            // Pays for real, not simulated. The paid stack's tag goes back onto the proxy, so the
            // adapter's sync can carry it to the held wand. orElseThrow fails the use if the
            // payment is refused, and the cast needs a server player.
            proxy.m_41751_(TcWandCrafting.pay((ServerPlayer) user, wand, Map.of("aqua", 5), false).orElseThrow().m_41783_());
            user.m_6672_(hand);
            return new InteractionResultHolder<>(InteractionResult.SUCCESS, proxy);
        }
    }

    static final Item WAND_PROXY = TestGame.item("tcmodernlib_tests:wand_proxy", new WandProxy());

    /**
     * Adapter between the held modern wand and the WandProxy item: proxy builds a WAND_PROXY stack
     * from the wand's tag, isProxy tells such stacks apart by their item, and sync writes a
     * stack's tag onto the reference stack.
     */
    static final TcWandInteractions.Adapter ADAPTER = new TcWandInteractions.Adapter() {
        @Override
        public ItemStack proxy(ItemStack modern) {
            ItemStack proxy = new ItemStack(WAND_PROXY);
            proxy.m_41751_(modern.m_41783_().m_6426_());
            return proxy;
        }

        @Override
        public boolean isProxy(ItemStack candidate) {
            return candidate.m_41720_() == WAND_PROXY;
        }

        @Override
        public void sync(ItemStack transientStack, ItemStack reference) {
            reference.m_41751_(transientStack.m_41783_().m_6426_());
        }
    };

    @Test
    void wandCraftingPaysFromAWandStackAndAUseThroughTheAdapterWritesBackToTheHeldWand() throws Exception {
        TestGame.start();
        ItemStack wand = host("thaumcraft:wandcasting", "{rod:\"wood\",cap:\"iron\",aqua:2000}");
        assertTrue(TcWandCrafting.canCraftWith(wand) && TcWandCrafting.isNormalWand(wand));
        // pay hands back another stack: the paid one holds 900 (10 aqua cost 1100), while the wand
        // passed in still holds 2000.
        ItemStack paid = TcWandCrafting.pay(player, wand, Map.of("aqua", 10), false).orElseThrow();
        assertEquals(900, vis(legacy(paid)).get("aqua"));
        assertEquals(2000, vis(legacy(wand)).get("aqua"));

        player.m_21008_(InteractionHand.MAIN_HAND, wand);
        // The use goes through ADAPTER: the proxy spends 5 aqua, and the result is synced back
        // onto the held wand.
        var used = TcWandInteractions.use(player.m_284548_(), player, InteractionHand.MAIN_HAND, ADAPTER);

        assertEquals(InteractionResult.SUCCESS, used.m_19089_());
        // The result, the main-hand stack and the stack being used are all the original wand
        // object, not the proxy.
        assertSame(wand, used.m_19095_());
        assertSame(wand, player.m_21120_(InteractionHand.MAIN_HAND));
        assertSame(wand, player.m_21211_());
        // 2000 − 1450 = 550, the cost of the proxy's 5 aqua at the same rate as the 1100 paid for
        // 10 above.
        assertEquals(1450, vis(legacy(wand)).get("aqua"));
    }

    @Test
    void staffsUnpayableAndInvalidCostsAreRefusedSceptresCraftAndSimulationSpendsNothing() throws Exception {
        TestGame.start();
        ItemStack staff = host("thaumcraft:wandcasting", "{rod:\"greatwood_staff\",cap:\"iron\",aqua:2000}");
        // A staff rod cannot craft, and paying with it gives an empty result even for 1 aqua.
        assertFalse(TcWandCrafting.canCraftWith(staff));
        assertEquals(Optional.empty(), TcWandCrafting.pay(player, staff, Map.of("aqua", 1), false));
        ItemStack sceptre = host("thaumcraft:wandcasting", "{rod:\"wood\",cap:\"iron\",sceptre:1b,aqua:2000}");
        assertTrue(TcWandCrafting.canCraftWith(sceptre));
        assertFalse(TcWandCrafting.isNormalWand(sceptre));
        // Invalid costs are refused: 21 aqua, which needs more than the 2000 held at the sceptre's
        // rate of 1000 per 10 shown below, a zero cost, and a tag that names no aspect.
        assertEquals(Optional.empty(), TcWandCrafting.pay(player, sceptre, Map.of("aqua", 21), false));
        assertEquals(Optional.empty(), TcWandCrafting.pay(player, sceptre, Map.of("aqua", 0), false));
        assertEquals(Optional.empty(), TcWandCrafting.pay(player, sceptre, Map.of("nonaspect", 1), false));
        // Simulating gives a stack with vis left at 2000; paying the same cost for real leaves
        // 1000.
        ItemStack simulated = TcWandCrafting.pay(player, sceptre, Map.of("aqua", 10), true).orElseThrow();
        assertEquals(2000, vis(legacy(simulated)).get("aqua"));
        assertEquals(1000, vis(legacy(TcWandCrafting.pay(player, sceptre, Map.of("aqua", 10), false).orElseThrow())).get("aqua"));
        assertFalse(TcWandCrafting.canCraftWith(host("minecraft:stick", null)));
    }
}
