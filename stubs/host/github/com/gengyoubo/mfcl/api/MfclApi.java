/*
 * Stand-in for MFCL's public entry point (not the real MFCL): hands out the one open runtime and
 * tells listeners when one becomes ready. Written from how this project calls it.
 */
package github.com.gengyoubo.mfcl.api;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class MfclApi {

    private static final List<Consumer<LegacyRuntime>> LISTENERS = new CopyOnWriteArrayList<>();
    private static volatile LegacyRuntime current;

    private MfclApi() {}

    public static Optional<LegacyRuntime> runtime() {
        LegacyRuntime runtime = current;
        return runtime != null && runtime.isOpen() ? Optional.of(runtime) : Optional.empty();
    }

    /** Calls the listener now if a runtime is open, and again whenever one is published. */
    public static AutoCloseable whenReady(Consumer<LegacyRuntime> listener) {
        LISTENERS.add(listener);
        runtime().ifPresent(listener);
        return () -> LISTENERS.remove(listener);
    }

    /** Stand-in only: makes the runtime current (or withdraws it with null) and tells listeners. */
    public static void publish(LegacyRuntime runtime) {
        current = runtime;
        if (runtime != null) LISTENERS.forEach(listener -> listener.accept(runtime));
    }
}
