/*
 * Makes zip backups of the running world's folder and prunes old ones. runBackup flushes the world
 * to disk on the calling thread, then runs the zip task either inline (blocking) or on the common
 * async pool. For async runs it keeps the future in lastBackup, so a later blocking call can wait
 * for it. The task zips through zipDirectory, checks the archive size with up to three attempts,
 * reports to players through server.execute, and finally calls rotateOldBackups. The volatile
 * backupInProgress flag is set only inside the task and makes any call that arrives while it is
 * set skip.
 */
package SyraFen.worldsaver;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

import org.jspecify.annotations.NonNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BackupManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(Worldsaver.MOD_ID);
    private static final DateTimeFormatter TIMESTAMP_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss");

    /**
     * Written by the backup task, which may run on a pool thread, and read by whoever calls
     * runBackup, hence volatile. It is cleared in finally, so a failed backup never leaves it set.
     */
    private static volatile boolean backupInProgress = false;
    /**
     * Future of the most recent async backup. It starts already completed, so the first blocking
     * call's join returns at once.
     */
    private static CompletableFuture<Void> lastBackup = CompletableFuture.completedFuture(null);

    public static void runBackup(MinecraftServer server, boolean blocking) {
        // A blocking call first waits for any async backup still running; exceptionally maps a
        // failed one to null so join does not throw.
        if (blocking) lastBackup.exceptionally(e -> null).join();
        if (backupInProgress) {
            LOGGER.info("[Worldsaver] Backup already in progress, skipping.");
            return;
        }

        // The level data file sits in the world's root folder, so its parent is the directory to
        // back up.
        Path worldDir = server.getWorldPath(LevelResource.LEVEL_DATA_FILE).getParent();
        // Each world gets its own subfolder, named after the world folder, under the configured
        // backup path.
        Path backupsDir = WorldsaverConfig.INSTANCE.getBackupPath().resolve(worldDir.getFileName());

        LOGGER.info("[Worldsaver] World dir: {}", worldDir.toAbsolutePath());
        LOGGER.info("[Worldsaver] Backups dir: {}", backupsDir.toAbsolutePath());


        // Flushes the world to disk on the calling thread before the task reads the files.
        server.saveEverything(false, true, true);
        server.getPlayerList().broadcastSystemMessage(Component.literal("§e[Worldsaver] Backup commencing..."), false);

        // All file work runs here; messages to players are posted back with server.execute instead
        // of being sent directly from this task.
        Runnable backupTask = () -> {
            backupInProgress = true;
            try {
                Files.createDirectories(backupsDir);
                String timestamp = LocalDateTime.now().format(TIMESTAMP_FORMAT);
                // The name is the world folder name, an underscore, the timestamp in
                // TIMESTAMP_FORMAT and .zip; every retry writes to this same path.
                Path zipPath = backupsDir.resolve(worldDir.getFileName() + "_" + timestamp + ".zip");

                final int maxRetries = 3;
                // The loop ends only through break on an acceptable size, or through a return on
                // the last failing attempt, so the code after it runs only for a good zip.
                for (int attempt = 1; attempt <= maxRetries; attempt++) {
                    zipDirectory(worldDir, zipPath, backupsDir);
                    long zipSize = Files.size(zipPath);


                    //reject zips larger than 50gb
                    if (zipSize > 50L * 1024 * 1024 * 1024) {
                        Files.deleteIfExists(zipPath);
                        String errorMSG = "[Worldsaver] Backup attempt" + attempt + " zip was suspiciously large (" + (zipSize / 1024 / 1024 / 1024) + "GB), retrying... ";
                        LOGGER.error(errorMSG);
                        server.execute(() -> server.getPlayerList().broadcastSystemMessage(Component.literal(errorMSG), false));


                        //too large after 3 retries
                        if (attempt == maxRetries) {
                            server.execute(() -> server.getPlayerList().broadcastSystemMessage(Component.literal("§c[Worldsaver] Backup aborted - zip was abnormally large!"), false));
                            return;
                        }
                    } else if (zipSize < 10 * 1024) { //smaller than 10kb, its failed
                        Files.deleteIfExists(zipPath);
                        String errorMSG = "[Worldsaver] Backup attempt" + attempt + "zip was suspiciously small (" + (zipSize / 1024) + "KB), retrying... ";
                        LOGGER.error(errorMSG);
                        server.execute(() -> server.getPlayerList().broadcastSystemMessage(Component.literal(errorMSG), false));

                        if (attempt == maxRetries) {
                            server.execute(() -> server.getPlayerList().broadcastSystemMessage(Component.literal("§c[Worldsaver] Backup failed after 3 attempts!"), false));
                            return;
                        }
                    } else {
                        break;
                    }
                }

                LOGGER.info("[Worldsaver] Backup created: {}", zipPath.getFileName());
                server.execute(() -> server.getPlayerList().broadcastSystemMessage(Component.literal("§a[Worldsaver] Backup complete!"), false));

                // Pruning runs only after a zip passes the size checks, so the new backup counts
                // toward maxBackups.
                rotateOldBackups(backupsDir, WorldsaverConfig.INSTANCE.maxBackups);

            } catch (IOException e) {
                // An IOException from creating the folder, zipping, sizing or pruning ends the
                // task here, with no retry.
                LOGGER.error("[Worldsaver] Backup failed", e);
                server.execute(() -> server.getPlayerList().broadcastSystemMessage(Component.literal("§c[Worldsaver] Backup failed!"), false));
            } finally {
                backupInProgress = false;
            }
        };

        if (blocking) {
            backupTask.run(); //so server does not stop during backup
        } else {
            // Runs on the common ForkJoin pool; the future is kept so the blocking call made at
            // server stop can wait on it.
            lastBackup = CompletableFuture.runAsync(backupTask);
        }
    }

    /**
     * Streams every visited file under sourceDir into one zip, with entry names relative to
     * sourceDir. Files under excludeDir are skipped, so a backup folder inside the world is not
     * zipped into itself, and any file named session.lock is left out. A file that cannot be
     * visited is logged and skipped instead of aborting the archive.
     */
    private static void zipDirectory(Path sourceDir, Path zipPath, Path excludeDir) throws IOException {
        LOGGER.info("[Worldsaver] Starting zip of: {}", sourceDir);
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipPath.toFile()))) {
            Files.walkFileTree(sourceDir, new SimpleFileVisitor<>() {
                @Override
                @NonNull
                public FileVisitResult visitFile(@NonNull Path file, @NonNull BasicFileAttributes attrs) throws IOException {
                    if (file.startsWith(excludeDir)) return FileVisitResult.CONTINUE;
                    if (file.getFileName().toString().equals("session.lock")) return FileVisitResult.CONTINUE;

                    // Zip entry names use forward slashes, but relativize yields backslashes on
                    // Windows, so region\r.0.0.mca becomes region/r.0.0.mca.
                    String entryName = sourceDir.relativize(file).toString().replace("\\", "/");
                    zos.putNextEntry(new ZipEntry(entryName));
                    // Copies the file's bytes into the current entry; the zip stream stays open
                    // for the next entry.
                    Files.copy(file, zos);
                    zos.closeEntry();
                    return FileVisitResult.CONTINUE;
                }

                @Override
                @NonNull
                public FileVisitResult visitFileFailed(@NonNull Path file, @NonNull IOException exc) throws IOException {
                    LOGGER.error("[Worldsaver] Failed to zip file: {}", file, exc);
                    return FileVisitResult.CONTINUE;
                }
            });
        }
        LOGGER.info("[Worldsaver] Zip finished.");
    }


    /**
     * Deletes the oldest .zip files in backupsDir until at most maxBackups remain. For example, 7
     * zips with maxBackups 5 lose the two with the earliest modification times. Every .zip in the
     * folder counts, not only those written by this class.
     */
    private static void rotateOldBackups(Path backupsDir, int maxBackups) throws IOException {
        List<Path> backups = new ArrayList<>();
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(backupsDir, "*.zip")) {
            for (Path p : stream) backups.add(p);
        }

        backups.sort(Comparator.comparingLong(p -> {
            try {
                return Files.getLastModifiedTime(p).toMillis();
            } catch (IOException e) {
                // An unreadable time sorts as 0, which is the oldest, so such files are deleted
                // first.
                return 0L;
            }
        }));

        while (backups.size() > maxBackups) {
            Path oldest = backups.removeFirst();
            Files.deleteIfExists(oldest);
            LOGGER.info("[Worldsaver] Deleted old backup: {}", oldest.getFileName());
        }
    }
}
