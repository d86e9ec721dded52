// Stand-in for Fabric Loader: the game folder is the folder the game is started in; entrypoints come from fabric.mod.json.
package net.fabricmc.loader.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Fabric Loader, which gathers every mod's entrypoints and reuses one instance of each,
 * getEntrypoints reads a single fabric.mod.json and builds new instances on each call.
 */
public class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getGameDir() {
        return Path.of("").toAbsolutePath();
    }

    public Path getConfigDir() {
        try {
            return Files.createDirectories(getGameDir().resolve("config"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> entrypoints = new ArrayList<>();
        ClassLoader loader = FabricLoader.class.getClassLoader();
        try (InputStreamReader reader = new InputStreamReader(loader.getResourceAsStream("fabric.mod.json"))) {
            JsonArray names = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints").getAsJsonArray(key);
            for (JsonElement name : names == null ? new JsonArray() : names) {
                entrypoints.add(type.cast(Class.forName(name.getAsString(), true, loader).getConstructor().newInstance()));
            }
        } catch (ReflectiveOperationException | IOException e) {
            throw new IllegalStateException("Could not create entrypoint " + key, e);
        }
        return entrypoints;
    }
}
