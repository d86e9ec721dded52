// Stand-in for Fabric Loader's server launcher: starts the stand-in dedicated server with the mod.
package net.fabricmc.loader.impl.launch.knot;

import org.spongepowered.asm.mixin.MixinEnvironment;

public class KnotServer {
    public static void main(String[] args) throws Throwable {
        Knot.launch(MixinEnvironment.Side.SERVER, "net.minecraft.server.MinecraftServer", args);
    }
}
