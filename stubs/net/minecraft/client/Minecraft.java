// Stand-in for Minecraft's client: a GLFW window, no renderer. After each typed line or task it prints its screen as
// text; it reads "click <label>", "type <label> <text>", "esc" and "quit".
package net.minecraft.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.commands.Commands;
import net.minecraft.server.MinecraftServer;

import static org.lwjgl.glfw.GLFW.*;

/**
 * Unlike Minecraft, nothing is rendered: the main loop runs queued tasks, waiting up to 50 ms for
 * each, and prints the current screen's text after every one, while a daemon thread queues one
 * task per console line and a stop at end of input.
 */
public class Minecraft {
    private static Minecraft instance;
    public final Gui gui = new Gui();
    private final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private Window window;
    private MinecraftServer singleplayerServer;
    private boolean running = true;
    private int mouseX;
    private int mouseY;

    public record Window(long handle) {
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public static void main(String[] args) throws InterruptedException {
        instance = new Minecraft();
        instance.run();
    }

    private void run() throws InterruptedException {
        glfwInit();
        glfwWindowHint(GLFW_CLIENT_API, GLFW_NO_API);
        window = new Window(glfwCreateWindow(854, 480, "Minecraft 26.1", 0, 0));
        FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
        gui.setScreen(null);
        Thread.ofPlatform().daemon().start(() -> {
            new BufferedReader(new InputStreamReader(System.in)).lines().forEach(line -> execute(() -> handle(line)));
            execute(this::stop);
        });
        print();
        while (running) {
            glfwPollEvents();
            Runnable task = tasks.poll(50, TimeUnit.MILLISECONDS);
            if (task == null) continue;
            task.run();
            if (running) print();
        }
        stopSingleplayer();
        glfwTerminate();
    }

    private void handle(String line) {
        String[] words = line.trim().split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        for (var child : gui.screen.children()) {
            if (!(child instanceof AbstractWidget widget)) continue;
            String label = widget.getMessage().getString();
            if (words[0].equals("click") && widget instanceof Button button && label.startsWith(rest)) {
                mouseX = widget.getX();
                mouseY = widget.getY();
                button.onPress();
                return;
            }
            if (words[0].equals("type") && widget instanceof EditBox box && (rest + " ").startsWith(label + " ")) {
                box.setValue(rest.substring(Math.min(label.length() + 1, rest.length())));
                return;
            }
        }
        if (words[0].equals("esc")) gui.screen.onClose();
        if (words[0].equals("quit")) stop();
    }

    private void print() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        gui.screen.extractBackground(graphics, mouseX, mouseY, 0);
        gui.screen.extractRenderState(graphics, mouseX, mouseY, 0);
        System.out.println("== " + gui.screen.getTitle().getString() + " ==\n" + graphics);
    }

    public void startSingleplayer() {
        singleplayerServer = new MinecraftServer(FabricLoader.getInstance().getGameDir().resolve("saves").resolve("World"), Commands.CommandSelection.INTEGRATED);
        try {
            singleplayerServer.start();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        gui.setScreen(new PauseScreen());
    }

    public void stopSingleplayer() {
        if (singleplayerServer != null) singleplayerServer.stop();
        singleplayerServer = null;
    }

    public void stop() {
        running = false;
    }

    public boolean hasSingleplayerServer() {
        return singleplayerServer != null;
    }

    public MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public Window getWindow() {
        return window;
    }

    /**
     * Always queues the task, even when called on the main thread, where Minecraft's own execute
     * runs it at once.
     */
    public void execute(Runnable task) {
        tasks.add(task);
    }
}
