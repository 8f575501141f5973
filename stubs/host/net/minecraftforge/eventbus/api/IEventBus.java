/* Stand-in for Forge's IEventBus (not the real one): registering listeners and posting events. */
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {

    /**
     * A Class registers its static @SubscribeEvent methods, any other object its instance ones;
     * registering the same target again does nothing.
     */
    void register(Object target);

    /** Listens, at NORMAL priority, for the event type that the consumer takes. */
    <T extends Event> void addListener(Consumer<T> listener);

    /** Runs the matching listeners; returns whether the event ended up canceled. */
    boolean post(Event event);
}
