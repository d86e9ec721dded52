// Stand-in for Minecraft's CommandSourceStack: the server console (permission level 4); feedback is printed.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public class CommandSourceStack {
    private final MinecraftServer server;

    public CommandSourceStack(MinecraftServer server) {
        this.server = server;
    }

    /**
     * broadcastToOps is ignored here; Minecraft may relay the message to operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
        System.out.println(message.get().getString());
    }

    public boolean hasPermission(int level) {
        return level <= 4;
    }

    public MinecraftServer getServer() {
        return server;
    }
}
