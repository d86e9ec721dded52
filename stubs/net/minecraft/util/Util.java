// Stand-in for Minecraft's Util: opening a folder prints it.
package net.minecraft.util;

import java.io.File;

public class Util {
    private static final Util PLATFORM = new Util();

    public static Util getPlatform() {
        return PLATFORM;
    }

    public void openFile(File file) {
        System.out.println("Opening " + file.getAbsolutePath());
    }
}
