/*
 * When tags update with static data to refresh and a runtime is present, hands
 * TcRecipeRegistrar.refreshTags a resolver that turns a tag name into legacy stacks. The resolver
 * finds the named tag through the event's registry access and maps each of its entries.
 */
package github.com.gengyoubo.tcmodern.lib.recipe;

import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.api.LegacyStack;
import github.com.gengyoubo.tcmodern.api.TcModernApi;
import github.com.gengyoubo.tcmodern.api.recipe.TcRecipeRegistrar;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tcmodernlib")
public final class ArcaneItemTags {
    private ArcaneItemTags() {}

    @SubscribeEvent
    public static void updated(TagsUpdatedEvent event) {
        // Tag updates that do not ask for static data refresh are ignored.
        if (!event.shouldUpdateStaticData())
            return;
        TcModernApi.runtime().ifPresent(runtime -> {
            try {
                var items = event.getRegistryAccess().m_175515_(Registries.f_256913_);
                TcRecipeRegistrar.refreshTags(runtime, name -> {
                    List<LegacyStack> result = new ArrayList<>();
                    var tag = TagKey.m_203882_(Registries.f_256913_, ResourceLocation.m_135820_(name));
                    items.m_203431_(tag).ifPresent(holders -> holders.forEach(holder -> {
                        var id = items.m_7981_(holder.m_203334_());
                        try {
                            // The return value is unused. If this call throws, the catch below
                            // skips only this entry.
                            runtime.hostRepresentations().item(id.toString());
                            // An entry with no mapping is left out silently.
                            runtime.mappings().toLegacy("mfcl:item_stack", new ItemStack(holder.m_203334_()))
                                    .map(runtime::snapshot).ifPresent(result::add);
                        } catch (RuntimeException error) {
                            LogUtils.getLogger().warn("TC4 arcane tag {}: could not map {}: {}", name, id,
                                    error.toString());
                        }
                    }));
                    // An empty tag is logged but still returned as an empty list, not treated as
                    // an error.
                    if (result.isEmpty())
                        LogUtils.getLogger().warn("TC4 arcane tag {} is empty or unavailable", name);
                    return List.copyOf(result);
                });
            } catch (RuntimeException error) {
                // Any failure while setting up the refresh is logged and the event handler returns
                // normally.
                LogUtils.getLogger().error("Could not update TC4 arcane recipe item tags", error);
            }
        });
    }
}
