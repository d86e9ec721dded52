// Stand-in for Fabric API's FabricDataGenerator: keeps the packs created and reports them when run.
package net.fabricmc.fabric.api.datagen.v1;

import java.util.ArrayList;
import java.util.List;

public class FabricDataGenerator {
    private final List<Pack> packs = new ArrayList<>();

    public Pack createPack() {
        Pack pack = new Pack();
        packs.add(pack);
        return pack;
    }

    public void run() {
        System.out.println("Data generation finished: " + packs.size() + " pack(s) created");
    }

    public static class Pack {
    }
}
