/*
 * Runs the dedicated server launcher, once as a data run, in a temporary folder and judges backups
 * by the zip files left in the backup location. writeWorld makes a world of a level.dat with
 * seeded random bytes plus a session.lock, writeConfig writes the mod's JSON config and zips lists
 * a folder; ClientTest reuses all three.
 */
package SyraFen.worldsaver;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static SyraFen.worldsaver.Game.SERVER;
import static org.junit.jupiter.api.Assertions.*;

class ServerTest {
    /**
     * Left without its closing brace so callers can append more fields or just "}".
     */
    static final String NO_AUTOMATIC_BACKUPS = "{\"backupOnWorldLoad\": false, \"backupOnInterval\": false";

    @TempDir
    Path dir;

    static void writeWorld(Path world, int size) throws Exception {
        byte[] data = new byte[size];
        // Seed 1 gives the same bytes each run; random bytes barely compress, and the tests expect
        // 20 000 of them to pass the zip size check while 100 fail it.
        new Random(1).nextBytes(data);
        Files.createDirectories(world);
        Files.write(world.resolve("level.dat"), data);
        Files.writeString(world.resolve("session.lock"), "lock");
    }

    static void writeConfig(Path dir, String json) throws Exception {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/worldsaver.json"), json);
    }

    static List<Path> zips(Path folder) throws Exception {
        try (var files = Files.list(folder)) {
            return files.toList();
        }
    }

    @Test
    void firstStartWritesDefaultsAndBacksUpOnLoadThenEditedIntervalAndMaxBackupsAreUsed() throws Exception {
        writeWorld(dir.resolve("world"), 20_000);
        try (Game server = new Game(dir, SERVER)) {
            server.await("Backup complete!");
        }
        Path config = dir.resolve("config/worldsaver.json");
        String defaults = Files.readString(config);
        assertTrue(defaults.contains("\"backupIntervalSeconds\": 600"), defaults);

        // The first true turns false, the 600-second interval becomes 1 and the default maxBackups
        // of 5 becomes 2, so three interval backups should leave two zips.
        Files.writeString(config, defaults.replaceFirst("true", "false").replace("600", "1").replace("5", "2"));
        try (Game server = new Game(dir, SERVER)) {
            for (int i = 0; i < 3; i++) server.await("Backup complete!");
        }
        assertEquals(2, zips(dir.resolve("backups/world")).size());
    }

    @Test
    void backupCommandAndStopZipTheWorldButSessionLockIntoTheBackupLocation() throws Exception {
        writeWorld(dir.resolve("world"), 20_000);
        writeConfig(dir, NO_AUTOMATIC_BACKUPS + ", \"backupLocation\": \"" + dir.resolve("elsewhere") + "\"}");
        try (Game server = new Game(dir, SERVER)) {
            server.type("backup");
            server.await("Starting manual backup...");
            server.await("Backup complete!");
            // Zip names run to the second, so the stop-time zip needs a later second than the
            // manual one to be a separate file.
            Thread.sleep(1100);
            server.type("stop");
        }
        List<Path> zips = zips(dir.resolve("elsewhere/world"));
        assertEquals(2, zips.size());
        for (Path zip : zips) {
            assertTrue(zip.getFileName().toString().matches("world_\\d{4}(-\\d\\d){2}_\\d\\d(-\\d\\d){2}\\.zip"), zip.toString());
            try (ZipFile file = new ZipFile(zip.toFile())) {
                // session.lock must be left out of every zip.
                assertEquals(List.of("level.dat"), file.stream().map(e -> e.getName()).toList());
            }
        }
    }

    @Test
    void tooSmallZipIsRetriedThreeTimesThenGivenUp() throws Exception {
        writeWorld(dir.resolve("world"), 100);
        writeConfig(dir, NO_AUTOMATIC_BACKUPS + "}");
        try (Game server = new Game(dir, SERVER)) {
            server.type("backup");
            String output = server.await("Backup failed after 3 attempts!");
            assertEquals(3, output.lines().filter(l -> l.startsWith("[Worldsaver] Backup attempt")).count());
            assertTrue(zips(dir.resolve("backups/world")).isEmpty());
        }
    }

    @Test
    void dataRunReportsThePackItCreated() throws Exception {
        // Placed before the class name, this sets a system property that switches the server to
        // its data run.
        try (Game data = new Game(dir, "-Dfabric-api.datagen", SERVER)) {
            data.await("1 pack(s) created");
        }
    }
}
