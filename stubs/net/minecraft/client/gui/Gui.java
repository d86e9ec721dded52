// Stand-in for Minecraft's Gui: holds the screen shown; with none, the game menu in a world, else the title screen.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;

public class Gui {
    public Screen screen;

    public void setScreen(Screen screen) {
        if (screen == null) screen = Minecraft.getInstance().hasSingleplayerServer() ? new PauseScreen() : new TitleScreen();
        screen.init(427, 240);
        this.screen = screen;
    }
}
