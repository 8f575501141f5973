/*
 * Mod entry point. The constructor sets up scanning, late creative variants, book networking, the
 * chunk-load wand recovery listener, aspect capability registration and smithing recipe files.
 * JSON recipes and research are loaded later, once mod loading completes, and only if a legacy
 * runtime is present. Recipes are always loaded before research.
 */
package github.com.gengyoubo.tcmodern.lib;

import github.com.gengyoubo.tcmodern.api.TcModernApi;
import github.com.gengyoubo.tcmodern.api.recipe.TcSmithingRecipes;
import github.com.gengyoubo.tcmodern.lib.book.BookNetwork;
import github.com.gengyoubo.tcmodern.lib.creative.LateCreativeVariants;
import github.com.gengyoubo.tcmodern.lib.essentia.AspectCapabilities;
import github.com.gengyoubo.tcmodern.lib.json.RecipeLoader;
import github.com.gengyoubo.tcmodern.lib.json.ResearchLoader;
import github.com.gengyoubo.tcmodern.lib.json.SmithingRecipeFiles;
import github.com.gengyoubo.tcmodern.lib.scan.ModernScanning;
import github.com.gengyoubo.tcmodern.lib.wand.TcSavedWandRecovery;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(TcModernLib.MOD_ID)
public final class TcModernLib {
    public static final String MOD_ID = "tcmodernlib";

    public TcModernLib(FMLJavaModLoadingContext context) {
        ModernScanning.install();
        LateCreativeVariants.install(context.getModEventBus());
        BookNetwork.register();
        MinecraftForge.EVENT_BUS.addListener(TcSavedWandRecovery::chunkLoaded);
        context.getModEventBus().addListener(AspectCapabilities::register);
        // The recipe source is passed as a method reference rather than a list, so the registry
        // decides when the files are read.
        TcSmithingRecipes.register(MOD_ID, SmithingRecipeFiles::recipes);
        context.getModEventBus().addListener(this::loadComplete);
    }

    private void loadComplete(FMLLoadCompleteEvent event) {
        // enqueueWork defers the lambda to the main-thread work queue instead of the parallel
        // loading thread. When no runtime is present, the Optional is empty and nothing is loaded,
        // with no error raised.
        event.enqueueWork(() -> TcModernApi.runtime().ifPresent(runtime -> {
            RecipeLoader.load(runtime);
            ResearchLoader.load(runtime);
        }));
    }
}
