package SyraFen.worldsaver;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class WorldsaverConfigTest {
    @Test
    void loadWritesDefaultsReadsSavedValuesAndFallsBackOnInvalidJson() throws Exception {
        Path file = FabricLoader.getInstance().getConfigDir().resolve("worldsaver.json");
        Files.deleteIfExists(file);
        WorldsaverConfig.load();
        assertTrue(Files.readString(file).contains("\"backupIntervalSeconds\": 600"));

        Files.writeString(file, "{\"maxBackups\": 9, \"backupOnInterval\": false}");
        WorldsaverConfig.load();
        assertEquals(9, WorldsaverConfig.INSTANCE.maxBackups);
        assertFalse(WorldsaverConfig.INSTANCE.backupOnInterval);

        Files.writeString(file, "{not json");
        WorldsaverConfig.load();
        assertTrue(WorldsaverConfig.INSTANCE.matches(new WorldsaverConfig()));
    }
}
