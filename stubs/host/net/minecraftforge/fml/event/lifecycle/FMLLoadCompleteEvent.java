/* Stand-in for Forge's FMLLoadCompleteEvent (not the real one): the last lifecycle event on the mod buses. */
package net.minecraftforge.fml.event.lifecycle;

import java.util.concurrent.Executor;

public class FMLLoadCompleteEvent extends ParallelDispatchEvent {

    public FMLLoadCompleteEvent(Executor workQueue) {
        super(workQueue);
    }
}
