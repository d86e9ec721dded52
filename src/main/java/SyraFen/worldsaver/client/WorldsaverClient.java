/*
 * Client entry point whose initializer does nothing.
 */
package SyraFen.worldsaver.client;

import net.fabricmc.api.ClientModInitializer;

public class WorldsaverClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
    }

}
