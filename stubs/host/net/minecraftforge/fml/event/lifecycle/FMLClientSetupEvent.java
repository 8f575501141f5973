/* Stand-in for Forge's FMLClientSetupEvent (not the real one): client setup, on the mod buses of a CLIENT only. */
package net.minecraftforge.fml.event.lifecycle;

import java.util.concurrent.Executor;

public class FMLClientSetupEvent extends ParallelDispatchEvent {

    public FMLClientSetupEvent(Executor workQueue) {
        super(workQueue);
    }
}
