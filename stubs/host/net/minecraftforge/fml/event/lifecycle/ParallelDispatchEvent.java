/*
 * Stand-in for Forge's ParallelDispatchEvent (not the real one): a lifecycle event whose
 * enqueueWork hands work to the loader, which runs it after every mod got the event, in order.
 */
package net.minecraftforge.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraftforge.eventbus.api.Event;

public class ParallelDispatchEvent extends Event {
    private final Executor workQueue;

    protected ParallelDispatchEvent(Executor workQueue) {
        this.workQueue = workQueue;
    }

    /** The future completes once the loader has run the work; a failure also reaches the loader. */
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        workQueue.execute(() -> {
            try {
                work.run();
                done.complete(null);
            } catch (RuntimeException | Error failure) {
                done.completeExceptionally(failure);
                throw failure;
            }
        });
        return done;
    }
}
