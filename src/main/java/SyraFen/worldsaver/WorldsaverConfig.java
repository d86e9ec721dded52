/*
 * Holds the backup settings in one shared instance, which is read from and written to a
 * pretty-printed JSON file in the loader's config directory. load replaces the shared instance
 * with the file's contents. It falls back to defaults when the file is unreadable, malformed or
 * empty, and then writes the result back. copyFrom and matches let a caller edit a separate copy,
 * then compare it with or apply it to another instance. getBackupPath resolves the location string
 * to a usable directory and creates it if needed, while isValidBackupLocation checks a candidate
 * string without creating anything.
 */
package SyraFen.worldsaver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import net.fabricmc.loader.api.FabricLoader;

public class WorldsaverConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir().resolve("worldsaver.json");

    /**
     * load replaces this object outright, so callers should read the field each time rather than
     * keep an earlier reference.
     */
    public static WorldsaverConfig INSTANCE = new WorldsaverConfig();

    public boolean backupOnWorldLoad = true;
    public boolean backupOnInterval = true;
    public int backupIntervalSeconds = 600; // default 10 min
    public int maxBackups = 5;
    public String backupLocation = "";

    // Copy all values from another config instance
    public void copyFrom(WorldsaverConfig other) {
        this.backupOnWorldLoad = other.backupOnWorldLoad;
        this.backupOnInterval = other.backupOnInterval;
        this.backupIntervalSeconds = other.backupIntervalSeconds;
        this.maxBackups = other.maxBackups;
        this.backupLocation = other.backupLocation;
    }

    // Check if all values match another config instance
    public boolean matches(WorldsaverConfig other) {
        return this.backupOnWorldLoad == other.backupOnWorldLoad &&
               this.backupOnInterval == other.backupOnInterval &&
               this.backupIntervalSeconds == other.backupIntervalSeconds &&
               this.maxBackups == other.maxBackups &&
               this.backupLocation.equals(other.backupLocation);
    }

    public static void load() {
        if (CONFIG_PATH.toFile().exists()) {
            try (Reader reader = new FileReader(CONFIG_PATH.toFile())) {
                // Gson builds the object through the no-arg constructor, so fields absent from the
                // JSON keep the defaults above; an empty file yields null, which is handled next.
                INSTANCE = GSON.fromJson(reader, WorldsaverConfig.class);
                if (INSTANCE == null) {
                    INSTANCE = new WorldsaverConfig();
                }
            } catch (IOException | JsonParseException e) {
                INSTANCE = new WorldsaverConfig();
            }
        }
        // This also runs when no file existed, which creates the file from the current INSTANCE.
        save(); // Always rewrite the config file
    }

    public static void save() {
        try (Writer writer = new FileWriter(CONFIG_PATH.toFile())) {
            GSON.toJson(INSTANCE, writer);
        } catch (IOException e) {
        }
    }

    public Path getBackupPath() {
        Path defaultPath = FabricLoader.getInstance().getGameDir().resolve("backups");
        // A null or whitespace-only string such as "  " selects the game directory's backups
        // folder.
        if (backupLocation == null || backupLocation.isBlank()) return defaultPath;

        try {
            Path customPath = Paths.get(backupLocation);
            if (!Files.exists(customPath)) {
                Files.createDirectories(customPath); // create if missing
            }
            // A path that exists as a regular file, or a directory without write access, falls
            // through to the default.
            if (Files.isDirectory(customPath) && Files.isWritable(customPath)) {
                return customPath;
            }
        } catch (Exception e) {
            // invalid path or no permissions
        }

        return defaultPath; // fallback
    }

    // Validate custom backup location
    public static boolean isValidBackupLocation(String path) {
        if (path == null || path.isBlank()) return true; // default is valid
        try {
            Path customPath = Paths.get(path).toAbsolutePath();
            // This walks up to the nearest existing ancestor: for /data/a/b with only /data
            // present, /data is checked. If no ancestor exists, getParent returns null,
            // Files.exists throws, and the catch returns false.
            while (!Files.exists(customPath)) {
                customPath = customPath.getParent(); // created when a backup needs it
            }
            return Files.isDirectory(customPath) && Files.isWritable(customPath);
        } catch (Exception e) {
            return false;
        }
    }
}
