// Stand-in for Minecraft's PlayerList: system messages are printed.
package net.minecraft.server.players;

import net.minecraft.network.chat.Component;

public class PlayerList {
    /**
     * Only prints, ignoring overlay; Minecraft sends to all players.
     */
    public void broadcastSystemMessage(Component message, boolean overlay) {
        System.out.println(message.getString());
    }
}
