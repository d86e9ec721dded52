/*
 * Settings screen that edits the shared WorldsaverConfig. The constructor copies the live config
 * into savedSnapshot, and init builds the widgets from the live config. Every edit calls
 * updateSaveButton, which enables Save only when the widget values parse and differ from the
 * snapshot. Save writes the widgets into the live config, persists it and refreshes the snapshot.
 * Close restores the live config from the snapshot, so in-memory changes that were never saved,
 * such as Reset, are undone. Folder picking runs a native dialog on its own thread and hands the
 * result back to the client thread.
 */
package SyraFen.worldsaver.client;

import SyraFen.worldsaver.BackupManager;
import SyraFen.worldsaver.WorldsaverConfig;

import java.io.File;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Util;

import org.jspecify.annotations.NonNull;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

public class WorldsaverConfigScreen extends Screen {
    private final Screen parent;

    private Button modeButton;
    private EditBox intervalBox;
    private EditBox maxBackupsBox;
    private EditBox backupLocationBox;
    private Button saveButton;

    /**
     * The config as last saved, or as it was when the screen opened; it is the baseline for
     * hasChanges and what onClose restores.
     */
    private final WorldsaverConfig savedSnapshot;

    //0 = off, 1 = worldLoad, 2 = intervals 3 = both
    private int backupMode;

    public WorldsaverConfigScreen(Screen parent) {
        super(Component.literal("Worldsaver Settings"));
        this.parent = parent;
        this.savedSnapshot = new WorldsaverConfig();
        this.savedSnapshot.copyFrom(WorldsaverConfig.INSTANCE);
    }

    /**
     * Maps the two live config flags to backupMode; for example, world load off and interval on
     * gives 2.
     */
    private void loadFromConfig() {
        WorldsaverConfig cfg = WorldsaverConfig.INSTANCE;
        if (!cfg.backupOnWorldLoad && !cfg.backupOnInterval) backupMode = 0;
        else if (cfg.backupOnWorldLoad && !cfg.backupOnInterval) backupMode = 1;
        else if (!cfg.backupOnWorldLoad && cfg.backupOnInterval) backupMode = 2;
        else backupMode = 3;
    }

