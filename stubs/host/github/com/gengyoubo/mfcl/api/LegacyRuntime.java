/*
 * Stand-in for MFCL's runtime interface (not the real MFCL): one open legacy session, with the
 * members this project calls.
 */
package github.com.gengyoubo.mfcl.api;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

public interface LegacyRuntime {

    enum Registry { ITEM }

    boolean isOpen();

    Set<String> loadedMods();

    boolean supports(String feature);

    <T> T accessor(Class<T> view);

    <T> T accessor(Class<T> view, LegacyObject target);

    LegacyValues values();

    LegacyObject stack(LegacyStack stack);

    LegacyStack snapshot(LegacyObject stack);

    <T> T withPlayer(Object hostPlayer, Function<LegacyObject, T> work);

    Mappings mappings();

    <H> Optional<H> hostBlock(String legacyKey, int metadata, Class<H> hostType);

    HostRepresentations hostRepresentations();

    Collection<String> registryKeys(Registry registry);

    Optional<LegacyObject> find(Registry registry, String key);

    Languages languages();

    interface Mappings {
        Optional<LegacyObject> toLegacy(String representation, Object host);

        <H> Optional<H> toHost(String representation, LegacyObject legacy, Class<H> hostType);
    }

    interface HostRepresentations {
        LegacyStack item(String hostId);

        LegacyStack block(String hostId);

        String entity(String hostId);
    }

    interface Languages {
        void override(String language, Map<String, String> entries);
    }
}
