// Stand-in for Fabric Loader: reads each fabric.mod.json on the classpath, runs its entrypoints, lists mod resources.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.stream.Stream;

public final class FabricLoaderImpl {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();
    private final List<JsonObject> mods = new ArrayList<>();
    private final List<Path> roots = new ArrayList<>();

    public synchronized void load() {
        if (!mods.isEmpty()) {
            return;
        }
        try {
            for (URL url : Collections.list(loader().getResources("fabric.mod.json"))) {
                try (InputStream in = url.openStream()) {
                    mods.add(JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject());
                }
                roots.add(root(url));
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read fabric.mod.json", e);
        }
    }

    public List<JsonObject> mods() {
        return mods;
    }

    /**
     * Each mixins entry is read as a plain string here, while Fabric Loader also accepts an object
     * naming the config and its environment.
     */
    public List<String> mixinConfigs() {
        List<String> configs = new ArrayList<>();
        for (JsonObject mod : mods) {
            if (mod.has("mixins")) {
                mod.getAsJsonArray("mixins").forEach(e -> configs.add(e.getAsString()));
            }
        }
        return configs;
    }

    /**
     * Each entry is taken as a class name and built with its no-argument constructor. Fabric
     * Loader also takes entry objects with an adapter and a value, and values that name a static
     * field or method with ::.
     */
    public <T> void invokeEntrypoints(String key, Class<T> type, Consumer<? super T> action) {
        for (JsonObject mod : mods) {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has(key)) {
                continue;
            }
            for (JsonElement entry : entrypoints.getAsJsonArray(key)) {
                try {
                    Class<?> c = Class.forName(entry.getAsString(), true, loader());
                    action.accept(type.cast(c.getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("cannot create entrypoint " + entry, e);
                }
            }
        }
    }

    // Every file data/<namespace>/<folder>/<path><suffix> of the loaded mods, keyed "namespace:path", with its text.
    public Map<String, String> resources(String folder, String suffix) {
        Map<String, String> found = new TreeMap<>();
        for (Path root : roots) {
            Path data = root.resolve("data");
            if (!Files.isDirectory(data)) {
                continue;
            }
            try (Stream<Path> files = Files.walk(data)) {
                for (Path file : files.filter(Files::isRegularFile).toList()) {
                    Path rel = data.relativize(file);
                    String relName = rel.toString().replace('\\', '/');
                    String[] parts = relName.split("/", 2);
                    if (parts.length == 2 && relName.endsWith(suffix) && parts[1].startsWith(folder + "/")) {
                        String path = parts[1].substring(folder.length() + 1, parts[1].length() - suffix.length());
                        found.put(parts[0] + ":" + path, Files.readString(file));
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return found;
    }

    private static Path root(URL url) throws Exception {
        String s = url.toString();
        String base = s.substring(0, s.length() - "fabric.mod.json".length());
        if (base.startsWith("jar:")) {
            String jar = base.substring(4, base.indexOf("!/"));
            FileSystem fs = FileSystems.newFileSystem(Path.of(new URL(jar).toURI()));
            return fs.getPath("/");
        }
        return Path.of(new URL(base).toURI());
    }

    private static ClassLoader loader() {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        return cl != null ? cl : FabricLoaderImpl.class.getClassLoader();
    }
}