    /**
     * Builds a throwaway config from the widgets and compares it with savedSnapshot. An invalid
     * location, or an interval or max count that is not a number, yields false and keeps Save
     * disabled. Out-of-range numbers such as an interval of 5 still count as changes, because Save
     * clamps them later.
     */
    private boolean hasChanges() {
        WorldsaverConfig cfg = WorldsaverConfig.INSTANCE;
        boolean onWorldLoad = backupMode == 1 || backupMode == 3;
        boolean interval = backupMode == 2 || backupMode == 3;

        if (!WorldsaverConfig.isValidBackupLocation(backupLocationBox.getValue())) return false;
        try {
            int iv = Integer.parseInt(intervalBox.getValue());
            int mb = Integer.parseInt(maxBackupsBox.getValue());

            WorldsaverConfig current = new WorldsaverConfig();
            current.backupOnWorldLoad = onWorldLoad;
            current.backupOnInterval = interval;
            current.backupIntervalSeconds = iv;
            current.maxBackups = mb;
            current.backupLocation = backupLocationBox.getValue();

            return !current.matches(savedSnapshot);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private String modeLabel() {
        return switch (backupMode) {
            case 1 -> "Mode: On World Load";
            case 2 -> "Mode: Intervals Only";
            case 3 -> "Mode: On World Load + Intervals";
            default -> "Mode: Off";
        };
    }

    @Override
    protected void init() {
        // The mode comes from the live config, not the snapshot.
        loadFromConfig();

        int cx = width / 2;

        modeButton = Button.builder(Component.literal(modeLabel()), btn -> {
            // Cycles 0 to 3 and wraps 3 back to 0.
            backupMode = (backupMode + 1) % 4;
            btn.setMessage(Component.literal(modeLabel()));
            updateSaveButton();
        }).pos(cx - 100, 60).size(200, 20).build();
        addRenderableWidget(modeButton);

        intervalBox = new EditBox(this.font, cx - 100, 105, 200, 20, Component.literal("Interval"));
        intervalBox.setValue(String.valueOf(WorldsaverConfig.INSTANCE.backupIntervalSeconds));
        intervalBox.setResponder(s -> updateSaveButton());
        addRenderableWidget(intervalBox);
        intervalBox.setResponder(s -> {
            try {
                int v = Integer.parseInt(s);
                // Values below 10 turn red, matching the floor of 10 that Save applies.
                intervalBox.setTextColor(v >= 10 ? 0xFFFFFFFF : 0xFFFF5555);
            } catch (NumberFormatException e) {
                intervalBox.setTextColor(0xFFFF5555);
            }
            updateSaveButton();
        });

        maxBackupsBox = new EditBox(this.font, cx - 100, 150, 200, 20, Component.literal("Max Backups"));
        maxBackupsBox.setValue(String.valueOf(WorldsaverConfig.INSTANCE.maxBackups));
        maxBackupsBox.setResponder(s -> updateSaveButton());
        addRenderableWidget(maxBackupsBox);
        maxBackupsBox.setResponder(s -> {
            try {
                int v = Integer.parseInt(s);
                // Values below 1 turn red; Save raises them to 1.
                maxBackupsBox.setTextColor(v >= 1 ? 0xFFFFFFFF : 0xFFFF5555);
            } catch (NumberFormatException e) {
                maxBackupsBox.setTextColor(0xFFFF5555);
            }
            updateSaveButton();
        });


        backupLocationBox = new EditBox(this.font, cx - 100, 195, 155, 20, Component.literal("Backup Location"));
        backupLocationBox.setMaxLength(260);
        backupLocationBox.setValue(WorldsaverConfig.INSTANCE.backupLocation);
        backupLocationBox.setHint(Component.literal("Leave empty for default..."));
        backupLocationBox.setResponder(s -> {
            boolean valid = WorldsaverConfig.isValidBackupLocation(s);
            backupLocationBox.setTextColor(valid ? 0xFFFFFFFF : 0xFFFF5555);
            updateSaveButton();
        });
        addRenderableWidget(backupLocationBox);


        //folder picker button
        addRenderableWidget(Button.builder(Component.literal("..."), btn -> openFolderPicker())
                .pos(cx + 60, 195).size(40, 20).build());

        addRenderableWidget(Button.builder(Component.literal("Open Backups Folder"), btn -> {
            Path backupsPath = WorldsaverConfig.INSTANCE.getBackupPath();
            // Creates the folder first so the system file browser has a folder to open.
            if (!backupsPath.toFile().exists()) backupsPath.toFile().mkdirs();
            Util.getPlatform().openFile(backupsPath.toFile());
        }).pos(cx - 100, height - 60).size(200, 20).build());

        // Shown only when an integrated server is running.
        if (Minecraft.getInstance().hasSingleplayerServer()) {
            addRenderableWidget(Button.builder(Component.literal("Backup Now"), btn -> {
                if (Minecraft.getInstance().getSingleplayerServer() instanceof MinecraftServer server) {
                    // Queued onto the server thread so the world save and player messages in
                    // runBackup run there; the screen then returns to its parent.
                    server.execute(() -> BackupManager.runBackup(server, false));
                    Minecraft.getInstance().gui.setScreen(parent);
                }
            }).pos(cx - 100, height - 83).size(200, 20).build());
        }

        saveButton = Button.builder(Component.literal("Save"), btn -> {
            WorldsaverConfig cfg = WorldsaverConfig.INSTANCE;
            cfg.backupOnWorldLoad = backupMode == 1 || backupMode == 3;
            cfg.backupOnInterval = backupMode == 2 || backupMode == 3;
            try {
                // Out-of-range numbers are clamped, so "5" becomes 10 and "0" becomes 1. A
                // non-number keeps the old values, and because the interval is parsed first, a bad
                // interval also skips maxBackups.
                cfg.backupIntervalSeconds = Math.max(10, Integer.parseInt(intervalBox.getValue()));
                cfg.maxBackups = Math.max(1, Integer.parseInt(maxBackupsBox.getValue()));
            } catch (NumberFormatException ignored) {
            }

            // The value is trimmed before checking. An invalid path is not stored, and the box
            // reverts to the current location.
            String newLocation = backupLocationBox.getValue().trim();
            if (WorldsaverConfig.isValidBackupLocation(newLocation)) {
                cfg.backupLocation = newLocation;
            } else {
                backupLocationBox.setValue(cfg.backupLocation);
            }

            WorldsaverConfig.save();
            // The snapshot is refreshed after saving, so Close keeps the new values and Save greys
            // out again.
            savedSnapshot.copyFrom(WorldsaverConfig.INSTANCE);
            updateSaveButton();
        }).pos(cx - 152, height - 27).size(100, 20).build();
        addRenderableWidget(saveButton);
        updateSaveButton();

        addRenderableWidget(Button.builder(Component.literal("Reset"), btn -> {
            WorldsaverConfig defaults = new WorldsaverConfig();
            // Defaults go straight into the live config but are not written to disk; closing
            // without Save restores the snapshot.
            WorldsaverConfig.INSTANCE.copyFrom(defaults);
            loadFromConfig();
            intervalBox.setValue(String.valueOf(WorldsaverConfig.INSTANCE.backupIntervalSeconds));
            maxBackupsBox.setValue(String.valueOf(WorldsaverConfig.INSTANCE.maxBackups));
            backupLocationBox.setValue(WorldsaverConfig.INSTANCE.backupLocation);
            modeButton.setMessage(Component.literal(modeLabel()));
            updateSaveButton();
        }).pos(cx - 50, height - 27).size(100, 20).build());

        addRenderableWidget(Button.builder(Component.literal("Close"), btn -> onClose())
                .pos(cx + 52, height - 27).size(100, 20).build());
    }

    /**
     * The null check covers calls made before saveButton is built.
     */
    private void updateSaveButton() {
        if (saveButton != null) saveButton.active = hasChanges();
    }

    @Override
    public void extractRenderState(@NonNull GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        int cx = width / 2;
        graphics.centeredText(this.font, Component.literal("Worldsaver"), cx, 15, 0xFFFFFFFF);
        graphics.centeredText(this.font, Component.literal("§7Backup Mode"), cx, 49, 0xFFFFFFFF);
        graphics.centeredText(this.font, Component.literal("§7Interval (seconds)"), cx, 94, 0xFFFFFFFF);
        graphics.centeredText(this.font, Component.literal("§7Max Backups Kept"), cx, 139, 0xFFFFFFFF);
        graphics.centeredText(this.font, Component.literal("§7Backup Location"), cx, 184, 0xFFFFFFFF);

        // The same rectangle as modeButton: x from cx - 100 to cx + 100 and y from 60 to 80.
        if (mouseX >= cx - 100 && mouseX <= cx + 100 && mouseY >= 60 && mouseY <= 80) {
            graphics.setTooltipForNextFrame(this.font, Component.literal("On World Load: backup triggers each time you load into a world.\nIntervals: backup triggers every X seconds while in-game."), mouseX, mouseY);
        }
    }

    @Override
    public void extractBackground(@NonNull GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        // Translucent black band with alpha 0x68, from just below the header separator at y 30 to
        // the footer separator at height - 36. Both ends use the same colour, so it fills flat.
        graphics.fillGradient(0, 32, this.width, this.height - 36, 0x68000000, 0x68000000);
        graphics.blit(RenderPipelines.GUI_TEXTURED, Screen.HEADER_SEPARATOR, 0, 30, 0.0f, 0.0f, this.width, 2, 32, 2);
        graphics.blit(RenderPipelines.GUI_TEXTURED, Screen.FOOTER_SEPARATOR, 0, this.height - 36, 0.0f, 0.0f, this.width, 2, 32, 2);

    }

    @Override
    public void onClose() {
        // Discards any unsaved change to the live config, including one made by Reset.
        WorldsaverConfig.INSTANCE.copyFrom(savedSnapshot);
        Minecraft.getInstance().gui.setScreen(parent);

    }

    /**
     * Runs the native folder dialog on a separate thread because the call blocks until the user
     * picks or cancels. Window and widget updates are posted back to the client thread through
     * Minecraft.execute.
     */
    private void openFolderPicker() {
        new Thread(() -> {
            String currentPath = backupLocationBox.getValue();
            File startDir;
            // Starts in the typed folder if it exists; otherwise it starts in the configured
            // backup path, which is created if missing.
            if (currentPath != null && !currentPath.isBlank() && new File(currentPath).isDirectory()) {
                startDir = new File(currentPath);
            } else {
                startDir = WorldsaverConfig.INSTANCE.getBackupPath().toFile();
                if (!startDir.exists()) startDir.mkdirs();
            }

            String selectedPath = TinyFileDialogs.tinyfd_selectFolderDialog("Select Backup Folder", startDir.getAbsolutePath());

            long mcWindow = Minecraft.getInstance().getWindow().handle();
            Minecraft.getInstance().execute(() -> {
                // Minimising, restoring and focusing brings the game window back to the front
                // after the dialog closes.
                GLFW.glfwIconifyWindow(mcWindow);
                GLFW.glfwRestoreWindow(mcWindow);
                GLFW.glfwFocusWindow(mcWindow);
                GLFW.glfwRequestWindowAttention(mcWindow);
            });

            // A null result means the dialog was cancelled, and the box keeps its value.
            if (selectedPath != null) {
                Minecraft.getInstance().execute(() -> {
                    backupLocationBox.setValue(selectedPath);
                    updateSaveButton();
                });
            }
        }, "WorldsaverFolderPicker").start();
    }
}
