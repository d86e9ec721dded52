// Stand-in for Fabric Loader's client launcher: starts the stand-in client with the mod.
package net.fabricmc.loader.impl.launch.knot;

import org.spongepowered.asm.mixin.MixinEnvironment;

public class KnotClient {
    public static void main(String[] args) throws Throwable {
        Knot.launch(MixinEnvironment.Side.CLIENT, "net.minecraft.client.Minecraft", args);
    }
}
