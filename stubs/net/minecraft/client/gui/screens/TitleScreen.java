// Stand-in for Minecraft's title screen: Singleplayer, Mods (Mod Menu) and Friends.
package net.minecraft.client.gui.screens;

import com.terraformersmc.modmenu.api.ModMenuApi;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Singleplayer here starts one fixed world at once, where Minecraft's button opens the world list.
 */
public class TitleScreen extends Screen {
    public TitleScreen() {
        super(Component.literal("Minecraft 26.1"));
    }

    @Override
    protected void init() {
        Minecraft minecraft = Minecraft.getInstance();
        int y = height / 4 + 48;
        addRenderableWidget(Button.builder(Component.literal("Singleplayer"), b -> minecraft.startSingleplayer())
                .pos(width / 2 - 100, y).size(200, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Mods"), b -> minecraft.gui.setScreen(ModMenuApi.createModsScreen(this)))
                .pos(width / 2 - 100, y + 24).size(200, 20).build());
        addRenderableWidget(new FriendsButton(width / 2 - 124, y + 24));
    }

    static class FriendsButton extends Button {
        FriendsButton(int x, int y) {
            super(x, y, Component.literal("Friends"), b -> { });
        }
    }
}
