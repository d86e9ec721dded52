// Stand-in for Minecraft's server: one world folder, 20 ticks a second, Fabric API's server events; the dedicated
// server runs typed commands ("stop" stops), or the fabric-datagen entrypoints for a data run.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    private final Path worldDir;
    private final Commands.CommandSelection environment;
    private final PlayerList playerList = new PlayerList();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Thread thread = new Thread(this::run, "Server thread");
    private volatile boolean running = true;

    public MinecraftServer(Path worldDir, Commands.CommandSelection environment) {
        this.worldDir = worldDir;
        this.environment = environment;
    }

    public static void main(String[] args) throws IOException {
        FabricLoader loader = FabricLoader.getInstance();
        if (System.getProperty("fabric-api.datagen") != null) {
            FabricDataGenerator generator = new FabricDataGenerator();
            loader.getEntrypoints("fabric-datagen", DataGeneratorEntrypoint.class).forEach(e -> e.onInitializeDataGenerator(generator));
            generator.run();
            return;
        }
        loader.getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        MinecraftServer server = new MinecraftServer(loader.getGameDir().resolve("world"), Commands.CommandSelection.DEDICATED);
        server.start();
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        // Only a console line reading stop ends the server, outside the dispatcher; Minecraft
        // registers stop as a command.
        for (String line; (line = console.readLine()) != null && !line.trim().equals("stop"); ) {
            String command = line;
            server.execute(() -> server.dispatcher.execute(command, new CommandSourceStack(server)));
        }
        server.stop();
    }

    public void start() throws IOException {
        Files.createDirectories(worldDir);
        thread.start();
    }

    public void stop() {
        running = false;
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void run() {
        System.out.println("Starting server on " + worldDir);
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, new CommandBuildContext() {}, environment);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
        while (running) {
            ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
            for (Runnable task; (task = tasks.poll()) != null; ) task.run();
            try {
                // A flat 50 ms sleep follows every tick whatever it cost, so ticks come no faster
                // than 20 a second; Minecraft schedules ticks to hold 20.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
        }
        System.out.println("Stopping server");
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
    }

    public Path getWorldPath(LevelResource resource) {
        return worldDir.resolve(resource.id());
    }

    /**
     * Nothing is written and true is always returned here, while Minecraft saves players, chunks
     * and level data.
     */
    public boolean saveEverything(boolean suppressLogs, boolean flush, boolean force) {
        return true;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public void execute(Runnable task) {
        if (Thread.currentThread() == thread) task.run();
        else tasks.add(task);
    }
}
