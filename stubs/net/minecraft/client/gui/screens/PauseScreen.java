// Stand-in for Minecraft's game menu: Mods (Mod Menu) and Save and Quit to Title.
package net.minecraft.client.gui.screens;

import com.terraformersmc.modmenu.api.ModMenuApi;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Esc reopens this menu here, where in Minecraft it returns to the game.
 */
public class PauseScreen extends Screen {
    public PauseScreen() {
        super(Component.literal("Game Menu"));
    }

    @Override
    protected void init() {
        Minecraft minecraft = Minecraft.getInstance();
        addRenderableWidget(Button.builder(Component.literal("Mods"), b -> minecraft.gui.setScreen(ModMenuApi.createModsScreen(this)))
                .pos(width / 2 - 100, height / 4 + 72).size(200, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Save and Quit to Title"), b -> {
            minecraft.stopSingleplayer();
            minecraft.gui.setScreen(new TitleScreen());
        }).pos(width / 2 - 100, height / 4 + 120).size(200, 20).build());
    }
}
