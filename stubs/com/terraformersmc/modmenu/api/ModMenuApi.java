// Stand-in for Mod Menu's API: its mods screen is the config screen of the mod's modmenu entrypoint.
package com.terraformersmc.modmenu.api;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.screens.Screen;

public interface ModMenuApi {
    ConfigScreenFactory<?> getModConfigScreenFactory();

    static Screen createModsScreen(Screen previous) {
        return FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class).getFirst().getModConfigScreenFactory().create(previous);
    }
}
