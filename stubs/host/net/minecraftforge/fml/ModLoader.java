/*
 * Stand-in for Forge's mod loading (not the real FML). loadMods(gameDirectory) does what Forge
 * does to start mods, once per process:
 *  1. points FMLPaths at the game folder (system property tcmodernlib.gameDir) and creates its
 *     config folder;
 *  2. finds every META-INF/mods.toml on the class path of the thread's context class loader and
 *     reads the modId of each [[mods]] table; the jar or folder holding the file is the mod file;
 *  3. loads (without initialising) every class in each mod file and picks out the @Mod classes
 *     and the @Mod.EventBusSubscriber classes;
 *  4. for each mod, in class-path order: makes its event bus, registers the static
 *     @SubscribeEvent methods of its subscribers (modid = this mod, or empty in this mod's file;
 *     sides containing FMLEnvironment.dist) on MinecraftForge.EVENT_BUS (Bus.FORGE) or on its bus
 *     (Bus.MOD), then constructs its @Mod class with an FMLJavaModLoadingContext (or with no
 *     arguments), which initialises it; a mod without a @Mod class is only warned about;
 *  5. posts RegisterCapabilitiesEvent, then FMLClientSetupEvent (CLIENT only), then
 *     FMLLoadCompleteEvent to every mod bus; after each lifecycle event has reached every mod, the
 *     work enqueued with enqueueWork runs in order.
 * A failure (a mod that cannot be constructed, failing work) throws IllegalStateException, as
 * Forge would stop the game. postEvent posts a host event (e.g. BuildCreativeModeTabContentsEvent)
 * to every mod bus; annotatedClasses finds the classes of the mod files that carry an annotation.
 */
package net.minecraftforge.fml;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.locating.IModFile;

import org.slf4j.Logger;

public final class ModLoader {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String MODS_TOML = "META-INF/mods.toml";
    private static final Pattern MOD_ID = Pattern.compile("modId\\s*=\\s*[\"']([^\"']*)[\"']");
    private static final List<LoadedMod> MODS = new ArrayList<>();
    private static boolean started;

    private ModLoader() {}

