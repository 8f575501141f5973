/*
 * Runs a one-shot client smoke check when the title screen shows, switched on only by either of
 * two system properties. setup adds a client tick listener; tick waits for the END phase with a
 * TitleScreen up and m_91265_() null, then sets started so the check runs once. In the no-JEI mode
 * it checks JEI is not loaded, writes a PASS marker file under f_91069_ and calls m_91395_.
 * Otherwise it hides the window and creates a new creative world.
 */
package github.com.gengyoubo.tcmodern.lib.client.testing;

import java.nio.file.Files;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "tcmodernlib", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class StandaloneJeiSmoke {
    /**
     * Set on the first qualifying tick and never cleared, so every later tick returns at the first
     * check.
     */
    private static boolean started;

    @SubscribeEvent
    public static void setup(FMLClientSetupEvent event) {
        if (Boolean.getBoolean("tcmodernlib.jeiSmokeTest") || Boolean.getBoolean("tcmodernlib.noJeiSmokeTest")) {
            // Either property registers the same listener; which mode runs is decided inside tick.
            // enqueueWork defers the registration onto the main thread.
            event.enqueueWork(() -> MinecraftForge.EVENT_BUS.addListener(StandaloneJeiSmoke::tick));
        }
    }

    private static void tick(TickEvent.ClientTickEvent event) {
        var mc = Minecraft.m_91087_();
        // started is checked first, so once the run has begun the screen checks are skipped.
        if (started || event.phase != TickEvent.Phase.END
                || !(mc.f_91080_ instanceof TitleScreen)
                || mc.m_91265_() != null) {
            return;
        }
        // Set before any work, so a thrown exception or the world load cannot start a second run.
        started = true;
        // When both properties are set, this mode wins and the world is never created.
        if (Boolean.getBoolean("tcmodernlib.noJeiSmokeTest")) {
            try {
                if (ModList.get().isLoaded("jei")) {
                    throw new IllegalStateException("JEI must be absent");
                }
                Files.writeString(mc.f_91069_.toPath().resolve("lib-no-jei-smoke.txt"), "PASS");
            } catch (Exception e) {
                // JEI being present and a failed write both end up here, thrown out of the tick
                // handler before the marker exists or m_91395_ is called.
                throw new IllegalStateException(e);
            }
            mc.m_91395_();
            return;
        }

        // Hides the window and opens a throwaway creative world for the smoke run.
        GLFW.glfwHideWindow(mc.m_91268_().m_85439_());
        mc.f_91066_.f_92126_ = false;
        mc.f_91066_.m_231984_().m_231514_(2);

        // The time suffix gives each run its own world name; the seed is fixed at 42 and the
        // preset comes from WorldPresets.f_226438_.
        mc.m_231466_().m_233157_(
                "lib-jei-smoke-" + System.currentTimeMillis(),
                new LevelSettings("Lib JEI smoke", GameType.CREATIVE, false,
                        Difficulty.PEACEFUL, true, new GameRules(), WorldDataConfiguration.f_244649_),
                new WorldOptions(42L, false, false),
                access -> access.m_175515_(Registries.f_256729_)
                        .m_246971_(WorldPresets.f_226438_).m_203334_().m_247748_());
    }
}
