/*
 * Runs in the test JVM: truncated JSON in the config file must load as a fresh default config and
 * be rewritten with the default maxBackups of 5.
 */
package SyraFen.worldsaver;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class WorldsaverConfigTest {
    @Test
    void loadFallsBackToDefaultsWhenTheFileIsNotValidJson() throws Exception {
        Path file = FabricLoader.getInstance().getConfigDir().resolve("worldsaver.json");
        Files.writeString(file, "{\"maxBackups\": 9,");
        WorldsaverConfig.load();
        assertTrue(WorldsaverConfig.INSTANCE.matches(new WorldsaverConfig()));
        assertTrue(Files.readString(file).contains("\"maxBackups\": 5"));
    }
}
