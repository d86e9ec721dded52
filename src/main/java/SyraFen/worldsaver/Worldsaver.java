/*
 * Mod entry point that loads the config and wires backups into the server. It runs one backup at
 * server start if that is enabled, one at each configured interval counted in ticks, a blocking
 * one while the server stops, and one on the /backup operator command.
 */
package SyraFen.worldsaver;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

public class Worldsaver implements ModInitializer {

    public static final String MOD_ID = "worldsaver";
    /**
     * Ticks since the last interval backup. It advances only while interval backups are on and
     * keeps its value while they are off.
     */
    private int tickCounter = 0;

    @Override
    public void onInitialize() {
        WorldsaverConfig.load();
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            if (WorldsaverConfig.INSTANCE.backupOnWorldLoad) {
                BackupManager.runBackup(server, false);
            }
        });
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            if (!WorldsaverConfig.INSTANCE.backupOnInterval) return;

            tickCounter++;
            // At 20 ticks per second, an interval of 300 seconds means a backup every 6,000 ticks.
            if (tickCounter >= WorldsaverConfig.INSTANCE.backupIntervalSeconds * 20) {
                tickCounter = 0;
                BackupManager.runBackup(server, false);
            }
        });

        // Blocking, so the zip finishes before shutdown continues.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> BackupManager.runBackup(server, true));

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                dispatcher.register(Commands.literal("backup")
                        .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .executes(context -> {
                            context.getSource().sendSuccess(() -> Component.literal("Starting manual backup..."), false);

                            BackupManager.runBackup(context.getSource().getServer(), false);
                            // Brigadier takes the returned 1 as the command's result.
                            return 1;
                        })
                )
        );
    }
}
