/*
 * Drives the client launcher in a temporary run folder through its printed screens, checking
 * labels, field colours, the saved config and files on disk. client() consumes the first screen,
 * so each later send returns just the screen its one input produced; where an input prints a line
 * instead of a screen, the test types it and awaits that line. Fixtures and the zip listing come
 * from ServerTest.
 */
package SyraFen.worldsaver;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class ClientTest {
    /**
     * The Save button as printed while disabled, as on first opening the screen and while a field
     * holds a rejected value.
     */
    static final String SAVE_INACTIVE = "[Save] at 61,213 (inactive)";

    @TempDir
    Path dir;

    Game client() throws Exception {
        Game client = new Game(dir, Game.CLIENT);
        client.next();
        return client;
    }

    @Test
    void titleScreenBackupsButtonLeftOfFriendsOpensTheBackupsFolder() throws Exception {
        try (Game client = client()) {
            String title = client.send("");
            assertTrue(title.contains("[Friends] at 89,132") && title.contains("[Backups] at 23,132"), title);
            client.type("click Backups");
            client.await("Opening " + dir.resolve("backups"));
        }
        assertTrue(Files.isDirectory(dir.resolve("backups")));
    }

    @Test
    void configScreenCyclesModeValidatesSavesResetsAndCloses() throws Exception {
        // A plain file, so pointing Backup Location at it must be rejected.
        Files.writeString(dir.resolve("file"), "");
        try (Game client = client()) {
            assertTrue(client.send("click Mods").contains(SAVE_INACTIVE));
            String screen = client.send("click Mode");
            // Four clicks step the mode through Off, On World Load, Intervals Only, then On World
            // Load + Intervals.
            assertTrue(screen.contains("[Mode: Off]") && screen.contains("Tooltip: On World Load: backup triggers"), screen);
            assertTrue(client.send("click Mode").contains("[Mode: On World Load]"));
            assertTrue(client.send("click Mode").contains("[Mode: Intervals Only]"));
            assertTrue(client.send("click Mode").contains("[Mode: On World Load + Intervals]"));
            screen = client.send("type Interval abc");
            // #FFFF5555 is the colour printed for a rejected value and #FFFFFFFF for an accepted
            // one.
            assertTrue(screen.contains("<Interval> abc #FFFF5555") && screen.contains(SAVE_INACTIVE), screen);
            assertTrue(client.send("type Interval 9").contains("<Interval> 9 #FFFF5555"));
            assertTrue(client.send("type Max Backups 0").contains("<Max Backups> 0 #FFFF5555"));
            screen = client.send("type Backup Location " + dir.resolve("file"));
            assertTrue(screen.contains("file #FFFF5555") && screen.contains(SAVE_INACTIVE), screen);
            // A missing path is accepted, and checking it must not create it.
            assertTrue(client.send("type Backup Location " + dir.resolve("a/b")).contains("b #FFFFFFFF") && Files.notExists(dir.resolve("a")));
            client.send("click Save");
            String saved = Files.readString(dir.resolve("config/worldsaver.json"));
            // Typed 9 and 0 were rejected on screen, yet the test expects the file to hold 10 and
            // 1.
            assertTrue(saved.contains("\"backupIntervalSeconds\": 10") && saved.contains("\"maxBackups\": 1"), saved);
            assertTrue(client.send("click Reset").contains("<Interval> 600"));
            assertTrue(client.send("click Close").contains("== Minecraft 26.1 =="));
            // Reset only refilled the fields: after Close without Save, reopening shows the saved
            // 10 again.
            assertTrue(client.send("click Mods").contains("<Interval> 10 "));
        }
    }

    @Test
    void openBackupsFolderCreatesAndOpensIt() throws Exception {
        try (Game client = client()) {
            client.send("click Mods");
            client.type("click Open Backups Folder");
            client.await("Opening " + dir.resolve("backups"));
        }
        assertTrue(Files.isDirectory(dir.resolve("backups")));
    }

    @Test
    void backupNowZipsTheSingleplayerWorldAndGoesBackToTheGameMenu() throws Exception {
        ServerTest.writeWorld(dir.resolve("saves/World"), 20_000);
        // Automatic backups are off, so the one zip counted comes from Backup Now.
        ServerTest.writeConfig(dir, ServerTest.NO_AUTOMATIC_BACKUPS + "}");
        try (Game client = client()) {
            // Backup Now appears only with a singleplayer world open.
            assertFalse(client.send("click Mods").contains("Backup Now"));
            client.send("esc");
            client.send("click Singleplayer");
            client.send("click Mods");
            assertTrue(client.send("click Backup Now").contains("== Game Menu =="));
            assertTrue(client.await("Backup complete!").contains("[Server thread] INFO worldsaver"));
            assertEquals(1, ServerTest.zips(dir.resolve("backups/World")).size());
        }
    }

    @Test
    void folderPickerFillsBackupLocationWithTheChosenFolder() throws Exception {
        Files.createDirectories(dir.resolve("bin"));
        // A zenity script in bin, which Game puts first on PATH, prints the run folder as the
        // choice.
        Files.writeString(dir.resolve("bin/zenity"), "#!/bin/sh\necho " + dir + "\n").toFile().setExecutable(true);
        try (Game client = client()) {
            client.send("click Mods");
            client.type("click ...");
            client.await("<Backup Location> " + dir + " #FFFFFFFF");
        }
    }
}
