/*
 * The MFCL stand-in runtime (not the real MFCL). It loads the legacy stand-ins from
 * target/legacy-classes (system property mfcl.legacyClasses) with its own child-first class
 * loader, runs their mod loading, registers the redirects of every LegacyRedirectProvider found
 * with ServiceLoader and publishes itself through MfclApi. The host's part (players, worlds, host
 * items and blocks) is plugged in through the public fields; HostGlue fills them for the
 * Minecraft stand-ins.
 */
package github.com.gengyoubo.mfcl.standin;

import github.com.gengyoubo.mfcl.api.LegacyObject;
import github.com.gengyoubo.mfcl.api.LegacyRuntime;
import github.com.gengyoubo.mfcl.api.LegacyStack;
import github.com.gengyoubo.mfcl.api.LegacyValues;
import github.com.gengyoubo.mfcl.api.MfclApi;
import github.com.gengyoubo.mfcl.api.spi.LegacyRedirectProvider;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;

public final class StandInRuntime implements LegacyRuntime, LegacyValues, LegacyRuntime.Mappings,
        LegacyRuntime.HostRepresentations, LegacyRuntime.Languages {

    /** A named host-to-legacy conversion over raw legacy objects. */
    public record Mapping(Function<Object, Object> toLegacy, Function<Object, Object> toHost) {}

    /** A host block state for a legacy block key and metadata. */
    @FunctionalInterface
    public interface HostBlocks {
        Optional<Object> find(String legacyKey, int metadata);
    }

    public static final String HOST_PREFIX = "mfcl_host:";

    public final Map<String, Mapping> mappings = new ConcurrentHashMap<>();
    /** The legacy player's name for a host player. */
    public Function<Object, String> playerNames = String::valueOf;
    /** The host level a host player stands in, or null. */
    public Function<Object, Object> playerLevels = host -> null;
    public HostBlocks hostBlocks = (key, metadata) -> Optional.empty();
    /** Whether a host item id is a legacy-backed item, and its legacy stack then. */
    public Function<String, Optional<LegacyStack>> legacyItems = id -> Optional.empty();
    public Function<String, Optional<LegacyStack>> legacyBlocks = id -> Optional.empty();
    public Function<String, String> legacyEntities = id -> null;

    private final Set<String> features = Set.of("mla.object-arguments", "mla.collections.mutable");
    private final ClassLoader loader;
    private final Accessors accessors = new Accessors(this);
    private final Redirects redirects = new Redirects();
    private final Map<Object, Object> players = new WeakHashMap<>();
    private final Map<Object, Object> worlds = new WeakHashMap<>();
    private final Object defaultWorld;
    private final Set<String> mods;
    private volatile boolean open = true;

    private StandInRuntime(ClassLoader loader) {
        this.loader = loader;
        LegacyHooks.activate(redirects);
        for (LegacyRedirectProvider provider : ServiceLoader.load(LegacyRedirectProvider.class, loader)) {
            provider.register(redirects);
        }
        Object legacyLoader = call(legacyClass("cpw.mods.fml.common.Loader"), null, "instance");
        call(legacyLoader.getClass(), legacyLoader, "loadMods");
        @SuppressWarnings("unchecked")
        List<String> ids = (List<String>) call(legacyLoader.getClass(), legacyLoader, "getModIds");
        mods = Collections.unmodifiableSet(new LinkedHashSet<>(ids));
        defaultWorld = construct("net.minecraft.world.World");
        mappings.put("mfcl:world", new Mapping(this::world, legacy -> worlds.entrySet().stream()
                .filter(entry -> entry.getValue() == legacy).map(Map.Entry::getKey).findFirst().orElse(null)));
    }

    /** Opens a runtime over the legacy stand-ins and makes it the current one. */
    public static StandInRuntime open() {
        Path classes = Path.of(System.getProperty("mfcl.legacyClasses", "target/legacy-classes"));
        try {
            StandInRuntime runtime = new StandInRuntime(new ChildFirstLoader(
                    new URL[] {classes.toUri().toURL()}, StandInRuntime.class.getClassLoader()));
            MfclApi.publish(runtime);
            return runtime;
        } catch (MalformedURLException failure) {
            throw new IllegalStateException(failure);
        }
    }

    /** Withdraws the runtime; legacy state is dropped with its class loader. */
    public void close() {
        open = false;
        LegacyHooks.activate(null);
        MfclApi.publish(null);
        try {
            if (loader instanceof URLClassLoader closeable) closeable.close();
        } catch (IOException ignored) {
            // Nothing is left to release.
        }
    }

    // ---- LegacyRuntime ----

    @Override public boolean isOpen() { return open; }

    @Override public Set<String> loadedMods() { return mods; }

    @Override public boolean supports(String feature) { return features.contains(feature); }

    @Override public <T> T accessor(Class<T> view) { return accessors.view(view, null); }

    @Override public <T> T accessor(Class<T> view, LegacyObject target) {
        if (target == null) throw new IllegalArgumentException("No legacy target for " + view.getName());
        return accessors.view(view, target);
    }

    @Override public LegacyValues values() { return this; }

    @Override public LegacyObject stack(LegacyStack stack) {
        Object item = call(registry().getClass(), registry(), "getObject", stack.key());
        if (item == null) throw new IllegalArgumentException("Unknown legacy item: " + stack.key());
        Object live = construct("net.minecraft.item.ItemStack", item, stack.count(), stack.metadata());
        if (!stack.snbt().isEmpty()) {
            Object tag = call(legacyClass("net.minecraft.nbt.JsonToNBT"), null, "func_150315_a", stack.snbt());
            call(live.getClass(), live, "func_77982_d", tag);
        }
        return handle(live);
    }

    @Override public LegacyStack snapshot(LegacyObject stack) {
        Object live = unwrap(stack);
        Object item = call(live.getClass(), live, "func_77973_b");
        String key = (String) call(registry().getClass(), registry(), "getNameForObject", item);
        if (key == null) throw new IllegalArgumentException("Unregistered legacy item in " + live);
        Object tag = field(live, "field_77990_d");
        return new LegacyStack(key, (Integer) call(live.getClass(), live, "func_77960_j"),
                (Integer) field(live, "field_77994_a"), tag == null ? "" : tag.toString());
    }

    @Override public synchronized <T> T withPlayer(Object hostPlayer, Function<LegacyObject, T> work) {
        Object legacy = hostPlayer instanceof LegacyObject handle ? unwrap(handle)
                : players.computeIfAbsent(hostPlayer, host -> construct(
                        "net.minecraft.entity.player.EntityPlayerMP", world(playerLevels.apply(host)),
                        playerNames.apply(host)));
        return work.apply(handle(legacy));
    }

    @Override public Mappings mappings() { return this; }

    @Override public <H> Optional<H> hostBlock(String legacyKey, int metadata, Class<H> hostType) {
        return hostBlocks.find(legacyKey, metadata).filter(hostType::isInstance).map(hostType::cast);
    }

    @Override public HostRepresentations hostRepresentations() { return this; }

    @Override public Collection<String> registryKeys(Registry registry) {
        @SuppressWarnings("unchecked")
        Set<String> keys = (Set<String>) call(registry().getClass(), registry(), "getKeys");
        return List.copyOf(keys);
    }

    @Override public Optional<LegacyObject> find(Registry registry, String key) {
        return Optional.ofNullable(call(registry().getClass(), registry(), "getObject", key)).map(StandInRuntime::handle);
    }

    @Override public Languages languages() { return this; }

    // ---- Mappings ----

    @Override public Optional<LegacyObject> toLegacy(String representation, Object host) {
        Mapping mapping = mappings.get(representation);
        if (mapping == null || host == null) return Optional.empty();
        return Optional.ofNullable(mapping.toLegacy().apply(host)).map(StandInRuntime::handle);
    }

    @Override public <H> Optional<H> toHost(String representation, LegacyObject legacy, Class<H> hostType) {
        Mapping mapping = mappings.get(representation);
        if (mapping == null || legacy == null) return Optional.empty();
        return Optional.ofNullable(mapping.toHost().apply(unwrap(legacy))).filter(hostType::isInstance).map(hostType::cast);
    }

    // ---- HostRepresentations ----

    @Override public LegacyStack item(String hostId) {
        return legacyItems.apply(hostId).orElseGet(() -> hostBacked(hostId));
    }

    @Override public LegacyStack block(String hostId) {
        return legacyBlocks.apply(hostId).orElseGet(() -> hostBacked(hostId));
    }

    @Override public String entity(String hostId) {
        String legacy = legacyEntities.apply(hostId);
        return legacy != null ? legacy : HOST_PREFIX + hostId;
    }

    /** Registers a legacy placeholder item for a host id with no legacy form of its own. */
    private synchronized LegacyStack hostBacked(String hostId) {
        String key = HOST_PREFIX + hostId;
        if (call(registry().getClass(), registry(), "getObject", key) == null) {
            call(registry().getClass(), registry(), "putObject", key, construct("net.minecraft.item.Item"));
        }
        return new LegacyStack(key, 0, 1, "");
    }

    // ---- Languages ----

    @Override public void override(String language, Map<String, String> entries) {
        // Legacy codes are written en_US; the legacy tables ignore case.
        if (language == null || !language.matches("[A-Za-z]{2,3}_[A-Za-z]{2,3}")) {
            throw new IllegalArgumentException("Not a language code: " + language);
        }
        call(legacyClass("net.minecraft.util.StringTranslate"), null, "inject", language, new LinkedHashMap<>(entries));
    }

    // ---- LegacyValues ----

    @Override public Map<Object, Object> map(LegacyObject map) {
        var copy = new LinkedHashMap<Object, Object>();
        ((Map<?, ?>) unwrap(map)).forEach((key, value) -> copy.put(wrap(key), wrap(value)));
        return Collections.unmodifiableMap(copy);
    }

    @Override public List<Object> list(LegacyObject collection) {
        Object raw = unwrap(collection);
        var copy = new ArrayList<Object>();
        if (raw instanceof Collection<?> values) values.forEach(value -> copy.add(wrap(value)));
        else for (int i = 0; i < Array.getLength(raw); i++) copy.add(wrap(Array.get(raw, i)));
        return Collections.unmodifiableList(copy);
    }

    @Override public boolean isInstance(LegacyObject value, String className) {
        return value != null && legacyClass(className).isInstance(unwrap(value));
    }

    @Override public boolean same(LegacyObject first, LegacyObject second) {
        return unwrap(first) == unwrap(second);
    }

    @Override public LegacyObject newArray(String componentClassName, int length) {
        return handle(Array.newInstance(legacyClass(componentClassName), length));
    }

    @Override public LegacyObject newList(Collection<?> values) {
        var list = new ArrayList<Object>();
        values.forEach(value -> list.add(unwrap(value)));
        return handle(list);
    }

    @SuppressWarnings("unchecked")
    @Override public void set(LegacyObject arrayOrList, int index, Object value) {
        Object raw = unwrap(arrayOrList);
        if (raw instanceof List<?> list) ((List<Object>) list).set(index, unwrap(value));
        else Array.set(raw, index, unwrap(value));
    }

    @Override public Object get(LegacyObject array, int index) {
        Object raw = unwrap(array);
        return wrap(raw instanceof List<?> list ? list.get(index) : Array.get(raw, index));
    }

    @Override public int length(LegacyObject array) { return Array.getLength(unwrap(array)); }

    @Override public int size(LegacyObject collection) {
        Object raw = unwrap(collection);
        if (raw instanceof Collection<?> values) return values.size();
        if (raw instanceof Map<?, ?> map) return map.size();
        return Array.getLength(raw);
    }

    @SuppressWarnings("unchecked")
    @Override public void add(LegacyObject collection, Object value) {
        ((Collection<Object>) unwrap(collection)).add(unwrap(value));
    }

    @Override public void remove(LegacyObject collection, Object value) {
        ((Collection<?>) unwrap(collection)).remove(unwrap(value));
    }

    @Override public void removeIf(LegacyObject collection, Predicate<Object> filter) {
        ((Collection<?>) unwrap(collection)).removeIf(value -> filter.test(wrap(value)));
    }

    @Override public void clear(LegacyObject collection) {
        Object raw = unwrap(collection);
        if (raw instanceof Map<?, ?> map) map.clear();
        else ((Collection<?>) raw).clear();
    }

    @SuppressWarnings("unchecked")
    @Override public void put(LegacyObject map, Object key, Object value) {
        ((Map<Object, Object>) unwrap(map)).put(unwrap(key), unwrap(value));
    }

    @Override public void removeKey(LegacyObject map, Object key) {
        ((Map<?, ?>) unwrap(map)).remove(unwrap(key));
    }

    // ---- handles and reflection ----

    /** A handle to one legacy object; equal when the objects are the same. */
    private record Handle(Object value) implements LegacyObject {
        @Override public String typeName() { return value.getClass().getName(); }

        @Override public boolean equals(Object other) { return other instanceof Handle handle && handle.value == value; }

        @Override public int hashCode() { return System.identityHashCode(value); }
    }

    static LegacyObject handle(Object raw) {
        return raw instanceof LegacyObject handle ? handle : new Handle(raw);
    }

    /** Strings, boxes and null pass as they are; anything else becomes a handle. */
    static Object wrap(Object raw) {
        return raw == null || raw instanceof String || raw instanceof Number || raw instanceof Boolean
                || raw instanceof Character ? raw : handle(raw);
    }

    /** The raw legacy object behind a handle; anything else passes as it is. */
    public static Object unwrap(Object value) {
        return value instanceof Handle handle ? handle.value() : value;
    }

    /** The raw legacy world for a host level, made once per level; null gives the default world. */
    private synchronized Object world(Object level) {
        return level == null ? defaultWorld : worlds.computeIfAbsent(level, unused -> construct("net.minecraft.world.World"));
    }

    private Object registry() {
        try {
            return legacyClass("net.minecraft.item.Item").getField("itemRegistry").get(null);
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException(failure);
        }
    }

    Class<?> legacyClass(String name) {
        try {
            return Class.forName(name, true, loader);
        } catch (ClassNotFoundException failure) {
            throw new IllegalStateException("No legacy class " + name, failure);
        }
    }

    /** Calls a public legacy method by name and argument count. */
    private static Object call(Class<?> owner, Object target, String name, Object... args) {
        for (var method : owner.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                try {
                    return method.invoke(target, args);
                } catch (InvocationTargetException failure) {
                    throw new IllegalStateException(name + ": " + failure.getCause(), failure.getCause());
                } catch (ReflectiveOperationException | IllegalArgumentException failure) {
                    throw new IllegalStateException(name + ": " + failure, failure);
                }
            }
        }
        throw new IllegalStateException("No legacy method " + owner.getName() + "." + name);
    }

    private Object construct(String className, Object... args) {
        for (var constructor : legacyClass(className).getConstructors()) {
            if (constructor.getParameterCount() == args.length) {
                try {
                    return constructor.newInstance(args);
                } catch (InvocationTargetException failure) {
                    throw new IllegalStateException(className + ": " + failure.getCause(), failure.getCause());
                } catch (ReflectiveOperationException | IllegalArgumentException ignored) {
                    // Another constructor with as many parameters may fit.
                }
            }
        }
        throw new IllegalStateException("No fitting constructor of " + className);
    }

    private static Object field(Object target, String name) {
        try {
            return target.getClass().getField(name).get(target);
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException(failure);
        }
    }

    /** Loads the legacy stand-ins before the application's classes of the same name. */
    private static final class ChildFirstLoader extends URLClassLoader {
        ChildFirstLoader(URL[] urls, ClassLoader parent) {
            super(urls, parent);
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            synchronized (getClassLoadingLock(name)) {
                Class<?> loaded = findLoadedClass(name);
                if (loaded == null && !name.startsWith("java.")) {
                    try {
                        loaded = findClass(name);
                    } catch (ClassNotFoundException notLegacy) {
                        // Not a legacy stand-in: the application's loader has it.
                    }
                }
                if (loaded == null) loaded = getParent().loadClass(name);
                if (resolve) resolveClass(loaded);
                return loaded;
            }
        }
    }
}
