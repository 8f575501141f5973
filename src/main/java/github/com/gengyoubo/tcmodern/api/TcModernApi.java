package github.com.gengyoubo.tcmodern.api;

import github.com.gengyoubo.mfcl.api.LegacyRuntime;
import github.com.gengyoubo.mfcl.api.MfclApi;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

/** Entry point for Thaumcraft integrations built on MFCL. */
public final class TcModernApi {

    public static final int API_VERSION = 1;

    public static final String LEGACY_MOD_ID = "Thaumcraft";

    private TcModernApi() {}

    /** Returns the runtime only if it is open and Thaumcraft is loaded. */
    public static Optional<LegacyRuntime> runtime() {
        return MfclApi.runtime().filter(TcModernApi::supportsTc4);
    }

    /** Notifies the listener once a runtime with Thaumcraft is ready. */
    public static AutoCloseable whenReady(Consumer<LegacyRuntime> listener) {
        Objects.requireNonNull(listener, "listener");
        return MfclApi.whenReady(runtime -> {
            if (supportsTc4(runtime)) listener.accept(runtime);
        });
    }

    private static boolean supportsTc4(LegacyRuntime runtime) {
        return runtime.isOpen() && runtime.loadedMods().contains(LEGACY_MOD_ID);
    }
}