    /**
     * Loads the mods on the class path and fires the loading events. Mods load once per process:
     * later calls only point FMLPaths at the given game folder and return the loaded list.
     */
    public static synchronized ModList loadMods(Path gameDirectory) {
        System.setProperty(FMLPaths.GAME_DIR_PROPERTY, gameDirectory.toAbsolutePath().normalize().toString());
        if (started) {
            return ModList.get();
        }
        started = true;
        try {
            Files.createDirectories(FMLPaths.CONFIGDIR.get());
        } catch (IOException failure) {
            throw new UncheckedIOException("Cannot create the config folder", failure);
        }
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = ModLoader.class.getClassLoader();
        }
        List<ModFile> files = discover(loader);
        List<String> ids = files.stream().flatMap(file -> file.modIds().stream()).toList();
        ModList.set(new ModList(List.copyOf(files), ids));
        LOGGER.info("Loading mods {} on {}", ids, FMLEnvironment.dist);
        for (ModFile file : files) {
            construct(file, loader);
        }
        for (LoadedMod mod : MODS) {
            mod.bus().post(new RegisterCapabilitiesEvent());
        }
        if (FMLEnvironment.dist.isClient()) {
            dispatch(FMLClientSetupEvent::new);
        }
        dispatch(FMLLoadCompleteEvent::new);
        return ModList.get();
    }

    /** Posts an event to the bus of every loaded mod, in loading order. */
    public static void postEvent(Event event) {
        List<LoadedMod> mods;
        synchronized (ModLoader.class) {
            mods = List.copyOf(MODS);
        }
        for (LoadedMod mod : mods) {
            mod.bus().post(event);
        }
    }

    /**
     * Stand-in only (Forge's scan data, which other loaders such as JEI read): the classes of the
     * loaded mod files that carry the annotation, in class-path order.
     */
    public static List<Class<?>> annotatedClasses(Class<? extends Annotation> annotation) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = ModLoader.class.getClassLoader();
        }
        List<Class<?>> found = new ArrayList<>();
        for (IModFileInfo file : ModList.get().getModFiles()) {
            for (Class<?> type : classes(file.getFile().findResource(), loader)) {
                if (type.isAnnotationPresent(annotation)) {
                    found.add(type);
                }
            }
        }
        return found;
    }

    private static List<ModFile> discover(ClassLoader loader) {
        List<ModFile> files = new ArrayList<>();
        try {
            for (URL url : Collections.list(loader.getResources(MODS_TOML))) {
                String toml;
                try (InputStream in = url.openStream()) {
                    toml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                List<String> ids = modIds(toml);
                if (ids.isEmpty()) {
                    LOGGER.warn("{} names no mod; skipped", url);
                    continue;
                }
                files.add(new ModFile(root(url), ids));
            }
        } catch (IOException | URISyntaxException failure) {
            throw new IllegalStateException("Cannot read the mod files on the class path", failure);
        }
        return files;
    }

    /** The modId of each [[mods]] table, in order. */
    private static List<String> modIds(String toml) {
        List<String> ids = new ArrayList<>();
        boolean inMods = false;
        for (String raw : toml.split("\\R")) {
            String line = raw.strip();
            if (line.startsWith("[")) {
                inMods = line.replace(" ", "").equals("[[mods]]");
                continue;
            }
            Matcher matcher = MOD_ID.matcher(line);
            if (inMods && matcher.lookingAt()) {
                ids.add(matcher.group(1));
            }
        }
        return ids;
    }

    /** The folder or jar that holds the mods.toml at url, as a Path root. */
    private static Path root(URL url) throws IOException, URISyntaxException {
        if ("jar".equals(url.getProtocol())) {
            String text = url.toString();
            Path jar = Path.of(new URI(text.substring("jar:".length(), text.indexOf("!/"))));
            FileSystem system;
            try {
                system = FileSystems.newFileSystem(jar, (ClassLoader) null);
            } catch (FileSystemAlreadyExistsException open) {
                system = FileSystems.getFileSystem(URI.create("jar:" + jar.toUri()));
            }
            return system.getPath("/");
        }
        return Path.of(url.toURI()).getParent().getParent();
    }

    private static void construct(ModFile file, ClassLoader loader) {
        Map<String, Class<?>> modClasses = new LinkedHashMap<>();
        List<Class<?>> subscribers = new ArrayList<>();
        for (Class<?> type : classes(file.root(), loader)) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null) {
                modClasses.putIfAbsent(mod.value(), type);
            }
            if (type.isAnnotationPresent(Mod.EventBusSubscriber.class)) {
                subscribers.add(type);
            }
        }
        for (String id : file.modIds()) {
            IEventBus bus = new EventBus();
            for (Class<?> type : subscribers) {
                Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
                String owner = subscriber.modid().isEmpty() ? file.modIds().get(0) : subscriber.modid();
                if (owner.equals(id) && Arrays.asList(subscriber.value()).contains(FMLEnvironment.dist)) {
                    IEventBus target = subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD
                            ? bus : MinecraftForge.EVENT_BUS;
                    target.register(type);
                }
            }
            Class<?> modClass = modClasses.get(id);
            Object instance = null;
            if (modClass == null) {
                LOGGER.warn("Mod {} has no @Mod class in {}", id, file.root());
            } else {
                instance = instantiate(id, modClass, new FMLJavaModLoadingContext(bus));
            }
            MODS.add(new LoadedMod(id, bus, instance));
        }
    }

    /** Every class of the mod file that loads; classes whose dependencies are missing are skipped. */
    private static List<Class<?>> classes(Path root, ClassLoader loader) {
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> walk = Files.walk(root)) {
            for (Path path : walk.filter(Files::isRegularFile).toList()) {
                String file = path.getFileName().toString();
                if (!file.endsWith(".class") || file.equals("module-info.class") || file.equals("package-info.class")) {
                    continue;
                }
                StringBuilder name = new StringBuilder();
                for (Path part : root.relativize(path)) {
                    name.append(name.isEmpty() ? "" : ".").append(part.toString().replace("/", ""));
                }
                if (name.toString().startsWith("META-INF.")) {
                    continue;
                }
                try {
                    Class<?> type = Class.forName(name.substring(0, name.length() - ".class".length()), false, loader);
                    type.getAnnotations();
                    classes.add(type);
                } catch (ClassNotFoundException | LinkageError | RuntimeException unloadable) {
                    LOGGER.debug("Skipped class {}: {}", name, unloadable.toString());
                }
            }
        } catch (IOException failure) {
            throw new UncheckedIOException("Cannot scan mod file " + root, failure);
        }
        return classes;
    }

    private static Object instantiate(String id, Class<?> modClass, FMLJavaModLoadingContext context) {
        try {
            Constructor<?> constructor;
            Object[] arguments;
            try {
                constructor = modClass.getDeclaredConstructor(FMLJavaModLoadingContext.class);
                arguments = new Object[] {context};
            } catch (NoSuchMethodException noContext) {
                constructor = modClass.getDeclaredConstructor();
                arguments = new Object[0];
            }
            constructor.setAccessible(true);
            return constructor.newInstance(arguments);
        } catch (InvocationTargetException failure) {
            throw new IllegalStateException("Mod " + id + " failed to construct", failure.getCause());
        } catch (ReflectiveOperationException | LinkageError failure) {
            throw new IllegalStateException("Cannot construct mod " + id + " (" + modClass.getName() + ")", failure);
        }
    }

    /** Posts one event per mod, then runs the enqueued work in order (work may enqueue more). */
    private static void dispatch(Function<Executor, ? extends ParallelDispatchEvent> factory) {
        List<Runnable> work = new ArrayList<>();
        for (LoadedMod mod : MODS) {
            mod.bus().post(factory.apply(work::add));
        }
        for (int i = 0; i < work.size(); i++) {
            try {
                work.get(i).run();
            } catch (RuntimeException | Error failure) {
                throw new IllegalStateException("Enqueued mod loading work failed", failure);
            }
        }
    }

    private record ModFile(Path root, List<String> modIds) implements IModFileInfo, IModFile {
        @Override
        public IModFile getFile() {
            return this;
        }

        @Override
        public Path findResource(String... path) {
            Path resolved = root;
            for (String part : path) {
                resolved = resolved.resolve(part);
            }
            return resolved;
        }
    }

    private record LoadedMod(String id, IEventBus bus, Object instance) {}
}
