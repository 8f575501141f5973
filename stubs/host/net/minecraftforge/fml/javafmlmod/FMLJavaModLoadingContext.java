/* Stand-in for Forge's FMLJavaModLoadingContext (not the real one): what a mod's constructor gets. */
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;

public class FMLJavaModLoadingContext {
    private final IEventBus modEventBus;

    public FMLJavaModLoadingContext(IEventBus modEventBus) {
        this.modEventBus = modEventBus;
    }

    /** The mod's own event bus, on which lifecycle and registration events arrive. */
    public IEventBus getModEventBus() {
        return modEventBus;
    }
}
