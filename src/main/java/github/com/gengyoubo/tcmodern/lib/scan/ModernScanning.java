/*
 * Keeps scan rules in step with datapack syncs. install registers the network channel and this
 * class's event handler. Each datapack sync reinstalls the server rules into the legacy runtime,
 * then sends them to the syncing player or to every listed player.
 */
package github.com.gengyoubo.tcmodern.lib.scan;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class ModernScanning {
    private ModernScanning() {}

    public static void install() {
        ScanNetwork.register();
        MinecraftForge.EVENT_BUS.register(ModernScanning.class);
    }

    @SubscribeEvent
    public static void sync(OnDatapackSyncEvent event) {
        OriginalScanBridge.install(ScanRules.server(), OriginalScanBridge.overrides());
        if (event.getPlayer() != null) ScanNetwork.rules(event.getPlayer());
        else event.getPlayerList().m_11314_().forEach(ScanNetwork::rules);
    }
}
