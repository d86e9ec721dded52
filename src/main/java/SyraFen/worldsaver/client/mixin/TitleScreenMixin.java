package SyraFen.worldsaver.client.mixin;

import SyraFen.worldsaver.Worldsaver;
import SyraFen.worldsaver.WorldsaverConfig;

import java.nio.file.Path;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * TitleScreenMixin
 * Adds a "Backups" button on the main menu, positioned next to the default Friends button.
 A mixin allows you to inject bytecode changes into Minecraft, in this case, it allows us to insert our backup button */

// @Mixin names the target class the changes are applied to, here TitleScreen.
@Mixin(TitleScreen.class)
public abstract class TitleScreenMixin extends Screen {

    @Unique
    private static final Logger LOGGER = LoggerFactory.getLogger(Worldsaver.MOD_ID);



    /**
     * Only satisfies Screen's constructor; the mixin class itself is never instantiated.
     */
    protected TitleScreenMixin() {
        super(Component.literal(""));
    }

    /**
     * TAIL runs after vanilla init has added its widgets, so children() already holds the Friends
     * button; an earlier injection point would find nothing to align with.
     */
    @Inject(method = "init", at = @At("TAIL"))
    private void addBackupsButton(CallbackInfo ci) {

        // Fallback row near the bottom edge: a 20 px button at height - 27 leaves 7 px beneath it.
        int buttonsY = this.height - 27;
        int buttonsX = 25;
        // Example: Friends at x=100 gives 100 - 62 - 4 = 34.
        final int buttonsWidth = 62;

        for (GuiEventListener child : this.children()) {
            // Matched by simple class name because the type isn't imported; if no child matches,
            // the fallback position below is kept.
            if (child.getClass().getSimpleName().equals("FriendsButton") && child instanceof AbstractWidget w) {
                buttonsY = w.getY();
                // Puts our button to the left of friends with 4 px padding
                buttonsX = w.getX() - buttonsWidth - 4;
                LOGGER.info("[Worldsaver] Found FriendsButton at y={}", buttonsY);
                break;
            }
        }

        this.addRenderableWidget(
                Button.builder(
                                Component.literal("Backups"),
                                btn -> {
                                    Path backupsPath = WorldsaverConfig.INSTANCE.getBackupPath();
                                    // Created first so the platform opener gets an existing
                                    // directory.
                                    if (!backupsPath.toFile().exists()) backupsPath.toFile().mkdirs();
                                    Util.getPlatform().openFile(backupsPath.toFile());
                                }
                        )
                        .pos(buttonsX, buttonsY)
                        .size(buttonsWidth, 20)
                        .build()
        );
    }
}
