/*
 * Stand-in for Minecraft's resource manager (not the real one): the assets on the class path of
 * the thread's context class loader, each file assets/<namespace>/<path> being the resource
 * <namespace>:<path>. Where two class-path entries hold the same file, the earlier one wins.
 */
package net.minecraft.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

public final class ResourceManager {

    /** Stand-in only (the game builds it from resource packs): the assets on the class path. */
    public ResourceManager() {}

    /** The resource with that id, if some class-path entry has it. */
    public Optional<URL> m_213713_(ResourceLocation id) {
        return Optional.ofNullable(loader().getResource("assets/" + id.m_135827_() + "/" + id.m_135815_()));
    }

    /**
     * Every resource under the folder (e.g. "textures", ids like thaumcraft:textures/gui/x.png)
     * whose id passes the filter, sorted by id. Files whose names are not valid ids are left out.
     */
    public Map<ResourceLocation, URL> m_214159_(String folder, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, URL> found = new TreeMap<>();
        try {
            for (URL url : Collections.list(loader().getResources("assets"))) {
                List<Path> namespaces;
                try (Stream<Path> list = Files.list(path(url))) {
                    namespaces = list.filter(Files::isDirectory).toList();
                }
                for (Path namespace : namespaces) {
                    Path start = namespace.resolve(folder);
                    if (!Files.isDirectory(start)) {
                        continue;
                    }
                    try (Stream<Path> walk = Files.walk(start)) {
                        for (Path file : walk.filter(Files::isRegularFile).toList()) {
                            ResourceLocation id = ResourceLocation.m_135820_(name(namespace) + ":"
                                    + String.join("/", namespace.relativize(file).toString().split("[/\\\\]")));
                            if (id != null && !found.containsKey(id) && filter.test(id)) {
                                found.put(id, file.toUri().toURL());
                            }
                        }
                    }
                }
            }
        } catch (IOException failure) {
            throw new UncheckedIOException("Cannot list the assets on the class path", failure);
        } catch (URISyntaxException failure) {
            throw new IllegalStateException("Cannot list the assets on the class path", failure);
        }
        return found;
    }

    private static String name(Path directory) {
        return directory.getFileName().toString().replace("/", "");
    }

    private static ClassLoader loader() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader != null ? loader : ResourceManager.class.getClassLoader();
    }

    /** The assets folder at url, in a folder or a jar. */
    private static Path path(URL url) throws IOException, URISyntaxException {
        if (!"jar".equals(url.getProtocol())) {
            return Path.of(url.toURI());
        }
        String text = url.toString();
        int separator = text.indexOf("!/");
        Path jar = Path.of(new URI(text.substring("jar:".length(), separator)));
        FileSystem system;
        try {
            system = FileSystems.newFileSystem(jar, (ClassLoader) null);
        } catch (FileSystemAlreadyExistsException open) {
            system = FileSystems.getFileSystem(URI.create("jar:" + jar.toUri()));
        }
        return system.getPath(text.substring(separator + 1));
    }
}
